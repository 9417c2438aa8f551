package com.cyrenia.ov2.viewer;

/// <summary>
/// Type of page transition.
/// </summary>
public enum TransitionType
{
	/// <summary>
	/// Move in the new page from the right.
	/// </summary>
	NextOpen,
	/// <summary>
	/// Remove the old page to the left.
	/// </summary>
	NextClose,
	/// <summary>
	/// Move in the new page from the left.
	/// </summary>
	PreviousOpen,
	/// <summary>
	/// Remove the old page to the right.
	/// </summary>
	PreviousClose,
	/// <summary>
	/// Moves the page back to the center.
	/// </summary>
	ComeBack,
	/// <summary>
	/// Enlarge the new page from the center.
	/// </summary>
	Open, 
	/// <summary>
	/// Reduce the old page to the center.
	/// </summary>
	Close, 
	/// <summary>
	/// Fade in the new page without zooming.
	/// </summary>
	FastOpen,
	/// <summary>
	/// No transition.
	/// </summary>
	Null
};
