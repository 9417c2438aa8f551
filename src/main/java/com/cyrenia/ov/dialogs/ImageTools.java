package com.cyrenia.ov.dialogs;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
*
* A set of helper functions for working with images.
* The included functions are helpful in two areas: drawing text onto an image, and saving images to disk.
* To use the text functions, first use "setGraphics" to tell the function class where to draw, then use the other set functions to define the attributes of the text to be drawn, then call the "drawText" function to actually draw something.  Note that you can change attributes between calls to accomplish formatting changes.
* To use the save functions, call saveImage with a valid file name and a BufferedImage to dump to disk
*
* NOTES on saving:
* - The file type is determined by looking for a known image file extension at the end of the filename
* - jpeg and bmp files are saved as 24-bit RGB
* - Other images with at most 256 unique colors and no partially transparent pixels are saved as indexed color,
*   with fully transparent pixels mapped to a transparent palette entry
* - All other images are saved as 32-bit ARGB
*
*/

public class ImageTools {

  //Attributes for text operations
  private Graphics2D graphics;    //this is the canvas to draw on
  /**
   * Set only by checkReady; drawText returns without drawing anything while this is false.
   */
  private boolean ready;        //flag on whether or not everything is ready to call the drawText function

  private String fontName, lastFontName;
  private int fontStyle, fontSize;    //Java Font attributes
  private Object antialiasHint;   //the Java rendering hint for antialiasing

  private Color color;        //the font color
  private int x, y, width, height;  //the placement and size of the draw enigne
  private double charSpacing, lineSpacing;  //percents to adjust the overal spacing of the text
  private int hAlign, vAlign;   //how to justify the text

  //not used
  private int spare1, spare2;

  //This is the Font that will be used for drawing the text
  private Font font;


  /*
    Text function look-up tables
  */

  private final int styleTable[] = {
    Font.PLAIN,
    Font.ITALIC,
    Font.BOLD,
    Font.BOLD | Font.ITALIC
  };

  /**
   * Indexed by the antialias argument of setFont, so valid values run from 0 to 5.
   */
  private final Object hintTable[] = {
    RenderingHints.VALUE_TEXT_ANTIALIAS_OFF,
    RenderingHints.VALUE_TEXT_ANTIALIAS_ON,
    RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB,
    RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HBGR,
    RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_VRGB,
    RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_VBGR,
  };


  /*
    Setup functions
  */

  public ImageTools() {
    graphics = null;
    ready = false;
      //defaults
      fontName = "DIALOG";
      fontStyle = 0;
      fontSize = 0;
      antialiasHint = null;

      color = Color.BLACK;
      x = 0;
      y = 0;
      // These act as the box for alignment, so by default centering is done within 1024 x 1024
      // pixels from (x, y).
      width = 1024;
      height = 1024;
      charSpacing = 0;
      lineSpacing = 0;
      hAlign = 0;
      vAlign = 0;

    lastFontName = "";
    spare1 = 0;
    spare2 = 0;
  }

  /* utility function to determine state readyness for a call to the drawText function */
  private void checkReady() {
    // The single bar evaluates both sides, so fontName must not be null even when graphics is
    // null.
    if ( graphics == null | fontName.equals("")  ) {
      ready = false;
    } else {
      ready = true;
    }
  }

  public final void setGraphics( Graphics g ) {
    // The Graphics passed in must really be a Graphics2D, or this cast throws ClassCastException.
    graphics = (Graphics2D) g;
    checkReady();
  }

  public final void setFont( String name, int style, int size, int antialias ) {
    fontName = name;
    // style picks from styleTable (0 plain, 1 italic, 2 bold, 3 bold italic) and antialias from
    // hintTable; an index outside the table throws ArrayIndexOutOfBoundsException.
    fontStyle = styleTable[style];
    fontSize = size;
    antialiasHint = hintTable[antialias];
    checkReady();
  }

  public final void setColor( Color c ) {
    color = c;
  }

  public final void setPosition( int x, int y ) {
    this.x = x;
    this.y = y;
  }

  public final void setSize( int width, int height ) {
    this.width = width;
    this.height = height;
  }

  public final void setCharSpacing( int spacing ) {
    // Spacing is a percent of each character's own width: 25 gives 0.25, so a 12 pixel wide glyph
    // is followed by round(3.0) = 3 extra pixels.
    charSpacing = 0.01*spacing;
  }

  public final void setLineSpacing( int spacing ) {
    // A percent of the font height added between lines: 50 with a 20 pixel font height adds 10
    // pixels.
    lineSpacing = 0.01*spacing;
  }

  /**
   * 1 centers and 2 right aligns; any other value leaves the line at x.
   */
  public final void setHAlign( int alignment ) {
    hAlign = alignment;
  }

  /**
   * 1 centers and 2 bottom aligns; any other value leaves the text at y.
   */
  public final void setVAlign( int alignment ) {
    vAlign = alignment;
  }


  /*
  Draw a string, one line for each "\n", inside the area set with setPosition and setSize.

  It will render your string, in your font, to your Graphics object or not at all.
  Nothing is drawn unless a Graphics object and a font name have been set.

  If you do not specify a text alignment, it will default to LEFT.
  If you do not specify a vertical alignment, it will default to TOP.
  This function makes NO adjustments in size to make it fit. You need to do that yourself ahead of time.
  */

  public final void drawText( String str ) {

    //First off, we need to make sure that we are set up properly to do our job
    boolean doit = true;

    //check our minimum requrements
    if ( !ready ) {
      doit = false;
    } else {

      //Create the font object from the current attributes
      if ( (lastFontName != fontName) | (fontStyle != 0) | (fontSize != 0) )  {
        font = new Font(fontName,fontStyle,fontSize);
      }

      //Check that we haven't overwritten something dependant on the font that did not get recalculated
      if ( font != graphics.getFont() ) {
        // This compares references, so the graphics font is replaced whenever it is not this exact
        // Font object.
        graphics.setFont(font);
      }
    }

    //Don't try to continue if we aren't ready
    if ( !doit ) {
      return;
    }


    //make a list of all the explicit lines
    String[] lines = str.split("\n");

    //setup our default renderer
    graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, antialiasHint);

    //set up our default font color
    graphics.setColor( color );

    //other non-constant variables
    char[] c = new char[1];
    // lines comes from split, which drops trailing empty strings, so "a\n\n" is one line and "" is
    // one empty line. A null str throws once ready is true.
    int totalWidth = 0, totalHeight, remainingSpace;
    int cursorX, cursorY;

    //Get the metrics
    FontMetrics fm = graphics.getFontMetrics();

    //first we need to check our vertical direction to see if we need to come in top, middle, or bottom
    //X direction is handled in the line-specific loop

    //figure out the data size
    totalHeight = lines.length * fm.getHeight() + (int) Math.round( (lines.length - 1) * (lineSpacing * (double) fm.getHeight() ) );
    //set the top... if false then we don't do anything because the cursor is already starting at top
    cursorY = y;
    // Example: 3 lines of height 20 at lineSpacing 0.5 give 60 + round(2 * 10) = 80; centered in
    // 1024 that is (944 >> 1) = 472 below y. Text taller than the box gives a negative offset, so
    // it starts above y.
    if ( vAlign == 1 ) { //center
      remainingSpace = this.height - totalHeight;
      cursorY += (remainingSpace) >> 1;
    } else if ( vAlign == 2 ) { // bottom
      remainingSpace = this.height - totalHeight;
      cursorY += remainingSpace ;
    }

    //for each line to draw
    for ( int j = 0; j < lines.length ; j++ ) {


      //find out how wide it is
      totalWidth = fm.stringWidth(lines[j]);
      //add in the char spacing
      for ( int i = 0; i < lines[j].length()-1; i++ ) {

        //get the char
        c[0] = lines[j].charAt(i);

        //add the width in
        totalWidth += (int) Math.round( fm.stringWidth(String.valueOf(c[0])) * charSpacing );

      }

      //set the left side of the line
      cursorX = x;

      //calculate it to move if Center
      if ( hAlign == 1 ) {
        // Spacing is counted after every character but the last, matching the draw loop, which
        // advances past the last character without drawing more.
        remainingSpace = this.width - totalWidth;
        cursorX += (remainingSpace) >> 1;
      } else if ( hAlign == 2 ) { // right
        remainingSpace = this.width - totalWidth;
        cursorX += (remainingSpace);
      }

      //now we need to go through each character
      for ( int i = 0; i < lines[j].length(); i++ ) {

        //get the char
        c[0] = lines[j].charAt(i);
        //draw the char
        graphics.drawChars( c, 0, 1, cursorX, cursorY + fm.getHeight() - fm.getDescent() );
        //add the width to the cursor
        cursorX += fm.stringWidth(String.valueOf(c[0]));
        //add the char spacing
        cursorX += (int) Math.round( fm.stringWidth(String.valueOf(c[0])) * charSpacing );

      } //characters on line


      //increase the cursor position by the font height
      cursorY += (fm.getHeight() + (int) Math.round( fm.getHeight() * lineSpacing ));

    } //for lines to draw

  }

  /*
    save functions
  */

  public static boolean saveImage( String filename, BufferedImage in ) {
    // filename must not be null: ext would stay null and the toLowerCase below throws.
    boolean done = true;

    //get the extension
    String ext = null;
    if( filename != null ) {
      ext = filename;
      //lose the path
      if ( ext.lastIndexOf("\\") != -1 ) {
        // Only a backslash is taken as a path separator. "out.png" gives "png", and a name with no
        // dot gives "", which matches no format.
        ext = ext.substring( ext.lastIndexOf("\\") + 1 );
      }
      //and keep what follows the last dot
      ext = (ext.lastIndexOf(".") != -1) ? ext.substring( ext.lastIndexOf(".") + 1 ) : "";
    }

    //get it to lower case for simplicity sake
    ext = ext.toLowerCase();

    //make sure it has a valid extension
    String[] formats = ImageFileFilter.writerFormatNames();
    // The method returns false when the extension matches no ImageIO writer name, before any
    // conversion or write.
    for ( int i = 0; i < formats.length; i++ ) {
      if ( ext.compareTo(formats[i]) == 0 ) {
        break;
      } else if ( i == formats.length - 1 ) {
        return false;
      }
    }

    //jpeg is written as int rgb with its own writer
    if ( ext.compareTo("jpeg") == 0 || ext.compareTo("jpg") == 0 ) {
      // jpeg and jpg skip the palette reduction below and are always written at quality 0.9.
      return saveJpeg( filename, in, 0.9 );
    }

    // bmp is written as TYPE_INT_RGB, so all alpha is dropped.
    if ( ext.compareTo("bmp") == 0 ) {
      //bmp is written without alpha
      in = toIntRgb(in);
    } else {

      in = toArgb(in);

      //get the width and height of the raster
      int w = in.getWidth();
      int h = in.getHeight();
      //get the row buffer... starting at the top left, continuing to the right then at the next row
      int[] test = ((DataBufferInt) in.getRaster().getDataBuffer()).getData();
      // All fully transparent pixels count as one entry, so colors is the palette size both
      // indexed branches use.
      int colors = countColors(test);

      //Check for at most 256 colors
      //Rebuild to an indexed buffer
      if ( colors <= 256 ) {

        //an indexed palette can't hold partially transparent pixels
        boolean hasPartialAlpha = false;
        for ( int dat : test ) {
          // The alpha byte reads -1 for opaque (255) and 0 for fully transparent; any other value
          // keeps the image as ARGB.
          if ( (byte) (dat >>> 24) != -1 && (byte) (dat >>> 24) !=  0 ) {
            hasPartialAlpha = true;
            break;
          }
        }

        if ( !hasPartialAlpha ) {

          //test for fully transparent pixels
          boolean hasTransparency = false;
          for ( int dat : test ) {
            // With no partial alpha, any pixel that is not opaque is fully transparent.
            if ( (byte) (dat >>> 24) != -1 ) {
              hasTransparency = true;
              break;
            }
          }

          if ( !hasTransparency ) {

            // With no transparency, plates holds exactly colors entries, in the order the pixels
            // first use them.
            int[] plates = uniqueColors(test);
            byte[] r = new byte[plates.length];
            byte[] g = new byte[plates.length];
            byte[] b = new byte[plates.length];
            for ( int q = 0; q < plates.length; q++ ) {
              r[q] = (byte) (plates[q] >> 16);
              g[q] = (byte) (plates[q] >> 8);
              b[q] = (byte) (plates[q]);
            }

            // bitsNeeded sizes the index: 5 colors need 3 bits, 200 need 8.
            IndexColorModel pal = new IndexColorModel(bitsNeeded(colors),colors, r, g, b);
            BufferedImage tmp = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, pal);
            byte[] sdata = new byte[test.length];
            // Every pixel finds a match, because plates was built from these same pixels.
            for( int i = 0; i < test.length; i++ ) {
              int next = test[i] & 0xFFFFFF;
              for( int p = 0; p < plates.length; p++ ) {
                if ( next == plates[p] ) {
                  sdata[i] = (byte) p;
                  break;
                }
              }
            }

            // Write the palette indices unchanged into the byte indexed image's raster.
            tmp.getRaster().setDataElements(0, 0, w, h, sdata);
            in = tmp;

          } else {

            //pick a color that is not in use to stand for the transparent pixels
            int trans = findFreeColor(collectColors(test, -1));
            // Transparent pixels collapse to trans, so plates has one entry per opaque color plus
            // one for trans. moveToFront then puts trans at index 0.
            int[] plates = collectColors(test, trans);
            moveToFront(plates, trans);

            //map the transparent pixels to that color and strip the alpha from the rest
            for ( int i = 0; i < test.length; i++ ) {
              // Alpha is only 0 or 255 here, and the signed shift gives -1 for opaque, so 0 means
              // transparent.
              if ( (test[i] >> 24) == 0 ) {
                test[i] = trans;
              } else {
                test[i] &= 0xFFFFFF;
              }
            }

            // This ends as 0, since trans was moved to the front of plates.
            int transIndex = -1;
            byte[] r = new byte[plates.length];
            byte[] g = new byte[plates.length];
            byte[] b = new byte[plates.length];
            for ( int q = 0; q < plates.length; q++ ) {
              r[q] = (byte) (plates[q] >> 16);
              g[q] = (byte) (plates[q] >> 8);
              b[q] = (byte) (plates[q]);
              if ( plates[q] == trans ) {
                transIndex = q;
              }
            }

            // transIndex marks the trans entry as the transparent palette entry.
            IndexColorModel pal = new IndexColorModel(bitsNeeded(colors),colors, r, g, b, transIndex);
            byte[] sdata = new byte[test.length];
            for( int i = 0; i < test.length; i++ ) {
              int next = test[i];
              for( int p = 0; p < plates.length; p++ ) {
                if ( next == plates[p] ) {
                  sdata[i] = (byte) p;
                  break;
                }
              }
            }

            // Write the palette indices unchanged into a BufferedImage with a byte indexed color model.
            BufferedImage tmp = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, pal);
            tmp.getRaster().setDataElements(0, 0, w, h, sdata);
            in = tmp;
          }
        }
      }
    }



    //now we try to write it
    try {
      // ImageIO.write returns false when no writer accepts the image; any exception is printed and
      // also gives false.
      done = ImageIO.write( in, ext, new File( filename ) );
    } catch (Exception e) {
      e.printStackTrace();
      done = false;
    }

    return done;
  }


  //Special case writing for JPEG
  //You can use this to control the quality of the output if you like
  public static boolean saveJpeg( String filename, BufferedImage image, double quality ) {

    // The quality is clamped to the range 0 to 1 that setCompressionQuality accepts.
    if ( quality < 0 ) {
      quality = 0;
    }
    if ( quality > 1 ) {
      quality = 1;
    }

    boolean done = true;


    // Only IOException is caught; other exceptions reach the caller.
    try {
      Iterator i = ImageIO.getImageWritersByFormatName("jpg");
      ImageWriter jpgWriter = (ImageWriter) i.next();
      ImageOutputStream ios = ImageIO.createImageOutputStream(new File(filename));
      try {
        jpgWriter.setOutput(ios);
        ImageWriteParam param = jpgWriter.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality( (float) quality);
        // toIntRgb drops alpha before writing; no metadata or thumbnails are passed.
        jpgWriter.write(null, new IIOImage(toIntRgb(image), null, null), param);
        jpgWriter.dispose();
      } finally {
        if ( ios != null ) {
          ios.close();
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
      done = false;
    }

    return done;
  }





  /*
    Private helper functions to recover unique color indexes from an ARGB buffere
  */

  //Finds a color value that does not appear in the buffer
  private static int findFreeColor( int[] src ) {
    // The result is the smallest value from 0x010101 up that is not in src; each hit restarts the
    // scan. With {0x010101, 0x010102} the result is 0x010103.
    int result = 0x010101;
    for ( int u = 0; u < src.length; u++ ) {
      if ( result == src[u] ) {
        result++;
        u = -1;
      }
    }
    return result;
  }

  /**
   * Returns RGB values with alpha dropped, in first-seen order, in an array sized by countColors.
   * Slots left unfilled stay 0.
   */
  private static int[] uniqueColors( int[] src ) {

    int result[] = new int[countColors(src)];

    //now add them, dropping the alpha
    int rgb;
    //for each test color
    boolean unique;
    int count = 0;
    for ( int i : src ) {
      unique = true;
      rgb = (i & 0xFFFFFF);
      //check to see if we already have stored it
      for ( int j = 0; j < count; j++ ) {
        if ( rgb == result[j] ) {
          //we can't use it any more
          unique = false;
          break;
        }
      }
      //if not add it
      if ( unique ) {
        result[count++] = rgb;
      }
    }

    return result;
  }

  /**
   * Like uniqueColors, but every fully transparent pixel becomes transparentRgb, so they share one
   * entry as countColors assumes.
   */
  private static int[] collectColors( int[] src, int transparentRgb ) {

    //Count and allocate the cost
    int result[] = new int[countColors(src)];

    //now add them as unique
    int rgb;
    //for each test color
    boolean unique;
    int count = 0;
    for ( int i : src ) {
      unique = true;

      //If found translants then make them match the expected alpha color
      if ( (i >>> 24) == 0 ) {
        rgb = transparentRgb;
      } else {
        rgb = (i & 0xFFFFFF);
      }

      //check to see if we already have stored it
      for ( int j = 0; j < count; j++ ) {
        if ( rgb == result[j] ) {
          //we can't use it any more
          unique = false;
          break;
        }
      }
      //if not add it
      if ( unique ) {
        result[count++] = rgb;
      }
    }

    return result;
  }

  /**
   * Swaps rather than shifts; when v is absent the array is left unchanged.
   */
  private static void moveToFront( int[] src, int v ) {
    for ( int k = 0; k < src.length; k++ ) {
      if ( src[k] == v ) {
        int tmp = src[0];
        src[0] = v;
        src[k] = tmp;
        break;
      }
    }
  }

  //Counts the unique colors of an ARGB buffer
  //All fully transparent pixels count together as one color
  private static int countColors( int[] src ) {

    //Note: we actually need to use 2^24 size scanner to count up to 2^24 unique in one scan
    int rgb;
    //get ready to count them
    int byteIndex, bitIndex, count = 0;
    // The bitset holds 2^24 bits in 2 MiB of bytes. Color 0x00000A uses byteIndex 1, bitIndex 2.
    // Alpha is ignored, so one RGB seen at two alphas counts once.
    boolean hasTransparency = false;

    //create our 2^24 new item flags
    byte[] test = new byte[ (1 << 24) >> 3 ];

    //for each test color
    for ( int i : src ) {

      //fully transparent pixels are only flagged
      if ( (i >>> 24) == 0 ) {
        hasTransparency = true;
      } else {

        //translate from 32-bit to 24-bit color
        rgb = (i & 0xFFFFFF);

        //distill that color into a byte index and which bit of the byte to use
        //note: these are internal color values for scanning and not the final index palate values
        byteIndex = rgb / 8;
        bitIndex = rgb % 8;

        //see if the target bit is in use in the target byte
        if  ( ((test[byteIndex] >> bitIndex) & 1) == 0 ) {
          //we count a new one
          count++;
          //and we mark it must be true to flip the bit to one from zero
          test[byteIndex] = (byte) (test[byteIndex] ^ (1 << bitIndex));
        }
      }

    }

    //If we have transparency then it takes one more palette entry
    if ( hasTransparency ) {
      count++;
    }

    return count;
  }


  //Just gets the bit depth value that you need to create an indexed image
  private static int bitsNeeded( int inColors ) {
      // Returns the smallest p, at least 1, with 2^p >= inColors: 1 or 2 give 1, 3 gives 2, 256
      // gives 8, 257 gives 9.
      int result = 1;

      for ( int p = 0; p < 31; p++  ) {
        result <<= 1;
        if ( inColors <= result ) {
          return p+1;
        }
      }
      //more colors than 31 bits can index
      return 32;
  }








  //These two functions turn any image in to regular ARGB or INT_RGB

  //This method should never be called publicly
  //It should be called explicitly as necessary in order to write an image to disk
  private static BufferedImage toArgb( BufferedImage original ) {
    // An image that is already ARGB is returned as the same object, not a copy.
    if ( original.getType() == BufferedImage.TYPE_INT_ARGB ) {
      return original;
    }

    //special case for greyscale images
    if ( original.getType() == BufferedImage.TYPE_BYTE_GRAY ) {

      //Try to convert it ourselves because we know we can and know how
      //We need to make the new are basicaly just a single component of the index value
      Raster input = original.getData();

      //get the buffer size
      int h = input.getHeight();
      int w = input.getWidth();
      int buf_size = w * h;

      //get ready to read the pixels
      int[] out_px = new int[4];


      //make a new grey color map
      byte[] r = new byte[256], g = new byte[256], b = new byte[256];
      for( int i = 0; i < 256; i++ ) {
         r[i] = g[i] = b[i] = (byte) i;
      }
      // A 256-entry palette where index i is grey level i, so each grey sample maps straight to an
      // index.
      IndexColorModel model = new IndexColorModel( bitsNeeded(256),256,r,g,b);
      byte[] indexValues = new byte[buf_size];
      int i = 0;

      //for each y
      for (int y = 0; y < h; y++) {

        //each x
        for (int x = 0; x < w; x++, i++) {

          //get the value
          input.getPixel(x, y, out_px);
          // The single grey sample, 0 to 255, is stored as a signed byte, which the indexed model
          // reads back unsigned.
          indexValues[i] = (byte) out_px[0];

        }

      }

      // Draw the colormapped data into a BufferedImage with a byte indexed color model.
      Image img = Toolkit.getDefaultToolkit().createImage
        ( new MemoryImageSource
           (w, h,
            model,
            indexValues, 0, w)
          );

      original = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, model);
      Graphics g2 = original.createGraphics();
      g2.drawImage(img, 0, 0, null);
      g2.dispose();

    }



    // ColorConvertOp with no hints renders into a new TYPE_INT_ARGB image of the same size.
    return new ColorConvertOp(null).filter(original, new BufferedImage(original.getWidth(),original.getHeight(), BufferedImage.TYPE_INT_ARGB));
  }

  //This method should never be called publicly
  //It should be called explicitly as necessary in order to write an image to disk
  private static BufferedImage toIntRgb( BufferedImage original ) {

    // Everything passes through ARGB first, then to TYPE_INT_RGB, where alpha is dropped.
    original = toArgb(original);
    return new ColorConvertOp(null).filter(original, new BufferedImage(original.getWidth(),original.getHeight(), BufferedImage.TYPE_INT_RGB));
  }


}
