/*
 * Shows one ImageFile page through a ViewTransform. A LayerController animates pan, zoom, rotation
 * and flips on its own timer, and a PageTransition supplies the transition translation, zoom and
 * composite. setImage builds the view, controller and renderer that the other methods use, and
 * most input and sizing methods return early while the view is still null. Mouse handlers either
 * pan the view directly or pass the DragHistory to the controller; they and the controller raise
 * repaintPending, which callers read and clear through the flag accessors. A background thread
 * idles until stop or finalize clears running, then releases everything.
 */
package com.cyrenia.ov2.viewer;

import com.cyrenia.lang.input.DragHistory;
import com.cyrenia.util.SortMathUtil;
import com.cyrenia.ov2.imageload.ImageFile;
import com.cyrenia.utility.DebugTrace;

import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public final class
Layer implements Runnable {
	/**
	 * Picks bilinear over nearest-neighbour interpolation for the image, and only when the view is
	 * not the identity transform.
	 */
	private boolean smooth = true;
	private ImageFile	image = null;
	private ViewTransform view = null;
	private LayerController controller = null;
	private PageTransition renderer = null;
	/**
	 * Layer itself only ever sets this to true; clearing it is left to callers of
	 * setRepaintPending.
	 */
	private boolean repaintPending=false;
	private Color averageColor=new Color(0,0,0);
	private boolean running =true;
	private EdgeShadowPainter shadowPainter=null;
	/**
	 * Fingerprint from sampleBrightness at the time averageColor was last computed; -1 means
	 * nothing has been computed yet.
	 */
	private int				cachedKey=-1;

	/**
	 * Set by onMouseDragged and consumed by onDragEnd, so a flick is only computed after at least
	 * one drag event since the last drag end.
	 */
	private boolean		dragging=false;
	private long		lastEventTime=0;
	/**
	 * Reused by every render after being reset to identity, so painting allocates no transform; it
	 * is only touched under the render lock.
	 */
	private java.awt.geom.AffineTransform	transform = new java.awt.geom.AffineTransform();

	public final void
		drawLayer(final TransitionType kind,final Component peer)
			{
			renderer.start(kind,peer);
			}

	public final void
		setShadowPainter(final EdgeShadowPainter v)
			{
			shadowPainter = v;
			}

	/**
	 * The idle thread starts at once; its run releases the layer's resources on that thread once
	 * running turns false.
	 */
	public Layer(){
		DebugTrace.print("レイヤー『レイヤーが生成されました。");
		(new Thread(this,"Layer")).start();
		repaintPending = true;
		}

	@Override
	public final void
		finalize(){
		running = false;
		}

	/**
	 * Only clears the flag: paint stops drawing at once, while the release happens on the layer
	 * thread after its current 30 ms sleep.
	 */
	public final void
		stop(){
		running = false;	
		}
	
	/**
	 * Synchronized on this layer like renderContents, so resources are never dropped while a
	 * render is in progress; disposing the controller stops its worker.
	 */
	private synchronized void
		release(){
		if(image != null){
			DebugTrace.print("レイヤー" + this + "『イメージを開放します。");
			image = null;
			}
			
	      view = null;

		if(renderer!= null){
			renderer.dispose();
			renderer = null;
			}


		if(controller != null){
			DebugTrace.print("レイヤー" + this + "『コントローラーを開放します。");
			controller.dispose();
			controller = null;
			}

		}
    

	public final void
		setViewSize(final int x,final int y){
	  	// Does nothing before the first setImage.
	  	if(view == null)return;

		if(view.setViewSize(x,y)){
			repaintPending = true;
			}

		}

	public final void
		setSmooth(final boolean b){
		smooth = b;			
	}

	public final void
		setAutoFit(boolean v){
		if(controller != null){
			controller.setAutoFit(v);
			}
		}
	
	public final void
		updateForComponent(final boolean autoFit,final Component peer){

		if(peer == null){
			DebugTrace.print("レイヤー『描写するコンポーネントがまだ存在しません。");
			return;
			}

		updateSize(autoFit,peer.getWidth(),peer.getHeight());

		}
		
	public final void
		updateSize(final boolean autoFit,final int viewWidth,final int viewHeight){
		// Does nothing until setImage has created the controller; with autoFit the view is
		// resized and zoomed to fit.
		if(controller != null){

			// setScale moves the exponent straight to the fit value, and then
			// controller.setAutoFit(true) targets that same value, so the zoom gap is zero and
			// nothing animates.
			if(autoFit){
				view.setViewSize(viewWidth,viewHeight);
				setScale(view.computeFitZoomExponent());
				}

			controller.setAutoFit(autoFit);
			}
		}

	public final boolean
		getRunning(){
		return running;
	}
	
	public final Color
		getAverageColor(){
		if(image != null){

			final int		key = sampleBrightness();
		
			if(cachedKey == -1 || cachedKey != key){
		
				cachedKey = key;

				// Averages 40 border samples, ten per edge: left column, top row, right column,
				// bottom row. Positions step by tenths of the size, so for height 200 the
				// left-column rows are 0, 20, …, 180. Each channel sum is divided by 40 with
				// integer division; for example, forty red values of 255 give 10200 / 40 = 255.
				int		r = 0, g=0, b=0;

				int		pixels[] = new int[1];

				for(int ii=0;ii<10;ii++){
					pixels[0] =
						image.getPixel(0,(int)(
							((double)ii/10.0) * (double)image.getHeight()));
					r += (pixels[0]>>16)&0xff;
					g += (pixels[0]>>8)&0xff;
					b += pixels[0]&0xff;
					}

				for(int ii=0;ii<10;ii++){
					pixels[0] =
						image.getPixel(
							(int)(((double)ii/10.0) * (double)image.getWidth()),0);
					r += (pixels[0]>>16)&0xff;
					g += (pixels[0]>>8)&0xff;
					b += pixels[0]&0xff;
					}

				for(int ii=0;ii<10;ii++){
					pixels[0] =
						image.getPixel(
							(image.getWidth()-1),(int)(
								((double)ii/10.0) * (double)image.getHeight()));
					r += (pixels[0]>>16)&0xff;
					g += (pixels[0]>>8)&0xff;
					b += pixels[0]&0xff;
					}

				for(int ii=0;ii<10;ii++){
					pixels[0] =
						image.getPixel(
							(int)(((double)ii/10.0) * (double)image.getWidth()),
							(image.getHeight()-1));
					r += (pixels[0]>>16)&0xff;
					g += (pixels[0]>>8)&0xff;
					b += pixels[0]&0xff;
					}


				averageColor = new Color(r/40,g/40,b/40);
				}
			}

		return averageColor;
		}
	
	// cheap fingerprint of a few pixels, used to detect when the cached edge colour is stale
	private int
		sampleBrightness(){
		// Sums the raw ints returned by getPixel at six positions derived from the sample model
		// height; int overflow just wraps, which still serves as a fingerprint, and an
		// out-of-range read makes the key 0.
		if(image == null)return 0;
		
		final java.awt.image.SampleModel model=image.getSampleModel();
		if(model == null)return 0;
		
		final int		height = model.getHeight();
		int		key = 0;
		
		try{
		key += image.getPixel(0,0);
		key += image.getPixel(height/2,0);
		key += image.getPixel(height/3,0);
		key += image.getPixel(height/5,0);
		key += image.getPixel(height/7,0);
		key += image.getPixel(height/11,0);
		}catch(ArrayIndexOutOfBoundsException exc){
			key = 0;
			}
		
		return key;
		}

	public final boolean
		setImage(final ImageFile v){
		// A null image is refused without touching the current page.
		if(v == null)return false;
		// release stops the old controller worker and disposes the old renderer, so each image
		// gets fresh ones.
		release();
	      view = new ViewTransform();
		// Other threads take a controller as a ready layer, so the page size comes before it.
		view.setPageSize(v.getWidth(),v.getHeight());
		controller =new LayerController(this);
		renderer = new PageTransition(this);
		image = v;
		return true;
	}

	public final boolean
		isShowing(final ImageFile chk){
		if(image == null)return false;
		if(image == chk)return true;
		return false;
	}

	final ViewTransform
		getView(){
		// Before setImage, callers get a throwaway transform, so controller code calling getView
		// never sees null; changes made to it are lost.
		if(view == null)return new ViewTransform();
		return view;
	}

	    public final void
		paint(Graphics g,Component peer){
		if(image == null	||
		   view == null	||
		   !running		)return;


		final Graphics2D	gr=((java.awt.Graphics2D)g);


		// These hints apply to everything drawn; renderContents later overrides interpolation for
		// the image and for the border.
		gr.setRenderingHint(
			java.awt.RenderingHints.KEY_RENDERING,java.awt.RenderingHints.VALUE_RENDER_QUALITY);
		gr.setRenderingHint(
			java.awt.RenderingHints.KEY_ANTIALIASING,java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
		gr.setRenderingHint(
			java.awt.RenderingHints.KEY_TEXT_ANTIALIASING,java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		gr.setRenderingHint(
			java.awt.RenderingHints.KEY_ALPHA_INTERPOLATION,java.awt.RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		gr.setRenderingHint(
			java.awt.RenderingHints.KEY_DITHERING,java.awt.RenderingHints.VALUE_DITHER_DISABLE);
		gr.setRenderingHint(
			java.awt.RenderingHints.KEY_INTERPOLATION,java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);

		  renderContents(gr,peer);

		return;
	    }

	public final boolean
		isInside(final double viewX,final double viewY){
		if(view == null)return false;
		
		final Point2D	pt=view.viewToPage(viewX,viewY);
		
		// The test runs in page coordinates. With a page 100 wide, x 99.7 floors to 99 and is
		// inside, while 100.0 is outside. Negatives are rejected before flooring, so -0.5 is
		// outside even though it floors to -1.
		if(pt.getX()<0D || pt.getY()<0. ||
		   SortMathUtil.floorToInt(pt.getX())>=view._wi ||
		   SortMathUtil.floorToInt(pt.getY())>=view._ht)return false;
		
		return true;
		}

	public final void
		   setRepaintPending(boolean v){
		repaintPending = v;
	    }
	public final boolean
		   isRepaintPendingFlag(){
		return repaintPending;
	    }

	public final void
		onMouseDragged(final DragHistory hist){
		if(view == null)return;
		
		// Time of the latest drag event; onDragEnd turns the time since then into flick velocity.
		lastEventTime = System.currentTimeMillis();
		dragging = true;

		// Coarse deltas pan the view here, while medium deltas go to the controller's rotation,
		// snap and flip logic; both can act on the same event.
		if(hist.coarse.dragging){
			view.panBy((double)hist.coarse.x,(double)hist.coarse.y);
			repaintPending = true;
			}

		if(hist.medium.dragging){
			controller.onDrag(hist);
			}

		}

	public final void
		onMousePressed(final DragHistory hist){
	  	if(view == null)return;
		
		// A coarse press zeroes any flick velocity; pressing with both coarse and medium active
		// also snaps to the nearest quarter rotation.
		if(hist.coarse.dragging){
			controller.setMomentumEnabled(false);
			}
				
	if(hist.coarse.dragging && hist.medium.dragging){
		controller.snapAngle();
		}
		
		}

	public final void
		onDragEnd(final DragHistory hist){
	  	if(view == null)return;

		// The span is measured from the last drag event, so pausing over 300 ms before release
		// gives no new flick.
		if(dragging){
			dragging = false;
			controller.setFlickVelocity(System.currentTimeMillis() - lastEventTime,
				(double)hist.coarse.x,(double)hist.coarse.y);
		}

		// Momentum is re-enabled on every drag end, undoing the press that disabled it.
		controller.setMomentumEnabled(true);
	}

	public final void
		settleController(){
	  	if(view == null)return;
		controller.snapAngle();
	}

	public final void
		addRotation(final double angle){
	  	if(view == null)return;
		controller.addAngularMomentum(angle);
		}

	public final void
		flipAlong(final double angle){
	  	if(view == null)return;
		  controller.flipAlong(angle);
	}

	public final double
		getZoom(){
		return view.getZoomExponent();
	}
	/**
	 * Adds to the pending target rather than the current exponent, so steps taken during an
	 * animation accumulate: with target 1.0 and current 0.6, a delta of 0.5 aims at 1.5.
	 */
	public final void
		zoomBy(final double delta,final double anchorX,final double anchorY){
			controller.setZoomTargetAt(controller.getZoomTarget()+delta,anchorX,anchorY);
			}

	public final void
		zoomTo(final double exponent,final double anchorX,final double anchorY){
			controller.setZoomTargetAt(exponent,anchorX,anchorY);
			}

	    /**
	     * Because the exponent is set first, setZoomTarget measures a gap of zero, so the change
	     * is immediate rather than eased.
	     */
	    public final void
		setScale(final double v){
		view.setZoomExponent(v);
		controller.setZoomTarget(v);
	    }

	private synchronized void
		renderContents(final Graphics2D g,final Component peer){
		final AffineTransform uxTransform=g.getTransform();

		// concatenate applies the last-added transform to points first, so page points get the
		// renderer zoom, then the view transform, then the renderer translation.
		transform.setToIdentity();

		transform.concatenate(renderer.getTranslation());
	   	transform.concatenate(view.getTransform());
		transform.concatenate(renderer.getZoomTransform());

		g.transform(transform);

		// The shadow is painted in page coordinates, before the transition composite is applied.
		if(shadowPainter != null)shadowPainter.paintShadow(g,peer,this);

		final Composite			saved = g.getComposite();
		g.setComposite(renderer.getComposite());
		
		// An identity view maps pixels one to one, so nearest-neighbour interpolation is used;
		// otherwise smooth decides.
		g.setRenderingHint(
			RenderingHints.KEY_INTERPOLATION,
			  (view.isIdentity() ?
			   RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR:
			   (smooth?RenderingHints.VALUE_INTERPOLATION_BILINEAR:
				RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR)
			   ));

		// With a Src composite, an image with alpha would overwrite whatever lies beneath, so the
		// saved composite is used and its transparent pixels blend instead.
		if(g.getComposite() == java.awt.AlphaComposite.Src	&&
		   image.hasAlpha())g.setComposite(saved);
		
		image.paint(g,peer,view.getZoom());
		
		// Keeps Src from applying to the border drawn next.
		if(g.getComposite() == java.awt.AlphaComposite.Src)g.setComposite(saved);
		
		g.setRenderingHint(
									RenderingHints.KEY_INTERPOLATION,
										RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

		g.setColor(java.awt.Color.white);
		// Dividing by the view zoom keeps the border near 0.9 pixels wide as the view zooms; at
		// zoom 2 the stroke is 0.45 page units.
		g.setStroke(new
				 java.awt.BasicStroke((float)(0.9/view.getZoom())));
		
		g.drawRect(0,0,(int)view._wi,(int)view._ht);
		
		g.setComposite(saved);
		
		g.setTransform(uxTransform);
   
		return;
   		 }

	@Override
	public final void
		run(){
		// The loop does no work: it polls running every 30 ms, and interrupts are printed and
		// ignored.
		for(;running;){
			try{
				java.lang.Thread.sleep(30);
				}catch(InterruptedException exc){exc.printStackTrace();}
				}

		DebugTrace.print("レイヤー『クロック終了");

		release();
	}
}
