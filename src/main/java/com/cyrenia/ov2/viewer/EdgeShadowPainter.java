/*
 * Paints a soft shadow band around the page by drawing two small gradient images, scaled and
 * rotated: one corner image at each of the four corners and one side strip along each of the four
 * edges. Both images are built lazily on the first paint call and reused after that. The band
 * width comes from the view's zoom, and the page size comes from the page's view transform.
 */
package com.cyrenia.ov2.viewer;

import com.cyrenia.util.SortMathUtil;
import com.cyrenia.imaging.IconImage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

/// <summary>
/// EdgeShadowPainter paints a soft-edge shadow around the page area.
/// </summary>
public final class EdgeShadowPainter
{
	private int _size = 0;
	private boolean _built = false;
	private IconImage _corner=null, _side=null;

	private void buildShadowImages()
	{
		// Images are built only once, so every later call reuses the same two bitmaps.
		if (_built) return;
		
		final int steps = 5;

		// Build gradients
		final int[] gradient = new int[steps];
		for (int ii = 0; ii < steps; ++ii)
		{
			// Each entry holds an alpha value in the top byte, following a half-cosine ramp from 0
			// to 50 across the five steps; index 2 gives (1 - cos(pi/2))/2*50 = 25.
			gradient[ii] = (int) Math.round((1.0 - Math.cos((double) ii / (steps - 1) * Math.PI)) / 2.0 * 50) << 24;
		}
				 
		_corner = new IconImage();
		_corner.create(steps, steps);
		final Graphics2D g = (Graphics2D) _corner.getGraphics();
		g.setRenderingHint(
			RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);
		for (int ii = 0; ii < gradient.length; ++ii)
		{
			// The value is shifted down into the red byte and drawn as an opaque colour. Each
			// later, smaller oval overdraws the centre with a higher value.
			g.setColor(new Color(gradient[ii]>>>8));
			g.fillOval(ii,ii, (steps-ii)*2, (steps-ii)*2);
		}
		
		// Move the drawn colour channel into the alpha channel
		int[]arr = _corner.getPixels();
		for(int ii=arr.length-1; ii>=0; --ii)
			arr[ii] = (arr[ii]) << 8;

		_side = new IconImage();
		_side.create(steps,steps);
		arr = _side.getPixels();
		// Every row repeats the gradient, so the side strip fades across its width and stays
		// constant along its length.
		for (int jj = 0, i2=0; jj < steps; ++jj)
		{
			for (int ii = 0; ii < steps; ++ii)
			{
				arr[i2++] = gradient[ii];
			}
		}

		_built = true;
	}

	/// <summary>
	/// Paints the shadow around the edges of the page.
	/// </summary>
	public final void paintShadow(Graphics2D g, Component component, Layer page)
	{
		final AffineTransform at = new AffineTransform();
		g.setRenderingHint(
			RenderingHints.KEY_INTERPOLATION,
			RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		buildShadowImages();
		ViewTransform view = page.getView();
		double extent = 15 / view.getZoom();
		// At zoom 0.5 or above the band is 15 units wide; at zoom 0.25, extent is 60 and size is
		// 60*0.5 = 30.
		double size = extent * SortMathUtil.maxDouble(view.getZoom(),0.5);
		// Scales the five-pixel images so they span the full band width.
		double step = size / 5;
		double pageWidth = view._wi, pageHeight = view._ht;

		at.setToIdentity();
		at.translate(-size, -size);
		at.scale(step,step);
		g.drawImage(_corner.getImage(), at, component);

		at.setToIdentity();
		at.translate(pageWidth + size, -size);
		at.scale(step,step);
		// rotate(0,1) turns the image by 90 degrees; the later (-1,0) and (0,-1) calls turn it by
		// 180 and 270 degrees.
		at.rotate(0,1);
		g.drawImage(_corner.getImage(), at, component);

		at.setToIdentity();
		at.translate(pageWidth+size, pageHeight+size);
		at.scale(step,step);
		at.rotate(-1,0);
		g.drawImage(_corner.getImage(), at, component);

		at.setToIdentity();
		at.translate(-size, pageHeight + size);
		at.scale(step,step);
		at.rotate(0, -1);
		g.drawImage(_corner.getImage(), at, component);

		at.setToIdentity();
		at.translate(-size,0);
		// Stretches the five rows of the strip to cover the whole page height; the top and bottom
		// strips use the page width instead.
		at.scale(step, pageHeight/5);
		g.drawImage(_side.getImage(), at, component);

		at.setToIdentity();
		at.translate(pageWidth+size, pageHeight);
		at.scale(step, pageHeight/5);
		at.rotate(-1,0);
		g.drawImage(_side.getImage(), at, component);

		at.setToIdentity();
		at.translate(pageWidth, -size);
		at.scale(pageWidth/5, step);
		at.rotate(0,1);
		g.drawImage(_side.getImage(), at, component);

		at.setToIdentity();
		at.translate(0, pageHeight+size);
		at.scale(pageWidth/5, step);
		at.rotate(0, -1);
		g.drawImage(_side.getImage(), at, component);
	}
}
