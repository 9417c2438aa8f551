/*
 * Keeps a list of language files, loads the chosen one and answers text lookups from it. Names
 * from addName come first and paths from scanDirectory follow; getNames, selectByName and
 * selectIndex all number entries in that combined order. A successful select reads the file
 * through ResourceLoader into an XML PropertyStore and records its position in index, and getText
 * reads from that store.
 */
package com.cyrenia.lang;

import com.cyrenia.lang.io.PropertyStore;
import com.cyrenia.lang.io.ResourceLoader;

import java.io.File;

public final class LanguageManager {
	
	/**
	 * Folder read by scanDirectory; the default is the working directory.
	 */
	private String directory = ".";
	
	private String[] addedNames;
	private String[] fileNames;
	/**
	 * Position of the selected entry in the combined list, -1 until a select succeeds.
	 */
	private int index;

	private PropertyStore store;
	
	public LanguageManager() {
		index = -1;
		addedNames = new String[0];
		fileNames = new String[0];
		store = null;
	}
	
	public final void setDirectory(String directory) {
		this.directory = directory;
	}
	
	/**
	 * Replaces the scanned list on each call; index and store are left as they were, so after a
	 * rescan index may point at a different name.
	 */
	public final void scanDirectory() {
		File dir = new File(directory);
		// A missing or unreadable directory yields no scanned files. Directories whose
		// names end in ".lang" also pass this filter.
		File[] arr = dir.listFiles(new ExtensionFileFilter("Language(*.lang)","lang"));
		if (arr == null) arr = new File[0];
		fileNames = new String[arr.length];
		for (int i = 0; i < arr.length; i++)
			fileNames[i] = arr[i].getPath();
	}
	
	/**
	 * Grows the added list by one per call; duplicate names are kept, and selectByName stops at
	 * the first.
	 */
	public final void addName(String name) {
		String[] oldArr = new String[addedNames.length];
		for (int i = 0; i < addedNames.length; i++)
			oldArr[i] = addedNames[i];
		addedNames = new String[addedNames.length + 1];
		for (int i = 0; i < oldArr.length; i++)
			addedNames[i] = oldArr[i];
		addedNames[oldArr.length] = name;
	}
	
	public final String[] getNames() {
		String[] ret = new String[addedNames.length + fileNames.length];
		for (int i = 0; i < addedNames.length; i++)
			ret[i] = stripExtension(addedNames[i]);
		for (int i = 0; i < fileNames.length; i++)
			ret[i + addedNames.length] = stripExtension(fileNames[i]);
		return ret;
	}
	
	/**
	 * Keeps the file name up to its first period, so "lang/fr.xml.lang" gives "fr".
	 */
	private static String stripExtension(String name) {
		return new File(name).getName().split("\\.") [0];
	}
	
	private static boolean sameName(String name1, String name2) {
		return stripExtension(name1).toLowerCase().equals( stripExtension(name2).toLowerCase() );
	}
	
	/**
	 * Compares base names ignoring case, added names first; if that match cannot be read, the
	 * scanned files are tried.
	 */
	public final boolean selectByName(String name) {
		byte[] bytes = null;
		// the index runs on through both lists, matching the order of getNames()
		int iterator = 0;
		for (int i = 0; i < addedNames.length; i++, iterator++)
			if (sameName(addedNames[i], name)) {
				bytes = ResourceLoader.readBytes(addedNames[i]);
				if (bytes != null) store = new PropertyStore(bytes, true);
				index = iterator;
				break;
			}
		if (bytes != null)
			return true;
		iterator = addedNames.length;
		for (int i = 0; i < fileNames.length; i++, iterator++)
			if (sameName(fileNames[i], name)) {
				bytes = ResourceLoader.readBytes(fileNames[i]);
				if (bytes != null) store = new PropertyStore(bytes, true);
				index = iterator;
				break;
			}
		if (bytes != null)
			return true;
		return false;
	}
	
	public final boolean selectIndex(int index) {
		byte[] bytes = null;
		// With two added names and three scanned files, indices 0 to 4 are valid and 3 reads
		// fileNames[1].
		if (index < 0 || index >= addedNames.length+fileNames.length) return false;
		if (index < addedNames.length) {			 
			bytes = ResourceLoader.readBytes(addedNames[index]);
		} else {
			bytes = ResourceLoader.readBytes(fileNames[index - addedNames.length]);
		}
		if (bytes == null)
			return false;
		store = new PropertyStore(bytes, true);
		this.index = index;
		return true;
	}
	
	public final int getIndex() {
		return index;
	}
	
	/**
	 * Needs a prior select; at index -1 the array access throws.
	 */
	public final String getCurrentName() {
		return getNames()[index];
	}
	
	/**
	 * Returns "error 1" when nothing is loaded and "error 2" when the key is absent or the data
	 * does not parse as XML.
	 */
	public final String getText(String key) {
		if (store == null) return "error 1";
		String ret = null;
		if ((ret = store.getProperty(key)) == null) return "error 2";
		return ret;
	}
}
