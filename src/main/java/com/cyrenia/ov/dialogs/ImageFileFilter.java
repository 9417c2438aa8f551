package com.cyrenia.ov.dialogs;

import java.io.File;
import java.io.FilenameFilter;

import javax.imageio.ImageIO;

/**
* This class is a filter that will work on a FileDialog window to display only image files.<BR>
*
* @see ImageTools
*/
public final class ImageFileFilter implements FilenameFilter {

  /**
  * Default constructor
  */
  public ImageFileFilter() {
    super();
  }

  /**
  * Implementation of FilenameFilter
  * This keeps out any filenames that do not end with an know image file extension as registered with the Java API readers
  */
  public final boolean accept( File dir, String name ) {

    // Builds a lowercase, duplicate-free list of reader format names on every call.
    String[] imsels = null;
    boolean mode_case_load = true;
    if ( mode_case_load ) {
      //This is going to be a cleaned up reader list
      String[] s = ImageIO.getReaderFormatNames();

      //copy it to the output format so we can make a clean listing
      String retain[] = new String[s.length];
      int eptr = 0;
      boolean wasDup;

      for ( int i = 0; i < s.length; i++ ) {

        //see if the entry already got recorded
        wasDup = false;
        for ( int j = 0; j < eptr; j++ ) {
          if ( s[i].toLowerCase().compareTo(retain[j]) == 0 ) {
            wasDup = true;
            break;
          }
        }

        //if it wasn't recorded, then it is a new entry
        if ( !wasDup ) {
          //add it
          retain[eptr] = s[i].toLowerCase();
          eptr++;
        }

      }

      //Now we can store it
      imsels = new String[eptr];
      for ( int i = 0; i < eptr; i++ ) {
        imsels[i] = retain[i];
      }
    } else {
      imsels = writerFormatNames();
    }

    //iterate through the extension possibilities
    for ( int i = 0; i < imsels.length; i++ ) {
      // The match ignores case and dir: "photo.JPG" is accepted, and so is a bare ".png".
      if ( name.toLowerCase().endsWith("." + imsels[i]) ) {
        return true;
      }
    }

    //Otherwise what are you doing here??
    return false;
  }

  /**
   * Lowercased writer format names with duplicates removed, in first-seen order. saveImage checks
   * extensions against this list.
   */
  static String[] writerFormatNames() {
      //Cleaned up writer list
      String[] s = ImageIO.getWriterFormatNames();

      //copy it to the output format so we can make a clean listing
      String retain[] = new String[s.length];
      int eptr = 0;
      boolean wasDup;

      for ( int i = 0; i < s.length; i++ ) {

        //see if the entry already got recorded
        wasDup = false;
        for ( int j = 0; j < eptr; j++ ) {
          if ( s[i].toLowerCase().compareTo(retain[j]) == 0 ) {
            wasDup = true;
            break;
          }
        }

        //if it wasn't recorded, then it is a new entry
        if ( !wasDup ) {
          //add it
          retain[eptr] = s[i].toLowerCase();
          eptr++;
        }
      }

      //Now we can store it
      String[] imsels = new String[eptr];
      for ( int i = 0; i < eptr; i++ ) {
        imsels[i] = retain[i];
      }
    return imsels;
  }

}
