/*
 * Wraps one BufferedImage as clipboard or drag-and-drop data that offers only the standard image
 * flavor.
 */
package com.cyrenia.utility;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;

public final class ImageTransferable implements Transferable
{
    private BufferedImage image;
    private DataFlavor[] flavors;

    public ImageTransferable(BufferedImage image)
    {
        this.image = image;
        this.flavors = new DataFlavor[] { DataFlavor.imageFlavor };
    }

    // interface Transferable
    @Override
    public final synchronized DataFlavor[] getTransferDataFlavors()
    {
        // Returns the internal array itself, so a caller that changes it changes what this object
        // offers.
        return flavors;
    }

    @Override
    public final boolean isDataFlavorSupported(DataFlavor flavor)
    {
        // Only the single entry of flavors is checked, so any other flavor is reported
        // unsupported.
        return flavors[0].equals(flavor);
    }

    @Override
    public final synchronized Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
    {
        if(flavors[0].equals(flavor))
            return image;

        // Any flavor other than the image flavor is rejected with the exception the Transferable
        // contract specifies.
        throw new UnsupportedFlavorException(flavor);
    }
}
