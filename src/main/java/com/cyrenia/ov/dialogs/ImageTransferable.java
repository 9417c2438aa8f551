package com.cyrenia.ov.dialogs;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;

/**
* This class provides a transferable instance for use in a drag-and-drop or cut-and-paste operation. 
* Images can be exchanged with native apps or virtual machines using this method.<br>
* For documentation on drag-and-drop and cut-and-paste services for your application
* consult the rich feature set listed under the Java API package java.awt.dnd and java.awt.datatransfer<br>
*
* @see ImageTools
*/
public final class ImageTransferable implements Transferable {

  /**
   * Holds the caller's image, not a copy; getTransferData hands out this same object.
   */
  private BufferedImage image;
  private DataFlavor[] flavors;

  public ImageTransferable( BufferedImage image ) {
    this.image = image;
    // imageFlavor is the only flavor offered, so every check compares against flavors[0].
    flavors = new DataFlavor[] { DataFlavor.imageFlavor };
  }



  /**
  * Returns an array of the data flavors that this transferable supports.
  */
  public synchronized final DataFlavor[] getTransferDataFlavors() {
    return flavors;
  }

  /**
  * Returns true if the specified flavor is supported by this transferable.
  */
  public final boolean isDataFlavorSupported( DataFlavor flavor ) {
    return flavors[0].equals(flavor);
  }


  /** 
  * Returns the transferable's data in the requested flavor, if possible.
  */
  public synchronized final Object getTransferData( DataFlavor flavor ) throws UnsupportedFlavorException {
    // Any flavor but imageFlavor is refused with UnsupportedFlavorException.
    if( !flavors[0].equals( flavor ) ) {
      throw new UnsupportedFlavorException( flavor );
    }
    return image;
  }

}
