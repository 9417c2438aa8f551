package com.cyrenia.imaging;

import java.awt.FileDialog;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileFilter;

import com.cyrenia.lang.ExtensionFileFilter;

/**
 * Accepts image files by name only (zip entries come as files that do not exist). Mode LOAD of
 * FileDialog accepts what ImageDecoder reads, mode SAVE what ImageIO writes.
 */
public final class ExtensionFilter extends FileFilter implements FilenameFilter {
    /** The extensions of the formats ImageDecoder reads. */
    private static final String[] READABLE = { "bmp", "gif", "jpg", "jpeg", "png", "tga" };

    private final String[] extensions;

    public ExtensionFilter(int mode) {
        extensions = mode == FileDialog.SAVE ? getFormats() : READABLE;
    }

    /**
     * ImageIO's writer format names, lower case, without duplicates, sorted.
     */
    public static String[] getFormats() {
        Set<String> names = new LinkedHashSet<String>();
        for (String name : ImageIO.getWriterFormatNames()) {
            names.add(name.toLowerCase());
        }
        String[] formats = names.toArray(new String[0]);
        Arrays.sort(formats);
        return formats;
    }

    /**
     * A wildcard list such as "*.bmp;*.gif", for FileDialog.setFile before a LOAD dialog.
     */
    public static String defaultFileName() {
        return wildcards(READABLE);
    }

    public static String getDefaultDirectory() {
        return defaultFileName();
    }

    /**
     * False when the name's extension is not one of the mode's formats.
     */
    public static boolean checkWritable(String fileName, int mode) {
        return new ExtensionFilter(mode).accept(null, fileName);
    }

    @Override
    public boolean accept(File file) {
        return file.isDirectory() || accept(file.getParentFile(), file.getName());
    }

    @Override
    public boolean accept(File dir, String name) {
        String lower = name.toLowerCase();
        for (String extension : extensions) {
            if (lower.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return "Images (" + wildcards(extensions) + ")";
    }

    private static String wildcards(String[] extensions) {
        StringBuilder sb = new StringBuilder();
        for (String extension : extensions) {
            sb.append(sb.length() == 0 ? "*." : ";*.").append(extension);
        }
        return sb.toString();
    }

    /**
     * One filter per extension, in the order of getExtensions().
     */
    public ExtensionFileFilter[] getFileFilters() {
        ExtensionFileFilter[] filters = new ExtensionFileFilter[extensions.length];
        for (int i = 0; i < extensions.length; i++) {
            filters[i] = new ExtensionFileFilter(extensions[i].toUpperCase() + " (*." + extensions[i] + ")", extensions[i]);
        }
        return filters;
    }

    public String[] getExtensions() {
        return extensions.clone();
    }
}
