package com.cyrenia.ov2.viewer;

import com.cyrenia.utility.DebugTrace;
import com.cyrenia.utility.PeriodicWorker;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.geom.AffineTransform;

/// <summary>
/// Manages the transition animation between pages. Maintains the values
/// for the transition and updates them over time.
/// </summary>
public final class PageTransition extends PeriodicWorker
{
	/**
	 * Both getters reuse and return this one instance, so use one result before calling the other.
	 */
	private AffineTransform _transform = null;
	private Layer _page;
	/// <summary>
	/// The transition type.
	/// </summary>
	private TransitionType type = TransitionType.Null;
	/// <summary>
	/// The view dimensions of the page and the width of the view component
	/// when the transition was initiated.
	/// </summary>
	private double viewWi = 0.0, viewHt = 0.0, oldwi = 0.0;
	/// <summary>
	/// The screen offset of the view, in screen coordinates, through the transition.
	/// </summary>
	private double px = 0.0, py = 0.0;
	/// <summary>
	/// The zoom rate of the view through the transition.
	/// </summary>
	private double zm = 1.0;
	/// <summary>
	/// The opacity of the image through the transition.
	/// </summary>
	private double alpha = 1.0;
	/// <summary>
	/// The final (target) values for the offset, zoom and opacity.
	/// </summary>
	private double tgtPx = 0.0, tgtPy = 0.0, tgtZm = 1.0, tgtAlpha = 1.0;
	/// <summary>
	/// Desired accuracy of the final position of the page in pixels.
	/// </summary>
	private static double accuracy = .005;
	
	/// <summary>
	/// The accuracy of the offset animation when closing.
	/// </summary>
	private static double closeAccuracy = 1;
	
	/// <summary>
	/// The accuracy of the zoom animation.
	/// </summary>
	private static double zoomAccuracy = 0.00015;
	
	/// <summary>
	/// The accuracy of the alpha animation; also used for the zoom when closing.
	/// </summary>
	private static double alphaAccuracy = 0.01;
	
	private volatile boolean _busy = false;

	public PageTransition(Layer page)
	{
		_page = page;
		setInterval(30);
		_transform = new AffineTransform();
		// The worker runs from construction, but doWork does nothing until start(type, view) sets
		// _busy.
		start();
		setThreadName("LayerTransition");
	}

	/// <summary>
	/// Begin the page transition in the given style.
	/// </summary>
	public final synchronized void start(TransitionType type, Component view)
	{
		if(view==null)oldwi = 0;else oldwi = view.getWidth();
		DebugTrace.print("ページ遷移『次のコマンド用の遷移パラメータを用意します。 -> " + type);
		this.type = type;
		Dimension vs = _page.getView().getViewDimension();
		viewWi = vs.width;
		viewHt = vs.height;
		// Slides by the wider of the page's view width and the component width, so the page fully
		// clears the component.
		final double olddelta = Math.max(viewWi, oldwi);
		if (this.type == TransitionType.NextOpen)
		{
			/// New page starts to the right.
			px = olddelta;
			py = 0;
			zm = 1;
			alpha = 0;
			/// New page ends at the center.
			tgtPx = 0;
			tgtPy = 0;
			tgtZm = 1;
			tgtAlpha = 1;
		}
		else if (this.type == TransitionType.NextClose)
		{
			/// Old page starts in the center
			tgtPx = -olddelta;
			// Close types set only targets; offset, zoom and opacity carry on from wherever the
			// previous transition left them.
			tgtPy = 0;
			tgtZm = 1;
			tgtAlpha = 0;
		}
		else if (this.type == TransitionType.PreviousOpen)
		{
			/// New page starts to the left.
			px = -olddelta;
			py = 0;
			zm = 1;
			alpha = 0;
			/// New page ends at the center.
			tgtPx = 0;
			tgtPy = 0;
			tgtZm = 1;
			tgtAlpha = 1;
		}
		else if (this.type == TransitionType.PreviousClose)
		{
			// Old page starts in the center and leaves by the larger of the two widths
			tgtPx = olddelta;
			
			tgtPy = 0;
			tgtZm = 1;
			tgtAlpha = 0;
		}
		else if (this.type == TransitionType.ComeBack)
		{
			/// New or old page come back to center
			tgtPx = 0;
			tgtPy = 0;
			tgtZm = 1;
			tgtAlpha = 1;
		}
		else if (this.type == TransitionType.Open)
		{
			/// Page starts from the center.
			px = 0;
			py = 0;
			zm = 0;
			alpha = 0;
			/// Page ends at center.
			tgtPx = 0;
			tgtPy = 0;
			tgtZm = 1;
			tgtAlpha = 1;
		}
		else if (this.type == TransitionType.FastOpen)
		{
			/// Page starts from the center.
			px = 0;
			py = 0;
			zm = 1;
			alpha = 0;
			/// Page ends at center.
			tgtPx = 0;
			tgtPy = 0;
			tgtZm = 1;
			tgtAlpha = 1;
		}
		else if (this.type == TransitionType.Close)
		{
			// Old page starts in the center
			tgtPx = 0;
			tgtPy = 0;
			tgtZm = 0;
			tgtAlpha = 0;
		}
		_busy = true;
	}

	/// <summary>
	/// Stops the thread and releases the page.
	/// </summary>
	public final void dispose()
	{
		stop();
		_page = null;
	}

	public final AffineTransform getTranslation()
	{
		if (!_busy)
		{
			_transform.setToIdentity();
			return _transform;
		}
		_transform.setToTranslation(this.px, this.py);
		return _transform;
	}

	public final AffineTransform getZoomTransform()
	{
		if (!_busy)
		{
			_transform.setToIdentity();
			return _transform;
		}
		final double z = zm;

		_transform.setToIdentity();
		_transform.translate(viewWi*0.5, viewHt*0.5);
		_transform.scale(z,z);
		_transform.translate(-viewWi*0.5, -viewHt*0.5);
		return _transform;
	}

	public final Composite getComposite()
	{
		// When idle, the page is drawn without blending.
		if (!_busy) return AlphaComposite.Src;
		return AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)alpha);
	}

	@Override
	protected final synchronized void doWork()
	{
		if (!_busy) return;
		final double isx = this.tgtPx - this.px;
		final double isy = this.tgtPy - py;
		final double isz = this.tgtZm - this.zm;
		final double isa = this.tgtAlpha - this.alpha;
		// Each tick covers 40% of the remaining offset and opacity gap and 70% of the zoom gap. A
		// 1000 px slide is under 1 px after 14 ticks (1000 × 0.6^14 ≈ 0.8).
		this.px += 0.4*isx;
		py += 0.4*isy;
		zm += isz*0.7;
		this.alpha += isa*0.4;
		final double acc, z_acc;
		// Closing pages leave the screen, so a 1 px offset and 0.01 zoom tolerance are enough;
		// opening pages must settle precisely.
		if (this.type == TransitionType.NextClose
			|| this.type == TransitionType.PreviousClose
			|| this.type == TransitionType.Close)
		{
			acc = closeAccuracy;
			z_acc = alphaAccuracy;
		}
		else
		{
			acc = accuracy;
			z_acc = zoomAccuracy;
		}
		_page.setRepaintPending(true);
		// Compares the gaps measured before this tick's step.
		if (Math.abs(isx) > acc
			|| Math.abs(isy) > acc
			|| Math.abs(isz) > z_acc
			|| Math.abs(isa) > alphaAccuracy)
		{
			/// One of the values is still off so
			/// the transition must continue.
		}
		else
		{
			_busy = false;
			if (this.type == TransitionType.NextClose
				|| this.type == TransitionType.PreviousClose
				|| this.type == TransitionType.Close)
			{
				DebugTrace.print("ページ遷移『画面外に出たので私を削除します。");
				// Only closing transitions dispose their page when they finish.
				_page.stop();
			}
		}
	}
}
