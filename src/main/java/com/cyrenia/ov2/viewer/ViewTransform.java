package com.cyrenia.ov2.viewer;

import com.cyrenia.util.SortMathUtil;
import com.cyrenia.imaging2.BmpDecoder;
import com.cyrenia.utility.DebugTrace;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

/**
 * Maps page coordinates to view coordinates through pan, rotation, zoom and flip. The matrix and
 * its inverse are cached until a setter sets _dirty.
 */
public final class ViewTransform
{
	private double _tx;
	private double _ty;
	double _wi;
	double _ht;
	private double _zm;
	private double _rot;
	private double _fa;
	private double _fz;
	private double _vwi;
	private double _vht;
	private double _px;
	private double _py;
	private boolean _dirty = true;
	private AffineTransform _at=null;
	private AffineTransform _at_inv=null;

	public ViewTransform()
	{
		_zm = 1.0;
		_rot = 0.0;
		_fa = 0;
		_fz = 1;
	}

	public final AffineTransform getTransform()
	{
		if (!_dirty) return _at;
		// Zoom is clamped to at least 1e-6 so the scale never reaches zero.
		final double z = _zm <= 1e-6 ? 1e-6 : _zm;
		final AffineTransform at = new AffineTransform();
		// Applied to a page point right to left: move the target point to the origin, mirror along
		// the flip axis, zoom, rotate, then move to the panel centre plus the pan offset.
		at.setToTranslation(_vwi * 0.5, _vht * 0.5);
		at.translate(_px, _py);
		at.rotate(getRotation());
		// Rotating in, scaling x by _fz and rotating back applies the flip along the axis at angle
		// _fa rather than along page x.
		if (_fa != 0) at.rotate(_fa);
		at.scale(z * _fz, z);
		if (_fa != 0) at.rotate(-_fa);
		at.translate(-_tx, -_ty);
		_at = at;
		try
		{
			_at_inv = at.createInverse();
		}
		catch (NoninvertibleTransformException e)
		{
			DebugTrace.print("レイヤーマトリックス『逆行列の生成ミス");
			DebugTrace.print("レイヤーマトリックス『size " + _vwi + ", " + _vht);
			DebugTrace.print("レイヤーマトリックス『position " + _px + ", " + _py);
			DebugTrace.print("レイヤーマトリックス『rotation " + _rot + ", rate " + z);
			DebugTrace.print("レイヤーマトリックス『target " + _tx + ", " + _ty);
			// If inversion fails, both the cached matrix and its inverse become identity so
			// callers still get usable transforms.
			_at_inv = new AffineTransform();
			at.setToIdentity();
			e.printStackTrace();
		}
		_dirty = false;
		return at;
	}

	/// <summary>
	/// Transform from view coordinates to page coordinates.
	/// </summary>
	public final Point2D viewToPage(double x, double y)
	{
		final Point2D result = new Point2D.Double();
		// Called only to rebuild _at_inv when dirty.
		getTransform();
		_at_inv.transform(new Point2D.Double(x, y), result);
		return result;
	}

	/// <summary>
	/// Rounds the value to an integer when it lies within 0.001 of one.
	/// </summary>
	private static final double snapToInteger(double x)
	{
		double ax = x;
		if(x < 0)ax = -x;
		double frac = ax-(int)ax;
		// Example: x = -2.9996 gives ax = 2.9996 and frac 0.9996, which becomes -0.0004; that is
		// within 0.001, so it returns -3.
		if(frac > .5) frac--;
		if(SortMathUtil.abs(frac) <= .001)return SortMathUtil.roundToInt(x);
		return x;
	}

	/// <summary>
	/// True when the zoom is 100% and the rotation is a multiple of 90 degrees.
	/// </summary>
	public final boolean isIdentity()
	{
		// Angle times 2/π counts quarter turns; π/2 gives 1.0.
		return
		SortMathUtil.abs(_zm-1) <= 1e-3 &&
		SortMathUtil.distanceToNearestInt(BmpDecoder.normalizeAngle(_rot) * 0.3183098861837907 * 2) <= 1e-3;
	}

	/// <summary>
	/// Sets the zoom factor to 2^zoom.
	/// </summary>
	public final void setZoomExponent(double zoom)
	{
		final double z = snapToInteger(Math.pow(2.0, zoom));
		// Ignores a result of 0, which pow returns when the exponent is very negative, so the zoom
		// never becomes zero.
		if(_zm != z && z!=0.0)
		{
			_zm = z;
			_dirty = true;
		}
	}


	/// <summary>
	/// Gets the rotation angle in radians, snapped to a multiple of 5 degrees when close to one.
	/// </summary>
	public final double getRotation()
	{
		// Angle times 36/π counts 5-degree steps; after snapping, multiplying by π/36 converts
		// back to radians. Example: 0.0872 rad gives 0.9993, snapped to 1, so exactly 5 degrees.
		return snapToInteger(BmpDecoder.normalizeAngle(_rot) * 0.3183098861837907 * 36) * 0.02777777777777778 * Math.PI;
	}

	/// <summary>
	/// Rotates the view by the given angle in radians.
	/// </summary>
	public final void rotateBy(double rad)
	{
		_rot += rad;
		_dirty = true;
	}
	
	/// <summary>
	/// Sets the size of the view panel in screen coordinates.
	/// </summary>
	public final boolean setViewSize(double wi, double ht)
	{
		if (_vwi == wi && _vht == ht) return false;
		_vwi = wi;
		_vht = ht;
		_dirty = true;
		return true;
	}

	/// <summary>
	/// Gets the width of the view panel in screen coordinates.
	/// </summary>
	public final double getViewWidth() { return _vwi; }

	/// <summary>
	/// Gets the height of the view panel in screen coordinates.
	/// </summary>
	public final double getViewHeight() { return _vht; }

	/// <summary>
	/// Keep the specified point (in screen coordinates) under the same
	/// screen point as the view moves.
	/// </summary>
	public final void keepPointUnderCursor(double mx, double my)
	{
		final Point2D p0 = new Point2D.Double(_tx, _ty),
		p1 = viewToPage(mx, my);
		if (p0.getX() != p1.getX() || p0.getY() != p1.getY())
		{
			// The page point under the cursor becomes the new zoom and rotation centre.
			final Point2D p2 = viewToPage(mx, my);
			_tx = p2.getX();
			_ty = p2.getY();
			_dirty = true;

			// Pans by the screen gap between where the old target and the cursor's page point now
			// land, so the cursor point stays put.
			final AffineTransform at = getTransform();
			final Point2D p3 = new Point2D.Double(), p4 = new Point2D.Double();
			at.transform(p0, p3);
			at.transform(p1, p4);
			panBy(p4.getX() - p3.getX(), p4.getY() - p3.getY());
		}
	}

	/// <summary>
	/// Moves the view by (x,y) in screen coordinates.
	/// </summary>
	public final void panBy(double x, double y)
	{
		_px += x;
		_py += y;
		_dirty = true;
	}

	/// <summary>
	/// Sets the size of the page at Zoom = 100%, in page coordinates.
	/// </summary>
	public final void setPageSize(double wi, double ht)
	{
		if (_wi == wi && _ht == ht) return;
		_wi = wi;
		_ht = ht;
		// A new page size always re-centres the target on the middle of the page.
		_tx = wi * 0.5;
		_ty = ht * 0.5;
		_dirty = true;
	}

	private static final double log2(double x){return Math.log(x)/Math.log(2.);}
	
	/// <summary>
	/// The logarithm of the current zoom factor.
	/// </summary>
	public final double getZoomExponent() { return log2(_zm); }

	/// <summary>
	/// The current zoom factor (eg. 2.0 for 200%)
	/// </summary>
	public final double getZoom() { return _zm; }

	/// <summary>
	/// Calculates the log base 2 of the zoom factor required to
	/// show the full page.
	/// </summary>
	public final double computeFitZoomExponent()
	{
		// Panel size is clamped to at least 1 so the ratios below stay finite.
		final double
		rw = SortMathUtil.maxDouble(1, _vwi),
		rh = SortMathUtil.maxDouble(1, _vht);

		double a = _rot;
		if (_fz != 1.0)
		{
			if (_fz < 0.0)
			{
				a += _fa * 2.0;
			}
		}
		final double ca = Math.cos(a), sa = Math.sin(a);
		final double
		rx = SortMathUtil.abs(ca * _wi) + SortMathUtil.abs(sa * _ht),
		ry = SortMathUtil.abs(sa * _wi) + SortMathUtil.abs(ca * _ht);
		// Starts at 1000 times the rotated page size, then shrinks it to the panel width and then
		// the height. Example: an 800x600 page in a 400x400 panel gives 400x300 and log2(400/800)
		// = -1.
		double
		sx = rx * 1000,
		sy = ry * 1000;
		if (sx > rw)
		{
			sy *= rw / sx;
			sx = rw;
		}
		if (sy > rh)
		{
			sx *= rh / sy;
		}
		return log2(sx / rx);
	}

	/// <summary>
	/// Gets the minimum width and height necessary to display the entire
	/// page at the given Zoom and Rotation.
	/// </summary>
	public final Dimension getViewDimension()
	{
		final double ca = Math.cos(_rot), sa=Math.sin(_rot);

		return new Dimension(
			(int)((Math.abs(ca * _wi) + Math.abs(sa * _ht)) * _zm),
			(int)((Math.abs(sa * _wi) + Math.abs(ca * _ht)) * _zm) );
	}

	/// <summary>
	/// Clears the flip angle; when flipped, the flip angle is folded into the rotation.
	/// </summary>
	public final void toggleFlip()
	{
		if (_fz > 0.0)
		{
			_fa = 0;
			_fz = 1.0;
		}
		else
		{
			// A mirror along an axis at angle a equals a rotation by 2a followed by a mirror along
			// x, so the flip angle can be dropped once it is folded into _rot.
			_rot += _fa * 2.0;
			_fa = 0;
			_fz = -1.0;
		}
		_dirty = true;
	}
	
	public final void setFlipAngle(double value, boolean fixAngle)
	{
		_fa = value;
		_dirty = true;
		// Unless fixAngle is set, subtracts the 2·value rotation that a mirror along the new axis
		// adds.
		if(!fixAngle)_rot -= _fa * 2.0;
	}

	/// <summary>
	/// 1 or -1 depending on whether the view is flipped horizontally (in page coords) or not.
	/// </summary>
	public final double getFlipScale() { return _fz; }

	public final void setFlipScale(double scale)
	{
		_fz  = scale;
		_dirty = true;
	}
}
