/*
 * Shows a stack of image layers over an animated background. open or pasteFromClipboard put a new
 * Layer into one of 12 slots and tell the previous current layer to run its exit transition.
 * updateColors eases the background and checkerboard colors toward the current layer's average
 * color and repaints the component when something changed. paint stores the component and draws
 * the bands, overlay, top shadow and then every layer. The component is only known after the first
 * paint call, so updateColors does nothing until then.
 */
package com.cyrenia.utility;

import com.cyrenia.imaging.IconImage;
import com.cyrenia.lang.input.DragHistory;
import com.cyrenia.util.SortMathUtil;
import com.cyrenia.ov2.imageload.ImageFile;
import com.cyrenia.ov2.viewer.EdgeShadowPainter;
import com.cyrenia.ov2.viewer.Layer;
import com.cyrenia.ov2.viewer.TransitionType;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.File;

public class LayeredCanvas
{
	private File file;
	private IconImage source = null;
	private ImageFile session = null;

	/**
	 * Fixed pool of 12 slots; a slot holds a layer until its transition stops running and a later
	 * replaceSession clears it.
	 */
	private Layer[] layers = null;
	/**
	 * Slot of the newest layer; getCurrentLayer and updateColors read it.
	 */
	private int currentIndex = 0;
	private boolean autoFit = false;
	private boolean enabled = true;

	private Ticker renderLoop;
	private EdgeShadowPainter shadowPainter = new EdgeShadowPainter();
	private Component canvas;

	private int gradientHeight = 10;
	private boolean gradient = true;
	private GradientPaint gradientPaint = null;

	private float overlayAlpha = 0.0F;
	private float overlayShade = 0.0F;

	private float smoothRed = 0.0F;
	private float smoothGreen = 0.0F;
	private float smoothBlue = 0.0F;
	/**
	 * Smoothed opaque background color; paintBackground builds its bands from it.
	 */
	private Color baseColor = new Color(0);
	/**
	 * Checkerboard color; its alpha byte is the eased overlayAlpha and its RGB channels are the
	 * eased overlayShade.
	 */
	private Color overlayColor = new Color(0);
	private boolean instantFade = false;

	public LayeredCanvas()
	{
		// Nothing is loaded yet, so this only resets session to null.
		clearSession();

		layers = new Layer[12];

		// Ticker is given this canvas; its thread name is set after start.
		renderLoop = new Ticker(this);
		renderLoop.setInterval(33);
		renderLoop.start();
		renderLoop.setThreadName("GraphicsCanvas");
	}

	public void close()
	{
		// The ticker is stopped before the source is released and the layers are stopped.
		renderLoop.stop();
		clearSession();

		if (layers == null)
			return;
		for (int i = 0; i < layers.length; i++)
		{
			if (layers[i] != null)
			{
				layers[i].stop();
				layers[i] = null;
			}
		}
	}

	public void clearSession()
	{
		if (source != null)
		{
			source.release();
			source = null;
		}
		session = null;
	}

	public void setEnabled(boolean enabled)
	{
		if (this.enabled != enabled)
		{
			this.enabled = enabled;

			if (layers != null)
			{
				for (int i = 0; i < layers.length; i++)
				{
					if (layers[i] != null)
						layers[i].setSmooth(enabled);
				}
			}
			invalidateLayers(true);
		}
	}

	public boolean getEnabled()
	{
		return enabled;
	}

	public void setAutoFit(boolean autoFit)
	{
		if (this.autoFit != autoFit)
		{
			this.autoFit = autoFit;
		}
		if (layers == null)
			return;
		for (int i = 0; i < layers.length; i++)
		{
			if (layers[i] != null)
				layers[i].setAutoFit(autoFit);
		}
	}

	public boolean isAutoFit()
	{
		return autoFit;
	}

	public void setFile(File file)
	{
		this.file = file;
	}

	public Layer getCurrentLayer()
	{
		return layers[currentIndex];
	}

	public boolean open(ImageFile session, TransitionType openType, TransitionType closeType)
	{
		if (session == null)
			return false;
		clearSession();
		replaceSession(session, openType, closeType);
		return true;
	}

	public boolean pasteFromClipboard()
	{
		// On a failed clipboard load, the current session and file are kept.
		ImageFile clip = new ImageFile();
		if (!clip.loadFromClipboard())
			return false;
		clearSession();
		// The file comes from the clipboard image; open leaves file unchanged.
		this.file = clip.getFile();

		replaceSession(clip, TransitionType.Close, TransitionType.Open);
		return true;
	}

	public boolean copyToClipboard()
	{
		if (session == null)
			return false;
		return session.copyToClipboard();
	}

	public IconImage getSource()
	{
		if (this.source == null)
			this.source = new IconImage(this.session.getFullImage());
		return this.source;
	}

	public ImageFile getSession()
	{
		return session;
	}

	private boolean replaceSession(ImageFile newSession, TransitionType openType, TransitionType closeType)
	{
		// Drop layers that have already finished their closing transition
		for (int i = 0; i < 12; i++)
		{
			if (layers[i] != null && !layers[i].getRunning())
			{
				// Slots whose layers have stopped running are freed first, so findFreeSlot can
				// reuse them.
				DebugTrace.print(new StringBuilder("キャンバス『閉じているレイヤーがあったので終了します -> ").append(i).toString());
				layers[i] = null;
			}
		}
		indexOfSession(newSession);
		int nextIndex = findFreeSlot();
		// The outgoing layer is still kept in its slot and keeps painting while it runs the
		// transition passed as openType.
		if (layers[currentIndex] != null && layers[currentIndex].getRunning())
		{
			DebugTrace.print(new StringBuilder("キャンバス『ターゲットのレイヤーに終了命令を出します -> ").append(currentIndex).toString());

			layers[currentIndex].drawLayer(openType, canvas);
		}
		currentIndex = nextIndex;
		this.session = newSession;
		DebugTrace.print(new StringBuilder("キャンバス『新しいレイヤーを用意します -> ").append(currentIndex).toString());

		// The new layer gets the shared shadow painter, the current smoothing and fit settings,
		// and the component from the last paint.
		layers[currentIndex] = new Layer();
		layers[currentIndex].setShadowPainter(shadowPainter);
		layers[currentIndex].setImage(session);
		layers[currentIndex].setSmooth(enabled);
		layers[currentIndex].updateForComponent(autoFit, canvas);

		layers[currentIndex].drawLayer(closeType, canvas);
		return true;
	}

	private int findFreeSlot()
	{
		for (int i = 0; i < 12; i++)
		{
			if (layers[i] == null)
				return i;
		}
		// With all 12 slots taken, slot 0 is returned and then overwritten by replaceSession.
		DebugTrace.print("キャンバス『再利用できるキャンバスが存在しません");

		if (layers[0] != null && !layers[0].getRunning())
		{
			layers[0].stop();
			layers[0] = null;
		}
		return 0;
	}

	private int indexOfSession(ImageFile candidate)
	{
		for (int i = 0; i < 12; i++)
		{
			if (layers[i] != null && layers[i].isShowing(candidate))
				break;
		}
		return -1;
	}

	public void onMouseDragged(DragHistory history)
	{
		// Input goes to every layer, including ones still in a transition.
		for (int i = 0; i < 12; i++)
		{
			if (layers[i] != null)
				layers[i].onMouseDragged(history);
		}
	}

	public void onMousePressed(DragHistory history)
	{
		for (int i = 0; i < 12; i++)
		{
			if (layers[i] != null)
				layers[i].onMousePressed(history);
		}
	}

	public void onMouseReleased(DragHistory history)
	{
		for (int i = 0; i < 12; i++)
		{
			if (layers[i] != null)
				layers[i].onDragEnd(history);
		}
	}

	public void resizeLayers(int x, int y)
	{
		for (int i = 0; i < 12; i++)
		{
			if (layers[i] != null)
				layers[i].setViewSize(x, y);
		}
	}

	public void scrollLayers(int x, int y)
	{
		for (int i = 0; i < 12; i++)
		{
			// Passes the canvas-wide autoFit flag along with the new size.
			if (layers[i] != null)
				layers[i].updateSize(autoFit, x, y);
		}
	}

	public void invalidateLayers(boolean forced)
	{
		for (int i = 0; i < 12; i++)
		{
			if (layers[i] != null)
				layers[i].setRepaintPending(true);
		}
	}

	public byte[] encode(String format)
	{
		if (!hasFile())
			return null;
		// Requires a file; encodes the cached source with quality 0.9.
		return getSource().encode(format, 0.9D);
	}

	public File getFile()
	{
		return this.file;
	}

	public boolean hasFile()
	{
		if (this.file != null)
			return true;
		return false;
	}

	public void paint(Graphics g, Component canvas)
	{
		// Stores the component, which updateColors and replaceSession need.
		this.canvas = canvas;
		paintBackground((Graphics2D) g, canvas);
	}

	public void setGradient(boolean enabled)
	{
		gradient = enabled;
	}

	public void updateColors()
	{
		if (canvas == null)
			return;
		LayeredCanvas local = this;
		LayeredCanvas self = this;

		// Each call moves a channel by the rate times its distance to the target; with rate 1.0 it
		// jumps there at once.
		float transitionRate = this.instantFade ? 1.0F : 0.002F;
		float featureRate = this.instantFade ? 1.0F : 0.005F;

		float targetR = 0.0F;
		float targetG = 0.0F;
		float targetB = 0.0F;

		if ((local.layers != null) && (local.layers[local.currentIndex] != null))
		{
			Color currentColor = local.layers[local.currentIndex].getAverageColor();
			if (currentColor != null)
			{
				// A pure black image gets a white background
				if (currentColor.getRGB() == -16777216)
				{
					targetR = 255.0F;
					targetG = 255.0F;
					targetB = 255.0F;
				}
				else
				{
					float boost = 0.9F;
					// Example: average red 200 gives a target of 180; from smoothRed 0 the first
					// call reaches 0.36.
					targetR = currentColor.getRed() * boost;
					targetG = currentColor.getGreen() * boost;
					targetB = currentColor.getBlue() * boost;
				}
				// Instant fade lasts only until a current layer reports an average color.
				local.instantFade = false;
			}
		}
		local.smoothRed = (targetR * transitionRate + local.smoothRed * (1.0F - transitionRate));
		local.smoothGreen = (targetG * transitionRate + local.smoothGreen * (1.0F - transitionRate));
		local.smoothBlue = (targetB * transitionRate + local.smoothBlue * (1.0F - transitionRate));

		int r = SortMathUtil.positiveOrZero((int)local.smoothRed, 0);
		int g = SortMathUtil.positiveOrZero((int)local.smoothGreen, 0);
		int b = SortMathUtil.positiveOrZero((int)local.smoothBlue, 0);

		// Builds an opaque 0xFFRRGGBB value, so baseColor is only replaced when a channel's
		// integer part moves.
		int argbColor = 0xFF000000 | r << 16 | g << 8 | b;
		boolean colorChanged = false;
		if (local.baseColor.getRGB() != argbColor)
		{
			local.baseColor = new Color(argbColor, true);
			colorChanged = true;
		}
		if (local.session != null)
		{
			// Images with alpha get a faint checkerboard at alpha 32; others fade it out to alpha
			// 0.
			float targetAlpha = local.session.hasAlpha() ? 32.0F : 0.0F;
			// Dark grid on a bright background, light grid on a dark one
			float targetShade = r + g + b > 383 ? 0.0F : 255.0F;

			local.overlayAlpha = (targetAlpha * featureRate + local.overlayAlpha * (1.0F - featureRate));
			local.overlayShade = (targetShade * featureRate + local.overlayShade * (1.0F - featureRate));

			int overlayR = SortMathUtil.positiveOrZero((int)local.overlayAlpha, 0);
			int overlayG = SortMathUtil.positiveOrZero((int)local.overlayShade, 0);
			// 65793 = 0x010101 spreads the shade to all three channels
			int argbOverlay = overlayR << 24 | overlayG * 65793;
			if (local.overlayColor.getRGB() != argbOverlay)
			{
				local.overlayColor = new Color(argbOverlay, true);
				colorChanged = true;
			}
		}
		// A repaint is needed if a color changed or any layer had a pending repaint; the pending
		// flags are cleared here.
		boolean repaintRequired = colorChanged;
		if (self.layers != null)
		{
			for (int i = 0; i < 12; i++)
			{
				if ((self.layers[i] != null) && (self.layers[i].isRepaintPendingFlag()))
				{
					self.layers[i].setRepaintPending(false);
					repaintRequired = true;
				}
			}
		}
		if ((repaintRequired) && (canvas.isShowing()))
			canvas.repaint();
	}

	private synchronized void paintBackground(Graphics2D g2d, Component component)
	{
		int red = baseColor.getRed();
		int green = baseColor.getGreen();
		int blue = baseColor.getBlue();
		// The first band covers the top half. Each later band covers three eighths of the height
		// left below it, and the twentieth band fills the rest.
		int step = (component.getHeight() >> 1);

		Color previousColor = null;
		for (int i = 0, y = 0; i < 20; i++)
		{
			Color gradientColor = new Color(red, green, blue);
			g2d.setColor(gradientColor);
			if (i != 19)
				g2d.fillRect(0, y, component.getWidth(), step);
			else
				g2d.fillRect(0, y, component.getWidth(), component.getHeight() - y);
			if (i != 0)
			{
				// Dither the border between bands with thin lines of both colors
				g2d.setColor(previousColor);
				int below = y;
				// The band edge itself sits at y.
				int blurSteps = SortMathUtil.capAtTwo(2, SortMathUtil.roundFloatToInt(0.5F * SortMathUtil.intSqrt(1 + 4 * step) - 1.5F));
				for (int j = 1; j <= blurSteps; j++)
				{
					// Offsets add up, so j=1 and j=2 put lines at y+1 and y+3.
					below += j;
					g2d.fillRect(0, below, component.getWidth(), 1);
				}
				g2d.setColor(gradientColor);
				int above = y;
				for (int j = 1; j <= blurSteps; j++)
				{
					// Lines above the edge are placed the same way, at y-1 and y-3.
					above -= j;
					g2d.fillRect(0, above, component.getWidth(), 1);
				}
			}
			y += step;
			// Example with height 400: bands start at 0, 200 and 275, and the step after that is
			// 46.
			step = (component.getHeight() - y) * 3 >> 3;
			if (step <= 0)
				step = 1;
			previousColor = gradientColor;

			// Each band is one unit darker per channel than the one above it, down to a floor of
			// 0.
			red--;
			if (red < 0) red = 0;
			green--;
			if (green < 0) green = 0;
			blue--;
			if (blue < 0) blue = 0;
		}
		if (overlayColor.getAlpha() != 0)
		{
			// Checkerboard for images with transparency
			g2d.setColor(overlayColor);
			for (int y = 0, alt1 = 0; y <= component.getHeight(); y += 100)
			{
				// alt1 flips every 100-pixel row, so each row starts on the opposite cell from the
				// row above.
				alt1 = alt1 != 0 ? 0 : 1;
				boolean alt2 = alt1 != 0;
				for (int x = 0; x <= component.getWidth(); x += 100)
				{
					// Flipping before the test leaves the first cell of a row unfilled when alt1
					// is 1 and fills it when alt1 is 0.
					alt2 = alt2 != true ? true : false;
					if (alt2)
						g2d.fillRect(x, y, 100, 100);
				}
			}
		}
		if (gradient)
		{
			// The paint is cached once; it fades black from alpha 50 at the top edge to
			// transparent at gradientHeight.
			if (gradientPaint == null)
			{
				Color start = new Color(0, 0, 0, 50);
				Color end = new Color(0, 0, 0, 0);
				gradientPaint = new GradientPaint(0.0F, 0.0F, start, 0.0F, gradientHeight, end);
			}
			g2d.setPaint(gradientPaint);
			g2d.fillRect(0, 0, component.getWidth(), gradientHeight);
		}
		if (layers == null)
			return;
		for (int i = 0; i < 12; i++)
		{
			// Layers paint in slot order over the background, so a higher slot draws over a lower
			// one.
			if (layers[i] != null)
				layers[i].paint(g2d, component);
		}
	}

	public void setInstantFade(boolean enabled)
	{
		// When set, the next updateColors jumps straight to the target colors.
		instantFade = enabled;
	}
}
