/*
 * Declares a single no-argument refresh callback for implementing classes.
 */
package com.cyrenia.ov2.viewer;

public interface Refreshable { void refresh();}
