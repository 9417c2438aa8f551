/*
 * Animates a Layer's ViewTransform on a PeriodicWorker that ticks every 30 ms. Each tick, doWork
 * eases the zoom toward a target exponent, applies flick velocity, pulls the page back into view,
 * spends angular momentum and eases a flip toward its target. Input arrives from Layer as zoom
 * targets, flick velocities and drag histories, which onDrag turns into rotation, quarter snaps
 * and flips. Each easing helper reports whether it changed the view, and any change raises the
 * layer's repaintPending. After dispose the layer is null and every tick helper returns false.
 */
package com.cyrenia.ov2.viewer;

import com.cyrenia.imaging2.BmpDecoder;
import com.cyrenia.lang.input.DragHistory;
import com.cyrenia.util.SortMathUtil;
import com.cyrenia.util.geom.Vector2D;

import java.awt.geom.AffineTransform;

public final class
LayerController extends com.cyrenia.utility.PeriodicWorker {
	private Layer		layer;
	private double zoomTarget=0.,zoomGap=0.;
	private boolean		active=true,momentumEnabled=true;
	private double panVelocityX=0.,panVelocityY=0.;
	private double angularMomentum=0.;
	private boolean		autoFit=false;
	/**
	 * Static, so shared by all controllers: these are the shares of pan velocity, angular momentum
	 * and zoom gap spent per tick.
	 */
	private static double		momentumGeneralFactor=0.08,momentumMagnificationFactor=0.2,zoomGapDecay=0.3;

	/**
	 * Rolling windows created lazily on the first onDrag: the drag filters and flickGate trigger
	 * quarter snaps, history tracks recent deltas, and the pivot buffers trigger flips.
	 */
	private RollingBuffer	dragFilterX=null,dragFilterY=null,flickGate=null;
	private RollingBuffer	historyX=null,historyY=null;
	private RollingBuffer	pivotFilterX=null,pivotFilterY=null,pivotGate=null;
	/**
	 * targetFlipScale is the ±1 end value of a flip animation, and flipDecay is the share of the
	 * remaining distance covered per tick.
	 */
	private double		targetFlipScale=1.,flipDecay=0.18;
	/**
	 * True while settleTwist is animating a flip; this field is distinct from the snapAngle
	 * method.
	 */
	private boolean		snapAngle=false;
	/**
	 * Zoom anchor in view coordinates, honoured only while anchorEnabled is set.
	 */
	private double anchorX=0.,anchorY=0.;
	private boolean		anchorEnabled=false;

	public
	LayerController(final Layer layer1){
		layer = layer1;

		setInterval(30);
		start();

		setThreadName("LayerController");
	}


	public final void
		dispose(){
		// With layer null, every tick helper returns false if a tick still runs.
		stop();
		layer = null;
	}

	public final void
		setAutoFit(final boolean c){
		if(autoFit != c){
			autoFit = c;
			}

		// Each call with autoFit on retargets the fit exponent, not only when the flag changes.
		if(autoFit){
			setZoomTarget(layer.getView().computeFitZoomExponent());
			}
		}
	
	public final void
		setMomentumEnabled(final boolean c){
		// Zeroing the velocities ends a flick at once; doWork also skips panMomentum entirely,
		// including its edge pull, while this is off.
		momentumEnabled = c;
		if(!momentumEnabled){
			panVelocityX = panVelocityY = 0.;
			}
		}

	public final double
		getZoomTarget(){
		return zoomTarget;
		}
	
	/**
	 * The value is a target zoom exponent; the gap to the current exponent is closed by
	 * inertialZoom, and any anchor is cleared, so setZoomTargetAt sets its anchor afterwards.
	 */
	public final void
		setZoomTarget(final double v){
		if(layer==null)return;
		zoomTarget = v;
		// The gap is current minus target: with current 0.5 and target 2, the gap is -1.5, and
		// inertialZoom subtracts it from the exponent in 30 % steps.
		zoomGap = layer.getView().getZoomExponent() - zoomTarget;
		anchorEnabled = false;
	}

	public final void
		setZoomTargetAt(final double value,final double anchorX,final double anchorY){
		setZoomTarget(value);
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		this.anchorEnabled = true;

		}

	public final void
		setFlickVelocity(final long eventSpanMs,final double vx,final double vy){
		// The remaining window scales the last coarse delta. For example, a 10 px delta with a 100
		// ms span gives 10 × 200 × 0.1 = 200; a span over 300 ms leaves the velocity unchanged.
		final long	SPAN_MS=300;
		if(eventSpanMs > SPAN_MS)return;
		final long	remainingMs = SPAN_MS - eventSpanMs;
 	
		panVelocityX = vx * (double)remainingMs * 0.1;
		panVelocityY = vy * (double)remainingMs * 0.1;
	}

	// turn towards the nearest quarter rotation
	public final void
		snapAngle(){
		final ViewTransform view=layer.getView();

		// Example: a rotation of 0.3π gives (1.3 × 2) = 2.6, which rounds to 3; 3 / 4 = 0.75 and a
		// = 1.5π − π = 0.5π, so the momentum is 0.2π.
		final double	v=(Math.round(((view.getRotation()/Math.PI)+1.)*4.*0.5))/4.;
		final double	a=v*2.*Math.PI-Math.PI;

		// Normalizing makes the turn take the short way; inertialRotation then spends this momentum,
		// 20 % per tick.
		angularMomentum = BmpDecoder.normalizeAngle(a-view.getRotation());
	}

	public final void
		addAngularMomentum(final double v){
		angularMomentum += v;
	}

	public final void
		flipAlong(final double rad){
		final ViewTransform		view=layer.getView();
		// A flip scale below 0.8 in magnitude means a flip is still animating, so a new flip is
		// ignored.
		if(SortMathUtil.abs(view.getFlipScale())<0.8)return;
		view.toggleFlip();

		final Vector2D	viewCenter=new Vector2D();
		final Vector2D	offset=new Vector2D();

		viewCenter.set(
			view.getViewWidth() 	* 0.5,
			view.getViewHeight()	* 0.5
			);

		// A point one pixel from the centre along rad; both points are mapped into page
		// coordinates, so the angle is measured after the current rotation and flip.
		offset.copyFrom(viewCenter);
	  	offset.x += Math.cos(rad);
		offset.y += Math.sin(rad);

		viewCenter.setFromPoint(view.viewToPage(viewCenter.x,viewCenter.y));
		offset.setFromPoint(view.viewToPage(offset.x,offset.y));

	  	viewCenter.subtract(offset);
		viewCenter.normalize();
		
		final double		angle=Math.atan2(viewCenter.y,viewCenter.x);

		// The target is the opposite sign of the current scale; settleTwist eases toward it.
		targetFlipScale = (view.getFlipScale()>0.0?-1:1);
		snapAngle = true;
     	view.setFlipAngle(angle,targetFlipScale < 0D);
		view.keepPointUnderCursor(
			view.getViewWidth() * 0.5,
			view.getViewHeight() * 0.5);
	}

	public final void
		onDrag(final DragHistory hist){

	  	// Pivot samples are smoothed over 8 events, and a flip needs 24 consecutive gate hits.
	  	if(pivotFilterX == null){
			pivotFilterX=new RollingBuffer(this,8);
			pivotFilterY=new RollingBuffer(this,8);
			pivotGate=new RollingBuffer(this,24);
			}
		  
		  final ViewTransform		view=layer.getView();
		final double	diameterX = view.getViewWidth(),diameterY=view.getViewHeight();
		boolean		rotated=false;
		
		// Each sample is (activeIndex − medium.x, pendingIndex − medium.y), measured from the view
		// centre.
		pivotFilterX.add((double)(hist.activeIndex - hist.medium.x) - diameterX * 0.5);
		pivotFilterY.add((double)(hist.pendingIndex - hist.medium.y) - diameterY * 0.5);

		if(pivotFilterX.isFilled()){
			final Vector2D		offset=new Vector2D(pivotFilterX.getNext(),pivotFilterY.getNext());
			final Vector2D		angle=
				new Vector2D(
					(double)hist.activeIndex - diameterX * 0.5,
					(double)hist.pendingIndex - diameterY * 0.5);

			final Vector2D		drag=new Vector2D();
			drag.copyFrom(angle);
			drag.subtract(offset);

			final double		magnitude=drag.length();

			offset.normalize();
			angle.normalize();

			// a is the cosine between the filtered sample and the current position, and b
			// multiplies it by the cosine between the sample and the motion direction. The gate
			// records true when b < −0.8 and the move is longer than 10.
			final double		a 		= offset.dot(angle);
			drag.normalize();

			final double		b		= a * offset.dot(drag);

			pivotGate.add(0.8 < -b	&&
				magnitude>10.);

			// When every gate entry is true, the flip follows the direction from the pointer to
			// the view centre; the pushed zero means the gate must fill with true entries again
			// before another flip.
			if(pivotGate.allNonZero()){
				rotated = true;
				if(magnitude>3.){
					pivotGate.add(0.0);
					offset.set((double)hist.activeIndex,(double)hist.pendingIndex);
					angle.set(diameterX * 0.5,diameterY * 0.5);
					angle.subtract(offset);
					angle.normalize();
					flipAlong(Math.atan2(angle.y,angle.x));
				}
			}
		}

		// An event that caused a flip skips rotation and snapping.
		if(rotated)return;

		// rotate by the angle the pointer swept around the view centre
	  	final ViewTransform		currentView=layer.getView();

		final double	dragX=(double)(hist.activeIndex - hist.medium.x);
		final double	dragY=(double)(hist.pendingIndex - hist.medium.y);

		// These are the angles of the previous and current positions about the centre, with
		// components truncated to int; moving from (100, 0) to (0, 100) adds π/2 to the momentum.
		final double	v0 = Math.atan2(
			(int)(dragY-currentView.getViewHeight()*0.5),
			(int)(dragX-currentView.getViewWidth()*0.5));
		final double	v1 = Math.atan2(
			(int)((double)hist.pendingIndex-currentView.getViewHeight()*0.5),
			(int)((double)hist.activeIndex-currentView.getViewWidth()*0.5));

		angularMomentum += BmpDecoder.normalizeAngle(v1-v0);

		if(dragFilterX == null){
			dragFilterX=new RollingBuffer(this,8);
			dragFilterY=new RollingBuffer(this,8);
			flickGate=new RollingBuffer(this,12);
			}
		
		dragFilterX.add((double)(hist.activeIndex - hist.medium.x) - diameterX * 0.5);
		dragFilterY.add((double)(hist.pendingIndex - hist.medium.y) - diameterY * 0.5);

		if(dragFilterX.isFilled()){
			final Vector2D		a 		= new Vector2D(dragFilterX.getNext(),dragFilterY.getNext());
			final Vector2D		b 		=
				new Vector2D(
					(double)hist.activeIndex - diameterX * 0.5,
					(double)hist.pendingIndex - diameterY * 0.5);

			final Vector2D		ab		= new Vector2D();
			ab.copyFrom(b);
			ab.subtract(a);
			final double		mag		= ab.length();

			a.normalize();
			b.normalize();

			final double			x 		= a.dot(b);
			ab.normalize();
			final double		y		= x * a.dot(ab);
			// Every one of the last 12 events must have y above 0.84 and move more than 1 before a
			// snap is triggered.
			flickGate.add(0.84 < y	&&
				mag>1.);

			if(flickGate.allNonZero()){
				snapAngle();
				}
			}

		if(historyX == null){
			historyX = new RollingBuffer(this,10);
			historyY = new RollingBuffer(this,10);
			// Prefilled with NaN, so an average that sums its samples stays NaN, and the < 1.3
			// test fails, until ten real deltas have arrived.
			for(int ii=0;ii<10;ii++){
				historyX.add(java.lang.Double.NaN);
				historyY.add(java.lang.Double.NaN);
				}
			}
		  
		final double v=layer.getView().getRotation()/Math.PI;
		// (v + 1) × 2 is an integer at each quarter rotation; the 0.12 tolerance is 0.12 of a
		// quarter turn, about 0.19 rad.
		if(Math.abs(Math.round((v+1.)*2.) - (v+1.)*2)>0.12)return;

		historyX.add(hist.medium.x);
		historyY.add(hist.medium.y);

		// Slow pointer motion near a quarter rotation snaps onto it.
		if(Math.abs(historyX.average()) + Math.abs(historyY.average()) < 1.3){
			snapAngle();
			}
	}

	@Override
	protected final void
		doWork(){
		// dirty sits on the right of each ||, so every helper runs on every tick.
		boolean		dirty = false;

		if(active){
			if(momentumEnabled){
				dirty = panMomentum();
				}
			
			dirty = (inertialZoom() || dirty);
			dirty = (inertialRotation() || dirty);
			dirty = (settleTwist() || dirty);
			}
				
		if(dirty){

			// While auto-fit is on, any motion retargets the fit exponent.
			if(autoFit)setZoomTarget(layer.getView().computeFitZoomExponent());

			layer.setRepaintPending(true);
			}
		}

	private boolean
		inertialZoom(){
		if(layer==null)return false;
		if(SortMathUtil.abs(zoomGap)<0.00015)return false;

		// Example: with gap −1, the first tick moves the exponent by +0.3 and leaves the gap at
		// −0.7; the next tick moves it by +0.21.
		final double		s=zoomGap * zoomGapDecay;
		zoomGap *= (1. - zoomGapDecay);
		final double		a=layer.getView().getZoomExponent()-s;

		final ViewTransform		view=layer.getView();

		// The anchor, or the view centre when there is none, is passed to keepPointUnderCursor
		// before the exponent changes.
		if(anchorEnabled){
			view.keepPointUnderCursor(
				anchorX,
				anchorY
				);
			}
			else{
			view.keepPointUnderCursor(
				view.getViewWidth() * 0.5,
				view.getViewHeight() * 0.5
				);
			}
		view.setZoomExponent(a);
		return true;
		  }

	private boolean
		panMomentum(){
		if(layer==null)return false;
		boolean result=false;
		final ViewTransform view=layer.getView();
 	
		// The edge pull is skipped while a flip is animating.
		if(!(SortMathUtil.abs(view.getFlipScale()) < 0.8)){

		// Filled in AffineTransform.getMatrix order: m00, m10, m01, m11, m02, m12.
		final double	m[]=new double[6];
		// bounds of the page in view coordinates: minX, maxX, minY, maxY
		final double	pts[]=new  double[4];
		
		{
		final AffineTransform at = view.getTransform();
		at.getMatrix(m);
		final double	x=view._wi;
		final double	y=view._ht;

		pts[0] = m[4];
		pts[1] = m[4];
		pts[2] = m[5];
		pts[3] = m[5];

		// Each linear term adds its coefficient times the page width or height to the maximum when
		// positive, or to the minimum otherwise, giving the bounding box of the transformed page.
		if(m[0] > 0.){
			pts[0] += 0.*m[0];
			pts[1] += x*m[0];
			}
		else{
			pts[0] += x*m[0];
			pts[1] += 0.*m[0];
			}

		if(m[2] > 0.){
			pts[0] += 0.*m[2];
			pts[1] += y*m[2];
			}
		else{
			pts[0] += y*m[2];
			pts[1] += 0.*m[2];
			}

		if(m[1] > 0.){
			pts[2] += 0.*m[1];
			pts[3] += x*m[1];
			}
		else{
			pts[2] += x*m[1];
			pts[3] += 0.*m[1];
			}

		if(m[3] > 0.){
			pts[2] += 0.*m[3];
			pts[3] += y*m[3];
			}
		else{
			pts[2] += y*m[3];
			pts[3] += 0.*m[3];
			}
		}
		
		double	translateX = 0.,translateY=0.;
		{
		// With view width 800 and the page spanning 100 to 600, this gives 200 − 100 = 100, which
		// centres a narrow page. A page spanning 50 to 1000 gives −50, pulling its left edge back
		// to 0.
		translateX = SortMathUtil.maxDouble(0., view.getViewWidth()-pts[1]) - SortMathUtil.maxDouble(0.,pts[0]);
		}
		{
		translateY = SortMathUtil.maxDouble(0., view.getViewHeight()-pts[3]) - SortMathUtil.maxDouble(0.,pts[2]);
		}

	  	// Only 20 % of the correction is applied per tick, so the page slides back rather than
	  	// jumping.
	  	translateX = (translateX)*0.2;
	  	translateY = (translateY)*0.2;

		if(!(SortMathUtil.abs(translateX) < 0.005 &&
		     SortMathUtil.abs(translateY) < 0.005)){
			view.panBy(translateX,translateY);
			result = true;
			}
		}

		// Flick velocity pans by 8 % and keeps 92 % per tick; a velocity of 200 pans 16 px on the
		// first tick.
		if(layer == null    ||
		   (SortMathUtil.abs(panVelocityX) < 0.005 && SortMathUtil.abs(panVelocityY) < 0.005))return result;
				
		layer.getView().panBy(panVelocityX * momentumGeneralFactor,panVelocityY * momentumGeneralFactor);
		panVelocityX *= (1.-momentumGeneralFactor);
		panVelocityY *= (1.-momentumGeneralFactor);
	
		return true;
	}

	private boolean
		inertialRotation(){

		if(layer == null || SortMathUtil.abs(angularMomentum) < 0.00005)return false;


		final ViewTransform	view=layer.getView();

		view.keepPointUnderCursor(
			view.getViewWidth() * 0.5,
			view.getViewHeight() * 0.5
			);

		// Rotation happens about the view centre, which is registered just before.
		view.rotateBy(angularMomentum * momentumMagnificationFactor);
		angularMomentum *= (1.-momentumMagnificationFactor);

		return true;
		
		}

	private boolean
		settleTwist(){
		if(layer == null)return false;
		if(snapAngle){
			ViewTransform 	view=layer.getView();
			final double	current=view.getFlipScale();
			// Example: going from 1 toward −1 gives 1 + (−2 × 0.18) = 0.64, then 0.3448; once
			// within 0.00001 of the target, the flip is toggled and the animation ends.
			final double	scale=current + (targetFlipScale - current) * flipDecay;
			view.setFlipScale(scale);
			
			if(SortMathUtil.abs(scale - targetFlipScale)<0.00001){
				view.toggleFlip();
				snapAngle = false;
				}
			return true;
			}
		  return false;
		}
	}
