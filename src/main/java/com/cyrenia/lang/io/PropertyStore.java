package com.cyrenia.lang.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Properties;

public final class PropertyStore {
	private boolean xml;
	private String comment;
	
	private byte[] data;
	private Properties properties;

	private PropertyStore(byte[] data, boolean xml, String comment) {
		this.data = data;
		this.xml = xml;
		this.comment = comment;
	}
	
	/**
	 * <p> Creates a PropertyStore from an array of bytes. The data is always treated as XML.
	 * @param data - Data to store in the PropertyStore, formatted as XML
	 * @param xml - Ignored; the PropertyStore always uses XML
	**/
	public PropertyStore(byte[] data, boolean xml) {
		// The xml flag is ignored: the store always reads and writes XML, with "set" as the saved
		// comment.
		this(data, true, "set");
	}
	
/**
 * <p> Retrieves a property with the given key.
 * Loads the PropertyStore from its data on each call.
 * @param key - Name of the property to retrieve
 * @return Property with the given key, or null if not found or loading failed
**/
	public final String getProperty(String key) {
		// The data is reparsed on every call. The value therefore reflects the last save, at the
		// cost of a full parse per lookup.
		if (!load()) return null;							// if failed to load the PropertyStore, return null
		String value = null;								// variable to hold the new property
		try {
			value = properties.getProperty(key);			// get the value in the PropertyStore with the desired key
		} catch (Exception e) {
			return null;
		}
		return value;
	}
	
	/**
	 * <p> Sets a property in the PropertyStore and stores the result back into its data
	 * @param key - Key to set the property to
	 * @param value - Value of the property you want to add to the PropertyStore
	**/
	public final void setProperty(String key, String value) {
		if (this.properties == null) load();
		// Properties rejects a null key or value with a NullPointerException.
		properties.setProperty(key, value);
		save();
	}
	
	private boolean save() {
		ByteArrayOutputStream bs = new ByteArrayOutputStream();		// byte array to store the binary data
		DataOutputStream ds = new DataOutputStream(bs);		// data stream to use
		try {
			if (xml)
				properties.storeToXML(ds, comment, "UTF-8");
			else
				properties.store(ds, comment);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Data is replaced only after a successful write; on failure the previous bytes are kept.
		data = bs.toByteArray();							// copy the bytes from the binary stream into the buffer
		return true;
	}

	private boolean load() {
		ByteArrayInputStream bs = new ByteArrayInputStream(data);		// fill a binary input stream with the old bytes
		try {
			// A fresh Properties object on each load ensures that keys absent from the data never
			// linger.
			properties = new Properties();
			if (xml)
				properties.loadFromXML(bs);
			else
				properties.load(bs);						// fill property store with bytes from binary stream
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public final byte[] getData() {
		// Returns the internal array itself, so changes made by the caller alter the stored data.
		return data;
	}

}
