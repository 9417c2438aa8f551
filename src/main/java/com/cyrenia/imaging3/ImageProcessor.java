/*
 * Builds and stores the settings that image operations read: 256-entry lookup tables for RGB, HSV
 * and HSL changes, convolution kernels, channel weights, a histogram, dither and pattern tables, a
 * 4x4 color matrix, a gray palette, morphology masks and random offset vectors. Init and set
 * methods build each table from a few numbers and raise a matching flag. The LUT, hue, kernel,
 * pattern and Bayer getters return null until their flag is raised, and otherwise return the
 * stored array itself, not a copy. resetState, which the constructor calls, clears the flags and
 * many of the tables. The curve and histogram helpers compute their results only from their inputs
 * and the stored histogram.
 */
package com.cyrenia.imaging3;

import com.cyrenia.imaging2.GifDecoder;

public final class ImageProcessor {

	// ** Weights **
	private boolean weightsSet;
	/**
	 * Bin counts by level 0..255; getMeanLevel, remapHistogram and computeOtsuThreshold read it,
	 * and it is only set through setHistogram or changed by remapHistogram.
	 */
	private int[] histogram;
	/**
	 * Weight given to the unchanged pixel, set to 1 only by setIdentityWeights; resetState leaves
	 * it as it was.
	 */
	private double originalWeight;
	private double redWeight;
	private double greenWeight;
	private double blueWeight;

	// ** RGB LUTs **
	private boolean lutEnabled;
	/**
	 * The four RGBA tables are replaced together by every initLutsFrom method, and each holds the
	 * output level for input levels 0..255.
	 */
	private int[] alphaLut;
	private int[] redLut;
	private int[] greenLut;
	private int[] blueLut;

	// ** HSV/HSL adjust **
	private boolean hsvEnabled;
	/**
	 * Can be true at the same time as hsvEnabled, because initHsl does not clear it.
	 */
	private boolean hslEnabled;
	/**
	 * One entry per degree, 0..359, each holding the degree that input hue maps to.
	 */
	private int[] hueMap; // used for HSL/HSV
	private int[] saturationLut;
	private int[] valueLut;
	private int[] lightnessLut;

	// ** KernelOps (convolution) **
	private boolean kernelSet;
	/**
	 * Combined kernel read through getKernel: setKernelData fills it with a copy of the input when
	 * the weights sum above zero, else with an identity kernel.
	 */
	private double[] kernel;
	/**
	 * Per-channel copies of the kernel input; addToKernels and scaleKernels change these three but
	 * not the combined kernel.
	 */
	private double[] kernelR;
	private double[] kernelG;
	private double[] kernelB;
	private int spareInt;
	private int redOffset;
	private int greenOffset;
	private int blueOffset;
	private int kernelWidth;
	private int kernelHeight;
	/**
	 * Static, so it is shared by all instances, and each instance's resetState sets it to true for
	 * all of them.
	 */
	private static boolean useSourceKernel;

	// ** Patterns **
	private boolean patternSet;
	/**
	 * Flat table of patternLength times patternSpan entries, built by initPatternA or
	 * initPatternB.
	 */
	private int[] pattern;
	private int patternLength;
	private int patternSpan;
	private int patternStep;

	// ** Bayer dithering **
	private boolean bayerSet;
	/**
	 * Row-major table of bayerWidth times bayerHeight entries.
	 */
	private int[] bayerMatrix;
	private int bayerWidth;
	private int bayerHeight;

	// ** ColorMatrixOps **
	private int[] grayPalette;
	private boolean colorMatrixSet;
	/**
	 * 4x4 matrix stored row by row, so index row*4+col; the diagonal is at 0, 5, 10 and 15.
	 */
	private double[] colorMatrix;

	// ** Morphology kernels (Erosions/Dilations) **
	private boolean morphSet;
	/**
	 * Indexed as [type][mask][row][col]; each mask is 3x3.
	 */
	private int[][][][] morphMasks;
	/**
	 * One entry per first index of morphMasks, in the order the types were built.
	 */
	private int[] morphTypes;

	// ** Ranges and offsets **
	private int connectivity;
	/**
	 * connectivity, fillValue, the rectangle and the four paddings are only stored and returned
	 * here; nothing in this class reads them.
	 */
	private int fillValue;
	private int rectX;
	private int rectY;
	private int rectWidth;
	private int rectHeight;
	private int padBottom;
	private int padLeft;
	private int padTop;
	private int padRight;

	// ** NoiseOps **
	private double stepX;
	/**
	 * setBy initRandomRotation to the cosine and sine of the rotation, or to 1 and 1 by
	 * initRandomSpread.
	 */
	private double stepY;
	/**
	 * Pairs of x and y offsets: 400 rows from initRandomRotation or 7777 from initRandomSpread.
	 */
	private double[][] randomVectors;

	// **************************************************************************************************************************************
	//																																		*
	//	Constructor																															*
	//																																		*
	// **************************************************************************************************************************************
	public ImageProcessor() {

		// *******************
		// * VO Construction *
		// *******************
		resetState();
	}

	// **************************************************************************************************************************************
	//																																		*
	//	Clamping																																*
	//																																		*
	// **************************************************************************************************************************************
	private static final int clampInt(int value, int min, int max) {
		// Bounds are inclusive: clampInt(300, 0, 255) gives 255 and clampInt(-4, 0, 255) gives 0.
		if (value < min) {
			return min;
		}
		if (value > max) {
			return max;
		}
		return value;
	}

	/**
	 * Returns max for values above max; every caller in this class passes 0 as the lower bound.
	 */
	private static final double clampDouble(double value, double min, double max) {
		if (value < 0) {
			return 0;
		}
		if (value > max) {
			return max;
		}
		return value;
	}

	// **************************************************************************************************************************************
	//																																		*
	//	Reset																																	*
	//																																		*
	// **************************************************************************************************************************************
	public final void resetState() {

		// *************
		// * Weights *
		// *************
		weightsSet = false;
		// Clearing the histogram makes getMeanLevel and computeOtsuThreshold return -1 until
		// setHistogram is called again.
		histogram = null;
		redWeight = 0.0;
		greenWeight = 0.0;
		blueWeight = 0.0;

		// ***********
		// * RGB LUT *
		// ***********
		lutEnabled = false;

		// ***********
		// * HSV/HSL *
		// ***********
		hsvEnabled = false;
		// Clearing both HSV/HSL flags makes the hue, saturation, value and lightness getters
		// return null, though the tables themselves stay allocated until the next initHsv or
		// initHsl.
		hslEnabled = false;
		alphaLut = null;
		redLut = null;
		greenLut = null;
		blueLut = null;

		// ********
		// * Mask *
		// ********
		kernelSet = false;
		kernel = null;
		kernelR = null;
		kernelG = null;
		kernelB = null;
		spareInt = 0;
		redOffset = 0;
		greenOffset = 0;
		blueOffset = 0;
		kernelWidth = 0;
		kernelHeight = 0;
		// Because this field is static, resetting one instance changes how setKernelData behaves
		// in every instance.
		useSourceKernel = true;

		// ***************
		// * Depth Boost *
		// ***************
		patternSet = false;
		pattern = null;
		patternLength = 0;
		patternSpan = 0;
		patternStep = 0;

		// ***********
		// * Bayer *
		// ***********
		bayerSet = false;
		bayerMatrix = null;
		bayerWidth = 0;
		bayerHeight = 0;

		// **********
		// * GIF255 *
		// **********
		grayPalette = null;

		// *****************
		// * Color Machine *
		// *****************
		colorMatrixSet = false;
		colorMatrix = null;

		// *****************
		// * Morphology *
		// *****************
		rectX = 0;
		rectY = 0;
		rectWidth = 0;
		rectHeight = 0;
		padBottom = 0;
		padLeft = 0;
		padTop = 0;
		padRight = 0;
		connectivity = 0;
		fillValue = 0;

		// **********
		// * Snow *
		// **********
		stepX = 0;
		stepY = 0;
		randomVectors = null;

		// Morphology has its own reset so setBinaryOpMode can clear the old masks before it builds
		// new ones.
		resetMorphology();
	}

	private void resetMorphology() {
		// *****************
		// * Morphology *
		// *****************
		morphSet = false;
		morphTypes = null;
		morphMasks = null;
	}

	// **************************************************************************************************************************************
	//																																		*
	//	Fill LUTs																																*
	//																																		*
	// **************************************************************************************************************************************
	private static boolean fillIdentityLut(int[] lutToFill) {
		// Writes all 256 entries, so the array must hold at least 256; returns false only when it
		// is null.
		if (lutToFill == null) {
			return false;
		}
		for (int i = 0; i < 256; i++) {
			lutToFill[i] = i;
		}
		return true;
	}

	/**
	 * Public so callers can fill their own table; it uses the same null check and 256-entry rule
	 * as the other fill methods.
	 */
	public static boolean fillContrastLut(int[] lutToFill, int percentage) {
		if (lutToFill == null) {
			return false;
		}

		// A straight line through about (128, 128), with slope (255 + 2p) / 256 starting at -p.
		// Example p = 32: slope about 1.246, entry 0 is clamped from -32 to 0, entry 128 is 127.5,
		// which rounds to 128, and entry 255 is 285.8, clamped to 255.
		double slope = (255 + (2 * percentage)) / 256.0;
		double toClamp = -percentage;
		for (int i = 0; i < 256; i++) {
			lutToFill[i] = clampInt((int) Math.round(toClamp), 0, 255);
			toClamp = toClamp + slope;
		}
		return true;
	}

	public static boolean fillAngleLut(int[] lutToFill, double angle) {
		if (lutToFill == null) {
			return false;
		}
		// The angle is the slope of the line out = tan(angle) * in, so 45 degrees gives the
		// identity table.
		angle = clampDouble(angle, 0, 90);
		// tan(90) is unbounded, so the steepest case becomes a threshold at 0, which sets every
		// entry to 255.
		if (angle == 90) {
			fillThresholdLut(lutToFill, 0);
			return true;
		}
		double radians = (Math.PI * angle) / 180.0;
		for (int i = 0; i < 256; i++) {
			// Example angle 60: tan is about 1.732, so input 100 maps to 173 and anything from 148
			// up clamps to 255.
			double toClamp = (Math.tan(radians) * i);
			toClamp = clampDouble(toClamp, 0, 255);
			lutToFill[i] = (int) Math.round(toClamp);
		}
		return true;
	}

	public static boolean fillGammaLut(int[] lutToFill, double percentage) {
		if (lutToFill == null) {
			return false;
		}
		// The exponent is the reciprocal of the argument. Example percentage 2: input 64 gives
		// (64/255)^0.5 * 255, about 127.75, stored as 128; values above 1 brighten and values
		// below 1 darken.
		double gammaExp = 1 / percentage;
		for (int i = 0; i < 256; i++) {
			double toClamp = Math.pow(i / 255.0, gammaExp);
			toClamp = (toClamp * 255.0);
			toClamp = clampInt((int) Math.round(toClamp), 0, 255);
			lutToFill[i] = (int) toClamp;
		}

		return true;
	}

	public static boolean fillCurveLut(int[] lutToFill, double gamma) {
		if (lutToFill == null) {
			return false;
		}
		for (int i = 0; i < 256; i++) {
			// Entry 255 - i gets 255 minus (i/255)^gamma scaled to 255, so entry j is 255 -
			// ((255-j)/255)^gamma * 255. Gamma 1 gives the identity; gamma 2 gives 192 at entry
			// 128.
			double toHandle = Math.pow(i / 255.0, gamma);
			toHandle = 255.0 - (toHandle * 255.0);
			toHandle = clampInt((int) Math.round(toHandle), 0, 255);
			lutToFill[(255 - i)] = (int) toHandle;
		}

		// Smooth surface to remove banding...
		int last = lutToFill[0];
		int limit = 25;
		for (int i = 1; i < 256; i++) {
			int diff = (lutToFill[i] - last);
			if (diff > limit) {
				diff = limit;
				limit += 5;
			}
			lutToFill[i] = last + (clampInt(diff, -256, 40));
			last = lutToFill[i];
		}
		return true;
	}

	private static boolean fillPosterizeLut(int[] lutToFill, int levels) {
		if (lutToFill == null) {
			return false;
		}
		// At least one level, so the division for outM never divides by zero.
		levels = clampInt(levels, 1, 255);
		double inc = levels / 255.0;
		double outM = 255.0 / levels;
		double nn = 0.0;
		for (int i = 0; i < 256; i++) {
			// The input is scaled to 0..levels, rounded to the nearest whole level, and scaled
			// back by 255/levels. Example levels 4: input 100 gives 1.569, which rounds to 2, then
			// 2 * 63.75 = 127.5, stored as 128. Input 255 gives exactly 255.
			double toHandle = outM * (int) Math.round(nn);
			toHandle = clampInt((int) Math.round(toHandle), 0, 255);
			lutToFill[i] = (int) toHandle;
			nn = nn + inc;
		}

		return true;
	}

	private static boolean fillThresholdLut(int[] lutToFill, int level) {
		if (lutToFill == null) {
			return false;
		}
		// Inputs below level map to 0 and inputs from level up map to 255. Example level 128:
		// 0..127 become 0 and 128..255 become 255.
		for (int i = 0; i < level; i++) {
			lutToFill[i] = 0;
		}
		for (int i = level; i < 256; i++) {
			lutToFill[i] = 255;
		}
		return true;
	}

	public static boolean fillRangeLut(int[] lutToFill, int endTruncate, int startTruncate) {
		if (lutToFill == null) {
			return false;
		}
		// Spreads the inputs from endTruncate up to startTruncate - 1 over a step of 256 / (span +
		// 1), starting at endTruncate itself. Example 0 and 255: the step is 1.0, so entries
		// 0..254 equal their index and entry 255 is 255. Entries below endTruncate are not written
		// and keep what the array held.
		double range = (256.0 / (startTruncate - endTruncate + 1));
		double toClamp = endTruncate;
		// Set the in-range colors...
		for (int i = endTruncate; i < startTruncate; i++) {
			// Example 64 and 192: the step is 256/129, about 1.984, so entry 64 is 64, entry 128
			// is 191, and entries near 191 pass 255 and are clamped.
			lutToFill[clampInt(i, 0, 255)] = clampInt((int) Math.round(toClamp), 0, 255);
			toClamp = toClamp + range;
		}
		// Set the out-of-range colors at maximum....
		for (int i = startTruncate; i < 256; i++) {
			lutToFill[i] = 255;
		}
		return true;
	}

	private static boolean addToLut(int[] lut, int toAdd) {
		if (lut == null) {
			return false;
		}
		for (int i = 0; i < 256; i++) {
			// Each entry is clamped after the addition, so adding +30 turns 240 into 255, and -30
			// turns 10 into 0.
			lut[i] = clampInt(lut[i] + toAdd, 0, 255);
		}
		return true;
	}

	public final boolean shiftHue(int level) {
		int temp;
		if (hueMap == null) {
			return false;
		}
		// Rotates every mapped hue by level degrees and keeps it in 0..359. Java's % keeps the
		// sign of the left side, so a negative result gets 360 added. Example: entry 10 with level
		// -30 gives -20, stored as 340.
		for (int i = 0; i < 360; i++) {
			temp = (hueMap[i] + level) % 360;
			if (temp < 0) {
				temp = temp + 360;
			}
			hueMap[i] = temp;
		}
		return true;
	}

	public final boolean shiftSaturation(int percentage) {
		// Adds to the stored table in place, so arrays already handed out by the getters see the
		// change.
		return addToLut(saturationLut, percentage);
	}

	public final boolean shiftValue(int percentage) {
		return addToLut(valueLut, percentage);
	}

	public final boolean shiftLightness(int percentage) {
		return addToLut(lightnessLut, percentage);
	}

	private boolean updateLutEnabled() {
		// True as soon as any one of the four tables has 256 entries; every init method allocates
		// all four first, so the flag ends true there.
		boolean enabled = (alphaLut.length == 256);
		enabled |= (redLut.length == 256);
		enabled |= (greenLut.length == 256);
		enabled |= (blueLut.length == 256);
		if (enabled) {
			lutEnabled = true;
		} else {
			lutEnabled = false;
		}
		return lutEnabled;
	}

	public final boolean setAlphaLut(int[] newAlphaLut) {
		// Stores the caller's array itself, not a copy, and does not call updateLutEnabled; the
		// same holds for the other table setters below.
		if (newAlphaLut.length == 256) {
			alphaLut = newAlphaLut;
			return true;
		}
		return false;
	}

	public final boolean setRedLut(int[] newRedLut) {
		if (newRedLut.length == 256) {
			redLut = newRedLut;
			return true;
		}
		return false;
	}

	public final boolean setGreenLut(int[] newGreenLut) {
		if (newGreenLut.length == 256) {
			greenLut = newGreenLut;
			return true;
		}
		return false;
	}

	public final boolean setBlueLut(int[] newBlueLut) {
		if (newBlueLut.length == 256) {
			blueLut = newBlueLut;
			return true;
		}
		return false;
	}

	/**
	 * saturationLut is shared by the HSV and HSL modes, so this table affects both.
	 */
	public final boolean setSaturationLut(int[] newSaturationLut) {
		if (newSaturationLut.length == 256) {
			saturationLut = newSaturationLut;
			return true;
		}
		return false;
	}

	public final boolean setValueLut(int[] newValueLut) {
		if (newValueLut.length == 256) {
			valueLut = newValueLut;
			return true;
		}
		return false;
	}

	public final boolean setLightnessLut(int[] newLightnessLut) {
		if (newLightnessLut.length == 256) {
			lightnessLut = newLightnessLut;
			return true;
		}
		return false;
	}

	// **************************************************************************************************************************************
	//																																		*
	//	Init LUTs																																*
	//																																		*
	// **************************************************************************************************************************************
	private boolean resetHueMap() {
		// Returns false, leaving hue unmapped, until initHsv or initHsl has allocated the table.
		if (hueMap == null) {
			return false;
		}
		for (int i = 0; i < 360; i++) {
			hueMap[i] = i;
		}
		return true;
	}

	public final void initHsv() {
		// **********
		// * HSV/HSL *
		// **********
		hueMap = new int[360];
		saturationLut = new int[256];
		valueLut = new int[256];
		resetHueMap();
		fillIdentityLut(saturationLut);
		fillIdentityLut(valueLut);
		// hsvEnabled ends true because the 256-entry saturation and value tables pass this length
		// test.
		boolean enabled = (hueMap.length == 256);
		enabled |= (saturationLut.length == 256);
		enabled |= (valueLut.length == 256);
		if (enabled) {
			hsvEnabled = true;
		} else {
			hsvEnabled = false;
		}
		enabled = hsvEnabled;
	}

	public final void initHsl() {
		// **********
		// * HSV/HSL *
		// **********
		hueMap = new int[360];
		// initHsl leaves valueLut and hsvEnabled as they were, so after both init methods both
		// flags are true.
		lightnessLut = new int[256];
		saturationLut = new int[256];
		resetHueMap();
		fillIdentityLut(lightnessLut);
		fillIdentityLut(saturationLut);
		boolean enabled = (hueMap.length == 256);
		enabled |= (lightnessLut.length == 256);
		enabled |= (saturationLut.length == 256);
		if (enabled) {
			hslEnabled = true;
		} else {
			hslEnabled = false;
		}
		enabled = hslEnabled;
	}

	/**
	 * Alpha stays identity, red gets the contrast curve, and green and blue get copies of it.
	 * Every call allocates fresh tables, so arrays handed out earlier stop tracking this object.
	 * The gamma, curve, threshold and range variants use the same layout.
	 */
	public final void initLutsFromContrast(int percentage) {

		// ***********
		// * RGB LUT *
		// ***********
		alphaLut = new int[256];
		// Fresh arrays replace the old ones, so arrays handed out before this call keep their old
		// values.
		redLut = new int[256];
		greenLut = new int[256];
		blueLut = new int[256];
		fillIdentityLut(alphaLut);
		fillContrastLut(redLut, percentage);
		for (int i = 0; i < 256; i++) {
			greenLut[i] = redLut[i];
			blueLut[i] = redLut[i];
		}
		updateLutEnabled();
	}

	public final void initLutsFromGamma(double d) {

		// ***********
		// * RGB LUT *
		// ***********
		alphaLut = new int[256];
		redLut = new int[256];
		greenLut = new int[256];
		blueLut = new int[256];
		fillIdentityLut(alphaLut);
		// The argument is the reciprocal of the exponent used; see fillGammaLut.
		fillGammaLut(redLut, d);
		for (int i = 0; i < 256; i++) {
			greenLut[i] = redLut[i];
			blueLut[i] = redLut[i];
		}
		updateLutEnabled();
	}

	public final void initLutsFromScale(double gamma) {

		// ***********
		// * RGB LUT *
		// ***********
		alphaLut = new int[256];
		redLut = new int[256];
		greenLut = new int[256];
		blueLut = new int[256];
		fillIdentityLut(alphaLut);
		// The curve table is smoothed inside fillCurveLut before green and blue copy it.
		fillCurveLut(redLut, gamma);
		for (int i = 0; i < 256; i++) {
			greenLut[i] = redLut[i];
			blueLut[i] = redLut[i];
		}
		updateLutEnabled();
	}

	/**
	 * Each angle is 45 plus or minus a third of the input. Example midColor 30: red gets 55
	 * degrees and blue 35. Alpha stays identity, and angles outside 0..90 are clamped.
	 */
	public final void initLutsFromAngles(int midColor, int darkColor) {

		// ***********
		// * RGB LUT *
		// ***********
		alphaLut = new int[256];
		redLut = new int[256];
		greenLut = new int[256];
		blueLut = new int[256];
		fillIdentityLut(alphaLut);
		fillAngleLut(redLut, midColor / 3.0 + 45);
		fillAngleLut(greenLut, 45 - darkColor / 3.0);
		fillAngleLut(blueLut, 45 - midColor / 3.0);
		updateLutEnabled();
	}

	/**
	 * The three biases feed the red, green and blue tables in that order; alpha stays identity.
	 */
	public final void initLutsFromLevels(int redBias, int greenBias, int blueBias) {

		// ***********
		// * RGB LUT *
		// ***********
		alphaLut = new int[256];
		redLut = new int[256];
		greenLut = new int[256];
		blueLut = new int[256];
		fillIdentityLut(alphaLut);
		fillPosterizeLut(redLut, redBias);
		fillPosterizeLut(greenLut, greenBias);
		fillPosterizeLut(blueLut, blueBias);
		updateLutEnabled();
	}

	/**
	 * Green and blue copy red, so all three color channels switch at the same level.
	 */
	public final void initLutsFromThreshold(int level) {

		// ***********
		// * RGB LUT *
		// ***********
		alphaLut = new int[256];
		redLut = new int[256];
		greenLut = new int[256];
		blueLut = new int[256];
		fillIdentityLut(alphaLut);
		fillThresholdLut(redLut, level);
		for (int i = 0; i < 256; i++) {
			greenLut[i] = redLut[i];
			blueLut[i] = redLut[i];
		}
		updateLutEnabled();
	}

	/**
	 * Fresh zeroed arrays are used, so entries below endTruncate stay 0 in all three color tables.
	 */
	public final void initLutsFromRange(int endTruncate, int startTruncate) {

		// ***********
		// * RGB LUT *
		// ***********
		alphaLut = new int[256];
		redLut = new int[256];
		greenLut = new int[256];
		blueLut = new int[256];
		fillIdentityLut(alphaLut);
		fillRangeLut(redLut, endTruncate, startTruncate);
		for (int i = 0; i < 256; i++) {
			greenLut[i] = redLut[i];
			blueLut[i] = redLut[i];
		}
		updateLutEnabled();
	}

	// **************************************************************************************************************************************
	//																																		*
	//	Set Kernels																																*
	//																																		*
	// **************************************************************************************************************************************
	public final boolean setKernelData(double[] kernelData, int width, int height) {
		// Both checks must pass before anything is changed, so a rejected call keeps the previous
		// kernel and flag.
		if (kernelData == null) {
			return false;
		}
		if (kernelData.length != width * height) {
			return false;
		}
		// Each channel gets its own copy, so later changes to the caller's array or to one channel
		// do not reach the others.
		kernelR = new double[kernelData.length];
		kernelG = new double[kernelData.length];
		kernelB = new double[kernelData.length];
		for (int i = 0; i < kernelData.length; i++) {
			kernelR[i] = kernelData[i];
			kernelG[i] = kernelData[i];
			kernelB[i] = kernelData[i];
		}
		kernelWidth = width;
		kernelHeight = height;
		kernel = new double[kernelR.length];
		// When the weights sum to zero or less, the combined kernel becomes 1 at the center cell
		// (row height/2, column width/2) and 0 elsewhere. Example: the Sobel and Laplacian kernels
		// sum to 0, so getKernel returns an identity while getKernelR still holds the edge
		// weights.
		if (useSourceKernel) {
			double sum = 0.0;
			for (int i = 0; i < kernelR.length; i++) {
				sum = sum + kernelR[i];
			}
			if (sum > 0) {
				for (int i = 0; i < kernelR.length; i++) {
					kernel[i] = kernelR[i];
				}
			} else {
				kernel[(kernelHeight / 2) * kernelWidth + (kernelWidth / 2)] = 1;
			}
		} else {
			kernel[(kernelHeight / 2) * kernelWidth + (kernelWidth / 2)] = 1;
		}
		kernelSet = true;
		return true;
	}

	public final void setPrewittKernel(int convolutionMask) {
		if (convolutionMask == 0) {
			// Mask 0 weights the left column +1 and the right column -1; any other value weights
			// the top row against the bottom row.
			setKernelData(new double[] { 1, 0, -1, 1, 0, -1, 1, 0, -1 }, 3, 3);
		} else {
			setKernelData(new double[] { 1, 1, 1, 0, 0, 0, -1, -1, -1 }, 3, 3);
		}
	}

	public final void setSobelKernel(int convolutionMask) {
		if (convolutionMask == 0) {
			// Like Prewitt but with the middle row or column doubled; mask 0 compares columns, any
			// other value compares rows.
			setKernelData(new double[] { 1, 0, -1, 2, 0, -2, 1, 0, -1 }, 3, 3);
		} else {
			setKernelData(new double[] { 1, 2, 1, 0, 0, 0, -1, -2, -1 }, 3, 3);
		}
	}

	public final void setKirschKernel(int convolutionMask) {
		// Eight 3x3 masks, each the previous one with its outer ring of 5s moved one step; values
		// outside 0..7 leave the kernel unchanged.
		switch (convolutionMask) {
		case 0:
			setKernelData(new double[] { 5, 5, 5, -3, 0, -3, -3, -3, -3 }, 3, 3);
			break;
		case 1:
			setKernelData(new double[] { 5, 5, -3, 5, 0, -3, -3, -3, -3 }, 3, 3);
			break;
		case 2:
			setKernelData(new double[] { 5, -3, -3, 5, 0, -3, 5, -3, -3 }, 3, 3);
			break;
		case 3:
			setKernelData(new double[] { -3, -3, -3, 5, 0, -3, 5, 5, -3 }, 3, 3);
			break;
		case 4:
			setKernelData(new double[] { -3, -3, -3, -3, 0, -3, 5, 5, 5 }, 3, 3);
			break;
		case 5:
			setKernelData(new double[] { -3, -3, -3, -3, 0, 5, -3, 5, 5 }, 3, 3);
			break;
		case 6:
			setKernelData(new double[] { -3, -3, 5, -3, 0, 5, -3, -3, 5 }, 3, 3);
			break;
		case 7:
			setKernelData(new double[] { -3, 5, 5, -3, 0, 5, -3, -3, -3 }, 3, 3);
			break;
		}
	}

	public final void setRobertsKernel(int convolutionMask) {
		if (convolutionMask == 0) {
			// 2x2 diagonal differences; mask 0 weights the main diagonal and any other value the
			// other diagonal.
			setKernelData(new double[] { -1, 0, 0, 1 }, 2, 2);
		} else {
			setKernelData(new double[] { 0, 1, -1, 0 }, 2, 2);
		}
	}

	public final void setSimpleEdgeKernel(int convolutionMask) {
		if (convolutionMask == 0) {
			// Mask 0 is 2 wide and 1 high, any other value is 1 wide and 2 high; both hold the
			// same pair of opposite weights.
			setKernelData(new double[] { -1, 1 }, 2, 1);
		} else {
			setKernelData(new double[] { 1, -1 }, 1, 2);
		}
	}

	public final void setLaplacianKernel(int convolutionMask) {
		double[] data = new double[9];

		// Mask 0 uses the four side neighbours around a center of 4, and mask 1 all eight
		// neighbours around 8. Other values return before setKernelData, so the current kernel is
		// kept.
		switch (convolutionMask) {
		case 0:
			data[1] = -1;
			data[3] = -1;
			data[4] = 4;
			data[5] = -1;
			data[7] = -1;
			break;
		case 1:
			data[0] = -1;
			data[1] = -1;
			data[2] = -1;
			data[3] = -1;
			data[4] = 8;
			data[5] = -1;
			data[6] = -1;
			data[7] = -1;
			data[8] = -1;
			break;
		default:
			return;
		}
		setKernelData(data, 3, 3);
	}

	public final void initKernel(double sharpness, int convolutionMask) {
		double[] data = new double[9];
		// The sharpness is clamped to 0..1, inverted and mapped to a center weight s from 1 to 11;
		// every weight is then divided by s plus the neighbour count, so the kernel sums to 1.
		// Example sharpness 0.5: s = 6, and mask 0 gives each side neighbour 0.1 and the center
		// 0.6. Sharpness 1 gives equal weights of 0.2.
		sharpness = clampDouble(1 - sharpness, 0, 1);
		sharpness = 1 + (sharpness * 10);
		switch (convolutionMask) {
		case 0:
			data[1] = 1 / (sharpness + 4);
			data[3] = data[1];
			data[5] = data[1];
			data[7] = data[1];
			data[4] = sharpness / (sharpness + 4);
			break;
		case 1:
			data[0] = 1 / (sharpness + 8);
			data[1] = data[0];
			data[2] = data[0];
			data[3] = data[0];
			data[5] = data[0];
			data[6] = data[0];
			data[7] = data[0];
			data[8] = data[0];
			data[4] = sharpness / (sharpness + 8);
			break;
		default:
			return;
		}
		setKernelData(data, 3, 3);
	}

	public final void setSquareKernel(int inRadius) {
		// The array uses the radius clamped to 1..50, but setKernelData gets the raw radius, so a
		// radius outside that range fails the length check and the kernel is left unchanged.
		double[] data = new double[clampInt(inRadius, 1, 50) * clampInt(inRadius, 1, 50)];
		// Equal weights summing to 1; example radius 3 gives nine entries of 1/9.
		double area = 1.0 / (data.length);

		// Set the kernel values...
		for (int i = 0; i < (data.length); i++) {
			data[i] = area;
		}
		// Set the kernel data.
		setKernelData(data, inRadius, inRadius);
	}

	public final void setKernelSize(int inRadius) {
		int width = clampInt(inRadius, 1, 50) * clampInt(inRadius, 1, 50);
		double[] data = new double[width];
		// Cells whose distance from cell (r/2, r/2) is below r/2 get 1 and the rest get -1.
		// Example radius 4: nine cells get 1 and seven get -1, summing to 2. Radius 3 sets all
		// nine cells to 1.
		double threshold = inRadius / 2.0;
		double cornerDist = 0;
		int midR = inRadius >> 1;
		int midC = inRadius >> 1;
		int i = 0;
		for (int r = 0; r < inRadius; r++) {
			for (int c = 0; c < inRadius; c++) {
				cornerDist = Math.sqrt((midR - r) * (midR - r) + (midC - c) * (midC - c));
				if ((cornerDist) < threshold) {
					data[i] = 1;
				} else {
					data[i] = -1;
				}
				i++;
			}
		}
		// Set the kernel data.
		setKernelData(data, inRadius, inRadius);
	}

	public final void setCircleKernel(int inRadius) {
		int width = clampInt(inRadius, 1, 50) * clampInt(inRadius, 1, 50);
		double[] data = new double[width];
		// Same disc as setKernelSize, but cells outside get 0. Example radius 5: 21 cells of 1 and
		// the four corners 0.
		double threshold = inRadius / 2.0;
		int midR = inRadius >> 1;
		int midC = inRadius >> 1;
		double cornerDist = 0;
		int i = 0;
		for (int r = 0; r < inRadius; r++) {
			for (int c = 0; c < inRadius; c++) {
				cornerDist = Math.sqrt((midR - r) * (midR - r) + (midC - c) * (midC - c));
				if ((cornerDist) < threshold) {
					data[i] = 1;
				} else {
					data[i] = 0;
				}
				i++;
			}
		}
		// Set the kernel data.
		setKernelData(data, inRadius, inRadius);
	}

	public final void setGaussianKernel(int inRadius, double sigma) {
		// Kernel data as a 1D array, indexed as a 2D grid.
		double[] kernel = new double[clampInt(inRadius, 1, 50) * clampInt(inRadius, 1, 50)];

		// Integers from -x to +x
		int integer = inRadius / 2;
		integer = -integer;

		// Our derivation of x.
		double[] fractionalChanges = new double[inRadius];

		int i = 0;
		while (i < inRadius) {
			// Gaussian weight for this offset.
			double normal = Math.exp(-(integer * integer) / sigma / 2);
			fractionalChanges[i] = (normal);
			i++;
			integer++;
		}

		// x as rows and y as columns. This makes indexing easier.
		for (int x = 0; x < inRadius; x++) {
			for (int y = 0; y < inRadius; y++) {
				// The 2D weight is the product of the row and column weights.
				kernel[(x * inRadius) + y] = fractionalChanges[y] * fractionalChanges[x];
			}
		}
		// Normalize so the weights sum to one.
		double[] data = kernel;
		if (data != null) {
			double sum = 0.0;
			// Divides by the total so the kernel sums to 1. Example radius 3, sigma 1: the total
			// is about 4.898, giving about 0.204 at the center, 0.124 at the sides and 0.075 at
			// the corners. With a positive sum, setKernelData copies it into the combined kernel.
			for (i = 0; i < data.length; i++) {
				sum = sum + data[i];
			}
			sum = 1 / sum;
			for (i = 0; i < data.length; i++) {
				data[i] = data[i] * sum;
			}
		}

		// Set the kernel data.
		setKernelData(kernel, inRadius, inRadius);
	}

	// **************************************************************************************************************************************
	//																																		*
	//	Add To Kernels																															*
	//																																		*
	// **************************************************************************************************************************************
	private boolean addToKernelCenter(double[] kernel, double toAdd) {
		if (kernel == null) {
			return false;
		}
		// Uses the current kernelWidth and kernelHeight, so the array must come from the latest
		// setKernelData call.
		kernel[(kernelHeight >> 1) * kernelWidth + (kernelWidth >> 1)] = kernel[(kernelHeight >> 1) * kernelWidth + (kernelWidth >> 1)]
				+ toAdd;
		return true;
	}

	private static boolean scaleKernel(double[] kernel, double toScale) {
		if (kernel == null) {
			return false;
		}
		for (int i = 0; i < kernel.length; i++) {
			kernel[i] = kernel[i] * toScale;
		}
		return true;
	}

	public final void addToKernels(double toAdd) {
		// Only the per-channel kernels change; the combined kernel from getKernel keeps the value
		// setKernelData chose.
		addToKernelCenter(kernelR, toAdd);
		addToKernelCenter(kernelG, toAdd);
		addToKernelCenter(kernelB, toAdd);
	}

	public final void scaleKernels(double toScale) {
		// Multiplies every entry of the three per-channel kernels; the combined kernel is not
		// scaled.
		scaleKernel(kernelR, toScale);
		scaleKernel(kernelG, toScale);
		scaleKernel(kernelB, toScale);
	}

	// **************************************************************************************************************************************
	//																																		*
	//	Weights																																	*
	//																																		*
	// **************************************************************************************************************************************
	public final void setIdentityWeights() {
		originalWeight = 1;
		redWeight = 0;
		greenWeight = 0;
		blueWeight = 0;
		weightsSet = true;
	}

	public final void setLumaWeights() {
		// Luma weights 0.299, 0.587 and 0.114, summing to 1, with no share for the original pixel.
		originalWeight = 0;
		redWeight = 0.299;
		greenWeight = 0.587;
		blueWeight = 0.114;
		weightsSet = true;
	}

	public final void setRedOnly() {
		originalWeight = 0;
		redWeight = 1;
		greenWeight = 0;
		blueWeight = 0;
		weightsSet = true;
	}

	public final void setGreenOnly() {
		originalWeight = 0;
		redWeight = 0;
		greenWeight = 1;
		blueWeight = 0;
		weightsSet = true;
	}

	public final void setBlueOnly() {
		originalWeight = 0;
		redWeight = 0;
		greenWeight = 0;
		blueWeight = 1;
		weightsSet = true;
	}

	// **************************************************************************************************************************************
	//																																		*
	//	Histogram																																*
	//																																		*
	// **************************************************************************************************************************************
	public final double getMeanLevel() {
		// Returns the count-weighted average level. If every bin is zero the division is 0.0 by 0,
		// which yields NaN.
		if (histogram == null) {
			return -1;
		}
		double total = 0;
		int sum = 0;
		for (int i = 0; i < 256; i++) {
			total = total + ((double) i * histogram[i]);
			sum = sum + histogram[i];
		}
		total = total / sum;
		return total;
	}

	public final boolean remapHistogram(int[] inLut) {
		int[] newHistogram;
		// The non-short-circuit | still evaluates both null tests, but both are plain reads.
		if ((histogram == null) | (inLut == null)) {
			return false;
		}

		newHistogram = new int[256];
		for (int i = 0; i < 256; i++) {
			// Adds the count of input level i to the bin the LUT sends it to, so levels mapped to
			// the same output merge. Example: after a threshold at 128, bin 0 holds the total for
			// 0..127 and bin 255 the rest. Every LUT value must be within 0..255.
			newHistogram[inLut[i]] = newHistogram[inLut[i]] + histogram[i];
		}
		// The old array is replaced rather than changed in place, so an array from an earlier
		// getHistogram keeps the old counts.
		histogram = null;
		histogram = newHistogram;
		return true;
	}

	public final int computeOtsuThreshold() {
		int[] data;
		if (histogram == null) {
			return -1;
		}
		data = histogram;
		if (data == null) {
			return -1;
		} else if (data.length != 256) {
			return -1;
		}
		int bestThreshold = 0;
		// Variance.
		double maxVar = 0;

		// Sum of all integer levels
		double totalSum = 0;
		// An int counter, so the total of all counts must fit in an int.
		int sampleCount = 0;
		for (int i = 0; i < 256; i++) {
			totalSum = totalSum + ((double) i * data[i]);
			sampleCount = sampleCount + data[i];
		}
		double totalMean = totalSum / sampleCount;

		// For each possible high/low break value...
		for (int highLevel = 0; highLevel < 255; highLevel++) {
			// *******
			// * Low *
			// *******
			// Compute the low range mean and sample count...
			double lowMean = 0;
			int lowSum = 0;
			for (int i = 0; i < highLevel; i++) {
				lowMean = lowMean + ((double) i * data[i]);
				lowSum = lowSum + data[i];
			}
			if (lowSum != 0) {
				lowMean = lowMean / lowSum;
			}
			// Compute the variance...
			double lowVar = 0.0;
			for (int i = 0; i < highLevel; i++) {
				lowVar = lowVar + ((i - lowMean) * (i - lowMean)) * data[i];
			}
			if (lowSum != 0) {
				lowVar = lowVar / lowSum;
			}

			// ********
			// * High *
			// ********
			// Compute the high range mean and sample count...
			double highMean = 0.0;
			// The high class count is taken from the total rather than summed again, so both
			// classes always account for every sample.
			int highSum = sampleCount - lowSum;
			for (int i = highLevel; i <= 255; i++) {
				highMean = highMean + ((double) i * data[i]);
			}
			if (highSum != 0) {
				highMean = highMean / highSum;
			}
			// Compute the variance...
			double highVar = 0;
			for (int i = highLevel; i <= 255; i++) {
				highVar = highVar + (((i - highMean) * (i - highMean)) * data[i]);
			}
			if (highSum != 0) {
				highVar = highVar / highSum;
			}

			// Weigh means by number of samples...
			double var = ((lowSum * ((totalMean - lowMean) * (totalMean - lowMean)))
					+ (highSum * ((totalMean - highMean) * (totalMean - highMean))))
					/ ((lowSum * lowVar) + (highSum * highVar));

			// Only a strictly larger score replaces the best, so ties keep the lowest split.
			if (var > maxVar) {
				bestThreshold = highLevel;
				maxVar = var;
			}
		}
		return bestThreshold;
	}

	// **************************************************************************************************************************************
	//																																		*
	//	Curves																																	*
	//																																		*
	// **************************************************************************************************************************************
	public final static int[] interpolateCurve(int[][] controlPoints, int interpolationMethod) {
		// Values for each output index, appended segment by segment in ascending x; the final
		// rounding and clamp turn them into the LUT.
		double[] toBreathe;
		int pos = 0;
		int[] newLut;

		toBreathe = new double[256];
		newLut = new int[256];
		int[] xPositions = new int[controlPoints.length];
		for (int i = 0; i < controlPoints.length; i++) {
			xPositions[i] = controlPoints[i][0];
		}

		// *********
		// * SORT *
		// *********
		// Stack for storing portions to partition.
		int[] sortedIndices = xPositions;
		int sp = 0;
		// An iterative quicksort: each stack pair holds the left and right bounds of a range still
		// to partition, and 33 slots limit how many ranges can wait at once.
		int[] l_stack = new int[33];
		l_stack[sp] = 0;
		int[] r_stack = new int[33];
		r_stack[sp++] = sortedIndices.length - 1;
		// Moves in step with the x values, so afterwards indices[i] is the original position of
		// the point with the i-th smallest x.
		int[] indices = new int[xPositions.length];
		for (int i = 0; i < sortedIndices.length; i++) {
			indices[i] = i;
		}

		// Partition arrays.
		int l, r;
		// sp-- pops the top pair; each partition pushes back at most its two non-empty sides.
		while (sp-- > 0) {
			int i = l = l_stack[sp];
			int j = r = r_stack[sp];
			int pivotIndex = (l + r) >> 1;
			int pivot = sortedIndices[pivotIndex];
			// Iterate to partition.
			while (true) {
				while (sortedIndices[i] < pivot) {
					i++;
				}
				while (sortedIndices[j] > pivot) {
					j--;
				}
				if (i <= j) {
					int temp = sortedIndices[i];
					sortedIndices[i] = sortedIndices[j];
					sortedIndices[j] = temp;

					temp = indices[i];
					indices[i] = indices[j];
					indices[j] = temp;
					i++;
					j--;
				}
				if (i > j) {
					// If left partition not empty, push on to stack.
					if (l < j) {
						l_stack[sp] = l;
						r_stack[sp++] = j;
					}
					// If right partition not empty, push on to stack.
					if (i < r) {
						l_stack[sp] = i;
						r_stack[sp++] = r;
					}
					break;
				}
			}
		}

		// Now sort the control points on x.
		int[][] sortedControlPoints = new int[controlPoints.length][2];
		for (int i = 0; i < controlPoints.length; i++) {
			sortedControlPoints[i][0] = controlPoints[indices[i]][0];
			sortedControlPoints[i][1] = controlPoints[indices[i]][1];
		}
		// *****************************************************
		// * LINEAR Interpolation...........
		// *****************************************************
		if (interpolationMethod == 0) {
			// Each pair of neighbouring points writes x2 - x1 values, starting at y1 and moving by
			// (y2 - y1)/(x2 - x1) per step. Results land in order from index 0, so points must
			// start at x = 0 and end at x = 255 to fill the table by x. Example (0,0), (128,200),
			// (255,255): entry 64 is 100, and 127 more entries run from 200 toward 255.
			for (int i = 0; i < sortedControlPoints.length - 1; i++) {
				// Get the xy points of the control point as ints.
				int x1 = sortedControlPoints[i][0];
				int y1 = sortedControlPoints[i][1];
				int x2 = sortedControlPoints[i + 1][0];
				int y2 = sortedControlPoints[i + 1][1];
				// Two points with the same x give a zero-length segment, which writes nothing.
				double[] xPower = new double[x2 - x1];

				// Result of y change over x change
				double xyChange = (y2 - y1) / (xPower.length * 1.0);

				// Set the value accordingly...
				double currentY = y1;
				for (int j = 0; j < xPower.length; j++) {
					xPower[j] = currentY;
					currentY = currentY + xyChange;
				}

				for (int j = 0; j < xPower.length; j++) {
					toBreathe[pos++] = xPower[j];
				}
			}
			// Segments stop just before each right end, so the last entry is set directly to the
			// last y.
			toBreathe[255] = sortedControlPoints[sortedControlPoints.length - 1][1];
		} else {
			// *****************************************************
			// * CUBIC Interpolation...........
			// *****************************************************
			for (int i = 0; i < sortedControlPoints.length - 1; i++) {
				int x1;
				int y1;
				if (i == 0) {
					// Mirror the next control point
					// before the first one.
					x1 = sortedControlPoints[i][0] - (sortedControlPoints[i + 1][0] - sortedControlPoints[i][0]);
					y1 = sortedControlPoints[i][1] - (sortedControlPoints[i + 1][1] - sortedControlPoints[i][1]);
				} else {
					// Use the control points points as the
					// first interpolation points.
					x1 = sortedControlPoints[i - 1][0];
					y1 = sortedControlPoints[i - 1][1];
				}

				// Get the xy points of the control point as ints.
				int x2 = sortedControlPoints[i][0];
				int y2 = sortedControlPoints[i][1];
				int x3 = sortedControlPoints[i + 1][0];
				int y3 = sortedControlPoints[i + 1][1];

				int x4;
				int y4;
				if (i == sortedControlPoints.length - 2) {
					// Mirror the previous control point
					// after the last one.
					x4 = sortedControlPoints[i + 1][0] + (sortedControlPoints[i + 1][0] - sortedControlPoints[i][0]);
					y4 = sortedControlPoints[i + 1][1] + (sortedControlPoints[i + 1][1] - sortedControlPoints[i][1]);
				} else {
					// Use the control points points as the
					// second interpolation points.
					x4 = sortedControlPoints[i + 2][0];
					y4 = sortedControlPoints[i + 2][1];
				}

				// "Solve 4D cubic equation d x^3 + c x^2 + b x + a = y
				// for coefficients [d,c,b,a]"
				double[] eqValues = { y1, y2, y3, y4 };
				double[] chopSeed = { x1, x2, x3, x4 };
				int[] degrees = { 3, 2, 1, 0 };
				// Each row holds x^3, x^2, x, 1 and then y, so solving gives the coefficients d,
				// c, b, a in that order.
				double[][] mtx = new double[eqValues.length][degrees.length + 1];
				for (int j = 0; j < eqValues.length; j++) {
					for (int k = 0; k < degrees.length; k++) {
						mtx[j][k] = Math.pow(chopSeed[j], degrees[k]);
					}
					// Add equals sign at last col.
					mtx[j][mtx[j].length - 1] = eqValues[j];
				}
				double[] cof = new double[mtx.length];
				double[][] A = mtx;
				int n = mtx.length;
				int maxi = 0;
				// Forward elimination with partial pivoting.
				for (int j = 0; j < n - 1; j++) {
					maxi = j;
					double maxAbs = 0.0;
					for (int k = j; k < n; k++) {
						if (Math.abs(A[k][j]) > maxAbs) {
							maxAbs = Math.abs(A[k][j]);
							maxi = k;
						}
					}
					if (maxi != j) {
						// Swap
						double[] swap = A[j];
						A[j] = A[maxi];
						A[maxi] = swap;
					}

					// Gen. elim.
					double swap = A[j][j];
					for (int k = j; k <= n; k++) {
						A[j][k] /= swap;
					}
					for (int k = j + 1; k < n; k++) {
						swap = A[k][j];
						for (int col = j; col <= n; col++) {
							A[k][col] -= swap * A[j][col];
						}
					}
				}

				// Back substitution from the last row up; each coefficient subtracts the already
				// known higher-index ones.
				cof[(n - 1)] = A[(n - 1)][n] / A[(n - 1)][(n - 1)];
				for (int j = n - 2; j >= 0; j--) {
					cof[j] = A[j][n];
					for (int k = j + 1; k < n; k++) {
						cof[j] -= A[j][k] * cof[k];
					}
					cof[j] /= A[j][j];
				}

				// Track horizontal for the line
				int xTrack = x2;

				double[] toBefriend = new double[x3 - x2];
				int segmentPos = 0;

				// Each x is substituted to derive the next y value.
				while (xTrack < x3) {
					// Adds a, b*x, c*x^2 and d*x^3 in turn, with the power built in an int; 255^3
					// is about 16.6 million, so it fits.
					int xPow = 1;
					for (int k = 0; k < 4; k++) {
						toBefriend[segmentPos] = toBefriend[segmentPos] + (xPow * cof[(3 - k)]);
						// Step up to next power.
						xPow = xPow * xTrack;
					}
					xTrack++;
					segmentPos++;
				}

				// Append the segment to the LUT values...
				for (int k = 0; k < toBefriend.length; k++) {
					toBreathe[pos++] = toBefriend[k];
				}
			}
			// As in the linear case, the last entry is pinned to the last point's y.
			toBreathe[255] = sortedControlPoints[sortedControlPoints.length - 1][1];
		}
		// Process the LUT...
		for (int i = 0; i < newLut.length; i++) {
			// Rounds each value and passes it through GifDecoder.clamp with bounds 0 and 255.
			newLut[i] = GifDecoder.clamp((int) Math.round(toBreathe[i]), 0, 255);
		}
		return newLut;
	}

	public final static int[] buildCurveLut(int startShadows, int startMids, int startHighs, int endShadows, int endHighs) {

		int[] newLut;

		newLut = new int[256];
		// Maps the three start points to outputs 0, 128 and 255 with linear pieces. Example 20,
		// 128, 235: inputs up to 20 become 0, input 74 becomes 64, and 235 and up become 255.
		int[][] curvePoints = { { 0, 0 }, { startShadows, 0 }, { startMids, 128 }, { startHighs, 255 }, { 255, 255 } };
		int[] lut1 = interpolateCurve(curvePoints, 0);
		int[][] curvePoints2 = { { 0, endShadows }, { 255, endHighs } };
		// A linear ramp from endShadows at input 0 to endHighs at 255; with 0 and 255 it is the
		// identity.
		int[] lut2 = interpolateCurve(curvePoints2, 0);
		// Process the LUT...
		for (int i = 0; i < newLut.length; i++) {
			// Composes the two tables: the first maps the input and the second rescales that
			// result.
			newLut[i] = lut2[lut1[i]];
		}
		return newLut;
	}

	// **************************************************************************************************************************************
	//																																		*
	//	Depth																																	*
	//																																		*
	// **************************************************************************************************************************************
	public final void initPatternA() {
		patternLength = 3;
		patternSpan = 2;
		patternStep = 1;
		// Six entries, matching patternLength 3 times patternSpan 2.
		int[] source = { 0, 0, 7, 3, 5, 1 };
		pattern = new int[source.length];
		for (int i = 0; i < source.length; i++) {
			pattern[i] = source[i];
		}
		patternSet = true;
	}

	public final void initPatternB() {
		patternLength = 5;
		patternSpan = 3;
		patternStep = 2;
		// Fifteen entries, matching patternLength 5 times patternSpan 3.
		int[] source = { 0, 0, 0, 7, 5, 3, 5, 7, 5, 3, 1, 3, 5, 3, 1 };
		pattern = new int[source.length];
		for (int i = 0; i < source.length; i++) {
			pattern[i] = source[i];
		}
		patternSet = true;
	}

	// **************************************************************************************************************************************
	//																																		*
	//	Bayer																																	*
	//																																		*
	// **************************************************************************************************************************************
	public final void initBayerMatrix() {
		bayerWidth = 4;
		bayerHeight = 4;
		// The standard 4x4 ordered dither matrix, holding each value 0..15 once, stored row by
		// row.
		int[] source = { 0, 8, 2, 10, 12, 4, 14, 6, 3, 11, 1, 9, 15, 7, 13, 5 };
		bayerMatrix = new int[source.length];
		for (int i = 0; i < source.length; i++) {
			bayerMatrix[i] = source[i];
		}
		bayerSet = true;
	}

	// **************************************************************************************************************************************
	//																																		*
	//	ColorMatrixOps																															*
	//																																		*
	// **************************************************************************************************************************************
	private void resetColorMatrix() {
		colorMatrix = null;
		// Starts from the identity so each setter below changes only the cells it names.
		double[] data = { 1, 0, 0, 0, // r
				0, 1, 0, 0, // g
				0, 0, 1, 0, // b
				0, 0, 0, 1 };
		colorMatrix = new double[data.length];
		for (int i = 0; i < data.length; i++) {
			colorMatrix[i] = data[i];
		}
		colorMatrixSet = true;
	}

	public final void setGrayMatrix() {
		resetColorMatrix();
		// Grey Matrix...
		colorMatrix[5] = 0.298912;
		colorMatrix[6] = 0.586611;
		colorMatrix[7] = 0.114478;
		// Rest are same as r...
		for (int i = 0; i < 3; i++) {
			colorMatrix[i + 9] = colorMatrix[i + 5];
			colorMatrix[i + 13] = colorMatrix[i + 5];
		}
	}

	public final void setChannelScale(double a, double b, double c, double d) {
		resetColorMatrix();
		// Modify the diagonal...
		colorMatrix[0] = a; // r
		colorMatrix[5] = b; // g
		colorMatrix[10] = c; // b
		colorMatrix[15] = d; // a
	}

	public final void setChannelOffset(double tasteSpan, double g, double b, double a) {
		resetColorMatrix();
		// Each factor is 1 + span * input, and all three are scaled by 3 / their sum so they sum
		// to 3. Example span 1 and inputs 1, 1, 1: each factor 2, sum 6, so each becomes 1. Span
		// 0.5 and inputs 1, 0, -1 give 1.5, 1 and 0.5 as they are.
		double taste = 1 + (tasteSpan * g);
		double equalize = taste;
		taste = 1 + (tasteSpan * b);
		equalize = equalize + taste;
		taste = 1 + (tasteSpan * a);
		equalize = equalize + taste;
		equalize = 3 / equalize;
		taste = 1 + (tasteSpan * g);
		taste = taste * equalize;
		// Only the diagonal cells 5, 10 and 15 change; cell 0 keeps the identity value 1.
		colorMatrix[5] = taste;
		taste = 1 + (tasteSpan * b);
		taste = taste * equalize;
		colorMatrix[10] = taste;
		taste = 1 + (tasteSpan * a);
		taste = taste * equalize;
		colorMatrix[15] = taste;
	}

	// **************************************************************************************************************************************
	//																																		*
	//	GIF255																																	*
	//																																		*
	// **************************************************************************************************************************************
	public final void initFixedPalette(int choices) {
		// At least two entries so the step 255/(choices - 1) never divides by zero.
		choices = clampInt(choices, 2, 256);
		// Set up color value holder...
		grayPalette = new int[choices];
		double colorOrb = 255.0 / (choices - 1);
		double buff = 0.0;
		int color;
		for (int i = 0; i < choices; i++) {
			color = (int) Math.round(buff);
			color = clampInt(color, 0, 255);
			// Gray packed as 0xRRGGBB with zero upper bits. Example choices 3: the step 127.5
			// gives levels 0, 128 and 255, so 0x000000, 0x808080 and 0xFFFFFF.
			grayPalette[i] = (color << 16 | color << 8 | color);
			buff = buff + colorOrb;
		}
	}

	// **************************************************************************************************************************************
	//																																		*
	//	Morphology																																*
	//																																		*
	// **************************************************************************************************************************************
	public final void setBinaryOpMode(int elementChoice) {
		// Clears the old masks first, so an unknown choice leaves no masks and morphSet false.
		resetMorphology();
		switch (elementChoice) {
		// Diamond.
		case 0:
			// Two types with four 3x3 masks each; type 1 is each type 0 mask turned 180 degrees.
			morphTypes = new int[] { 0, 1 };
			morphMasks = new int[morphTypes.length][4][3][3];
			// Progressing rotation...
			int[][][] cTemp = { { { 0, 0, 2 }, { 0, 255, 255 }, { 2, 255, 2 } }, { { 0, 0, 0 }, { 2, 255, 2 }, { 255, 255, 2 } },
					{ { 2, 255, 2 }, { 0, 255, 255 }, { 0, 0, 2 } }, { { 0, 2, 2 }, { 0, 255, 255 }, { 0, 2, 255 } } };

			for (int i = 0; i < cTemp.length; i++) {
				for (int j = 0; j < cTemp[i].length; j++) {
					for (int k = 0; k < cTemp[i][j].length; k++) {
						// Morph masks...
						morphMasks[0][i][j][k] = cTemp[i][j][k];
						// Reversing both the row and the column index turns the mask 180 degrees.
						morphMasks[1][i][cTemp[i].length - j - 1][cTemp[i][j].length - k - 1] = cTemp[i][j][k];
					}
				}
			}
			break;
		// Rectangle/Vertical/Horizontal
		case 1:
			// Four types with three 3x3 masks each: type 0 as given, type 1 turned 180 degrees,
			// and types 2 and 3 the transposed mask with columns or rows reversed.
			morphTypes = new int[] { 0, 1, 2, 3 };
			morphMasks = new int[morphTypes.length][3][3][3];
			// Progressing rotation...
			int[][][] rTemp = { { { 0, 0, 0 }, { 2, 255, 2 }, { 255, 255, 255 } }, { { 0, 0, 2 }, { 0, 255, 255 }, { 2, 255, 255 } },
					{ { 0, 2, 255 }, { 0, 255, 255 }, { 0, 2, 255 } } };

			for (int i = 0; i < rTemp.length; i++) {
				for (int j = 0; j < rTemp[i].length; j++) {
					for (int k = 0; k < rTemp[i][j].length; k++) {
						// Morph masks...
						morphMasks[0][i][j][k] = rTemp[i][j][k];
						morphMasks[1][i][rTemp[i].length - j - 1][rTemp[i][j].length - k - 1] = rTemp[i][j][k];
						// rTemp[i][k][j] reads the mask transposed; reversing the column then
						// gives a quarter turn.
						morphMasks[2][i][j][rTemp[i][j].length - k - 1] = rTemp[i][k][j];
						morphMasks[3][i][rTemp[i].length - j - 1][k] = rTemp[i][k][j];
					}
				}
			}
			break;
		default:
			return;
		}
		morphSet = true;
	}

	// **************************************************************************************************************************************
	//																																		*
	//	Particles																																*
	//																																		*
	// **************************************************************************************************************************************
	public final void initRandomRotation(double speed, int fractionalVelocity) {
		// The angle is negated and converted to radians; stepX and stepY hold its cosine and sine.
		double rotationZ = Math.cos((-speed * Math.PI) / 180.0);
		double rotationZ2 = Math.sin((-speed * Math.PI) / 180.0);
		stepX = rotationZ;
		stepY = rotationZ2;

		randomVectors = new double[400][2];
		for (int i = 0; i < randomVectors.length; i++) {
			double n = Math.random() - 0.5;
			// Every vector is one random length in [-0.5, 0.5) times the same direction, so all
			// offsets lie on one line through the origin. Example speed 90: the x parts are about
			// 0 and the y parts lie in (-0.5, 0.5].
			randomVectors[i][0] = (n * rotationZ);
			randomVectors[i][1] = (n * rotationZ2);
		}
	}

	public final void initRandomSpread(double horizontal, double vertical, int sizeWeight) {
		randomVectors = new double[7777][2];
		stepX = 1;
		stepY = 1;
		for (int i = 0; i < randomVectors.length; i++) {
			// x is uniform in [-h/2, h/2) and y in [-v/2, v/2), drawn independently for each
			// vector.
			randomVectors[i][0] = (Math.random() - 0.5) * horizontal;
			randomVectors[i][1] = (Math.random() - 0.5) * vertical;
		}
	}

	// **************************************************************************************************************************************
	//																																		*
	//	Gets																																	*
	//																																		*
	// **************************************************************************************************************************************
	public final boolean isWeightsSet() {
		return weightsSet;
	}

	public final int[] getHistogram() {
		return histogram;
	}

	public final void setHistogram(int[] histogram) {
		// Stores the caller's array itself; it must hold 256 bins for the histogram methods.
		this.histogram = histogram;
	}

	public final double getOriginalWeight() {
		return originalWeight;
	}

	public final double getRedWeight() {
		return redWeight;
	}

	public final double getGreenWeight() {
		return greenWeight;
	}

	public final double getBlueWeight() {
		return blueWeight;
	}

	public final boolean isLutEnabled() {
		return lutEnabled;
	}

	public final int[] getAlphaLut() {
		// Returns the live table, so edits by the caller change this processor's state.
		if (!lutEnabled) {
			return null;
		}
		return alphaLut;
	}

	public final int[] getRedLut() {
		if (!lutEnabled) {
			return null;
		}
		return redLut;
	}

	public final int[] getGreenLut() {
		if (!lutEnabled) {
			return null;
		}
		return greenLut;
	}

	public final int[] getBlueLut() {
		if (!lutEnabled) {
			return null;
		}
		return blueLut;
	}

	public final boolean isHsvEnabled() {
		return hsvEnabled;
	}

	public final boolean isHslEnabled() {
		return hslEnabled;
	}

	public final int[] getHueMap() {
		// Hue and saturation are shared by both modes, so either flag is enough.
		if (!hsvEnabled && !hslEnabled) {
			return null;
		}
		return hueMap;
	}

	public final int[] getSaturationLut() {
		if (!hsvEnabled && !hslEnabled) {
			return null;
		}
		return saturationLut;
	}

	public final int[] getValueLut() {
		if (!hsvEnabled) {
			return null;
		}
		return valueLut;
	}

	public final int[] getLightnessLut() {
		if (!hslEnabled) {
			return null;
		}
		return lightnessLut;
	}

	public final boolean isKernelSet() {
		return kernelSet;
	}

	public final double[] getKernel() {
		// Null until the first successful setKernelData; after that, the combined kernel chosen
		// there.
		if (!kernelSet) {
			return null;
		}
		return kernel;
	}

	public final double[] getKernelR() {
		if (!kernelSet) {
			return null;
		}
		return kernelR;
	}

	public final double[] getKernelG() {
		if (!kernelSet) {
			return null;
		}
		return kernelG;
	}

	public final double[] getKernelB() {
		if (!kernelSet) {
			return null;
		}
		return kernelB;
	}

	public final int getRedOffset() {
		return redOffset;
	}

	public final void setRedOffset(int redOffset) {
		this.redOffset = redOffset;
	}

	public final int getGreenOffset() {
		return greenOffset;
	}

	public final void setGreenOffset(int greenOffset) {
		this.greenOffset = greenOffset;
	}

	public final int getBlueOffset() {
		return blueOffset;
	}

	public final void setBlueOffset(int blueOffset) {
		this.blueOffset = blueOffset;
	}

	public final int getKernelWidth() {
		return kernelWidth;
	}

	public final int getKernelHeight() {
		return kernelHeight;
	}

	public final boolean isPatternSet() {
		return patternSet;
	}

	public final int[] getPattern() {
		// Null until initPatternA or initPatternB has run since the last reset.
		if (!patternSet) {
			return null;
		}
		return pattern;
	}

	public final int getPatternLength() {
		return patternLength;
	}

	public final int getPatternSpan() {
		return patternSpan;
	}

	public final int getPatternStep() {
		return patternStep;
	}

	public final boolean isBayerSet() {
		return bayerSet;
	}

	public final int[] getBayerMatrix() {
		if (!bayerSet) {
			return null;
		}
		return bayerMatrix;
	}

	public final int getBayerWidth() {
		return bayerWidth;
	}

	public final int getBayerHeight() {
		return bayerHeight;
	}

	/**
	 * Unlike the flagged getters, this returns whatever is stored, null included.
	 */
	public final int[] getGrayPalette() {
		return grayPalette;
	}

	public final void setGrayPalette(int[] grayPalette) {
		this.grayPalette = grayPalette;
	}

	public final boolean isColorMatrixSet() {
		return colorMatrixSet;
	}

	/**
	 * No flag check, so after resetState this is null until a matrix setter runs.
	 */
	public final double[] getColorMatrix() {
		return colorMatrix;
	}

	/**
	 * True only after setBinaryOpMode chose a known element.
	 */
	public final boolean isThinningSet() {
		return morphSet;
	}

	public final int[][][][] getThinningElements() {
		return morphMasks;
	}

	public final int[] getThinningOrder() {
		return morphTypes;
	}

	public final int getConnectivity() {
		return connectivity;
	}

	public final void setConnectivity(int connectivity) {
		this.connectivity = connectivity;
	}

	public final int getFillValue() {
		return fillValue;
	}

	public final void setFillValue(int fillValue) {
		this.fillValue = fillValue;
	}

	public final int getRectX() {
		return rectX;
	}

	public final int getRectY() {
		return rectY;
	}

	public final int getRectWidth() {
		return rectWidth;
	}

	public final int getRectHeight() {
		return rectHeight;
	}

	public final int getPadBottom() {
		return padBottom;
	}

	public final void setMarginBottom(int padBottom) {
		this.padBottom = padBottom;
	}

	public final int getPadLeft() {
		return padLeft;
	}

	public final void setMarginLeft(int padLeft) {
		this.padLeft = padLeft;
	}

	public final int getPadTop() {
		return padTop;
	}

	public final void setMarginTop(int padTop) {
		this.padTop = padTop;
	}

	public final int getPadRight() {
		return padRight;
	}

	public final void setMarginRight(int padRight) {
		this.padRight = padRight;
	}

	/**
	 * Only stores the origin; setRectSize sets the size separately.
	 */
	public final void setRectOrigin(int rectX, int rectY) {
		this.rectX = rectX;
		this.rectY = rectY;
	}

	public final void setRectSize(int rectWidth, int rectHeight) {
		this.rectWidth = rectWidth;
		this.rectHeight = rectHeight;
	}

	public final double getStepX() {
		return stepX;
	}

	public final double getStepY() {
		return stepY;
	}

	/**
	 * The live array from the last random init, or null after resetState.
	 */
	public final double[][] getOffsets() {
		return randomVectors;
	}
}
