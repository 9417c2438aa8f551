package com.cyrenia.lang;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

public final class ExtensionFileFilter extends FileFilter implements FilenameFilter {

	private String description;
	private String[] extensions;
	
	/**
	 * <p> Creates a new FileFilter. Bound methods will match only this extension.
	 * @param description - Text which will be shown by the file chooser for this filter
	 * @param extension - Extension to match. The period is automatically added
	**/
	public ExtensionFileFilter(String description, String extension) {
		this.description = description;
		extensions = new String[]{extension};
	}
	
	/** <p> Implementation of FileFilter.accept()
	@see javax.swing.filechooser.FileFilter#accept(File)
	**/
	@Override
	public final boolean accept(File f) {
		// Directories are always accepted so a file chooser can still navigate into them.
		if (f.isDirectory()) return true;
		return matchesExtension(f.getPath());
	}
	
	/** <p> Returns this filter's description. Use it in file choosers
	**/
	@Override
	public final String getDescription() {
		return description;
	}

	@Override
	public final boolean accept(File dir, String name) {
		return matchesExtension(name);
	}
	
	private boolean matchesExtension(String fileName) {
		boolean ret = false;
		String[] arr = extensions;
		for (int i = 0; i < arr.length; i++) {		// for each extension
			// Only the file name is lowercased, so the extension must be given in lowercase:
			// "lang" matches "en.LANG", but "LANG" matches nothing.
			if (fileName.toLowerCase().endsWith("." + arr[i])) {
				ret = true;
				break;
			}
		}
		return ret;
	}

}
