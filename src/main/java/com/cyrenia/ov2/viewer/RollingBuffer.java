package com.cyrenia.ov2.viewer;

/**
 * Fixed-capacity ring of samples; once full, each add overwrites the slot written longest ago.
 */
final class RollingBuffer
{
	private double[] _samples;
	private int _size, _pos;
	private boolean _filled = false;

	public RollingBuffer(LayerController page, int capacity)
	{
		_size = capacity;
		_samples = new double[capacity];
		_pos = 0;
	}

	/// <summary>
	/// Puts one item, wrapping around to the start once the buffer is full.
	/// </summary>
	public final void add(double sample)
	{
		_samples[_pos] = sample;
		_pos++;
		// _pos is always the next slot to write; reaching capacity marks the buffer filled and
		// wraps back to slot 0.
		if (_pos == _size)
		{
			_filled = true;
			_pos = 0;
		}
	}

	public final boolean isFilled()
	{
		return _filled;
	}

	public final double getNext()
	{
		return _samples[_pos];
	}

	public final double average()
	{
		double accum = 0;
		for (int ii = 0; ii < _size; ++ii)
		{
			accum += _samples[ii];
		}
		// Divides by the full capacity even before the buffer has filled, so slots not yet written
		// count as 0.
		return accum / _size;
	}

	/// <summary>
	/// Puts 1 for true and 0 for false.
	/// </summary>
	public final void add(boolean state)
	{
		add(state ? 1 : 0);
	}

	/// <summary>
	/// Returns true when every item in the buffer is non-zero.
	/// </summary>
	public final boolean allNonZero()
	{
		for (int ii = 0; ii < _size; ++ii)
		{
			if (_samples[ii] == 0) return false;
		}
		return true;
	}
}
