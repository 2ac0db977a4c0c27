/*
 * Runs a full-screen photo slideshow under a steam overlay that the user wipes away by dragging.
 * init paints a gradient background, loads a spinning star and a title, and then waits for the
 * first tap. From then on, each change loads a numbered photo, clears the root layer, fits the
 * photo to the screen and lays a fresh steam canvas on top. Drags erase circles from that canvas
 * and periodically spawn FallingDrop objects, which update advances and prunes, while corner taps
 * pause or step the slideshow.
 */
package co.priratia.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import playn.core.Canvas;
import playn.core.CanvasImage;
import playn.core.Game;
import playn.core.Gradient;
import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.Key;
import playn.core.Keyboard;
import playn.core.PlayN;
import playn.core.Pointer;
import playn.core.ResourceCallback;
import playn.core.Sound;

public class Launcher implements Game, Keyboard.Listener {

	/**
	 * Side length, in screen pixels, of the square touch zones in the corners used for pause, next
	 * and previous.
	 */
	private static final int CORNER_PIXEL = 80;
	
	private static final int SLIDE_TIME = 1000000;

	public static final int numImages = 91;
	/**
	 * Screen size is read in init and shared statically with FallingDrop for its off-screen test.
	 */
	public static int width;
	public static int height;

	Image steamyImage;
	
	public static float mult = 1;
	private float angleStar;
	/**
	 * Starts in 0..numImages-1; the first tap calls showNextImage, so the first photo shown is in
	 * 1..numImages.
	 */
	int currentImage=(int)(PlayN.random()*numImages);
	float upTime=0;
	boolean slideStarted=false;
	boolean paused=false;
	boolean goForward=true;
	ImageLayer star=null;
	long dragCount=0;
	ImageLayer photoLayer=null;
	ImageLayer foreLayer=null;
	CanvasImage steamCanvas = null;
	List<FallingDrop> drops=new ArrayList<FallingDrop>();
	/**
	 * Static so each FallingDrop can attach to the same loading image; it is assigned in init.
	 */
	public static Image dropImage;

	private LauncherInterface launcher;
	/**
	 * Time of the last accepted BACK press; because it starts at construction, BACK is ignored
	 * during the first second.
	 */
	private Date backClicked=new Date();

	public Launcher(LauncherInterface li) {
		launcher=li;
	}

	@Override
	public void init() {
		width=PlayN.graphics().screenWidth();
		height=PlayN.graphics().screenHeight();
		PlayN.graphics().setSize(width, height);
		PlayN.keyboard().setListener(this);
		PlayN.pointer().setListener(new Pointer.Listener() {

			@Override
			public void onPointerStart(Pointer.Event event) {
			}

			@Override
			public void onPointerEnd(Pointer.Event event) {
				// The first release anywhere starts the slideshow; later releases act only inside
				// the corner zones.
				if (!slideStarted) {
					slideStarted=true;
					upTime=0;
					showNextImage();
				} else {
					// The bottom-right corner toggles pause.
					if (event.x()>(width-CORNER_PIXEL) && event.y()>(height-CORNER_PIXEL)) {
						if (paused) paused=false;
						else paused=true;
					}
					// Top-right steps forward and top-left steps back; both unpause, set the
					// direction used by update and reset upTime.
					if (event.x()>(width-CORNER_PIXEL) && event.y()<(CORNER_PIXEL)) {
						paused=false;
						goForward=true;
						upTime=0;
						showNextImage();
					} else if (event.x()<(CORNER_PIXEL) && event.y()<(CORNER_PIXEL)) {
						paused=false;
						goForward=false;
						upTime=0;
						showPreviousImage();
					}
				}
			}
			@Override
			public void onPointerDrag(Pointer.Event event) {
				// Wiping only happens once a photo and its steam canvas exist. DST_OUT with a
				// partly opaque fill removes only part of the steam on each pass, so repeated
				// strokes clear it further.
				if (foreLayer!=null && steamCanvas!=null) {
					steamCanvas.canvas().setCompositeOperation(Canvas.Composite.DST_OUT);
					//#55000000
					steamCanvas.canvas().setFillColor(0x55000000);
					steamCanvas.canvas().fillCircle(event.x()/mult,event.y()/mult, 15);
					dragCount++;
					
					// Every 200th drag event spawns a drop under the finger, for example at events
					// 200, 400 and 600.
					if (dragCount%200==0) {
						FallingDrop drop = new FallingDrop(event.x(), event.y(),steamCanvas.canvas());
						drops.add(drop);
					}
				}
			}
		});
		steamyImage  = PlayN.assets().getImage("images/steamy.png");
		dropImage  = PlayN.assets().getImage("images/drop.png");
		// A full-screen diagonal red-green-blue gradient stays behind the star and title until the
		// first photo clears the root layer.
		CanvasImage ci = PlayN.graphics().createImage(width, height);
		Canvas canvas = ci.canvas();
		
		Gradient g = PlayN.graphics().createLinearGradient(0, 0, width, height,
				new int[]{0xFFFF0000, 0xFF00FF00, 0xFF0000FF},
				new float[]{0, 0.5f, 1});
		canvas.setFillGradient(g);
		canvas.fillRect(0, 0, width, height);
		
		ImageLayer bgLayer = PlayN.graphics().createImageLayer(ci);
		PlayN.graphics().rootLayer().add(bgLayer);

		addStar();
		addTitle();
		launcher.showAds();
		
		startMusic();
	}
	
	private void addStar() {
		Image starImage  = PlayN.assets().getImage("images/star.png");

		starImage.addCallback(new ResourceCallback<Image>() {

			@Override
			public void done(Image resource) {
				star=PlayN.graphics().createImageLayer(resource);
				star.setOrigin(resource.width()/2f, resource.height()/2f);
				// Centres the star horizontally, 10 pixels from the top; its origin is the image
				// centre, so it rotates in place.
				star.setTranslation((width-resource.width())/2 + resource.width()/2f,10+resource.height()/2f);          
				PlayN.graphics().rootLayer().add(star);                    
			}

			@Override
			public void error(Throwable err) {

			}
		});
	}
	
	private void addTitle() {
		Image titleImage  = PlayN.assets().getImage("images/title.png");
		
		titleImage.addCallback(new ResourceCallback<Image>() {

			@Override
			public void done(Image resource) {
				ImageLayer title = PlayN.graphics().createImageLayer(resource);
				// On narrow screens the title is drawn at 70% scale against the bottom edge;
				// otherwise it is centred at full size.
				if (width<300) {
					title.setScale(0.7f);
					title.setTranslation((width - (resource.width()*0.7f))/2, height - (resource.height()*0.7f));
				} else {
					title.setTranslation((width - (resource.width()))/2, (height - (resource.height()))/2);
				}
				PlayN.graphics().rootLayer().add(title);                    
			}

			@Override
			public void error(Throwable err) {

			}
		});
	
	}

	@Override
	public void paint(float alpha) {
	}

	@Override
	public void update(float delta) {
		// Before the slideshow starts only the star spins, its angle growing by delta*0.25 on each
		// update.
		if (!slideStarted) {
			angleStar+=delta*0.25;
			if (star!=null) star.setRotation(angleStar);
		}
		if (slideStarted && !paused) {
			upTime+=delta;
			if (upTime%SLIDE_TIME==0) {
				if (goForward) {
					showNextImage();
				} else {
					showPreviousImage();
				}
			}
		}
		
		// Drops are advanced first and then pruned through the iterator, because removing from the
		// list inside a for-each loop would throw ConcurrentModificationException.
		for (FallingDrop fallingDrop : drops) {
			fallingDrop.update(delta);
		}
		
		Iterator<FallingDrop> iterator = drops.iterator();
		while (iterator.hasNext()) {
			FallingDrop fallingDrop = iterator.next();
			if (fallingDrop.disposable) {
				fallingDrop.destroy();
				iterator.remove();
			}
		}


	}

	private void showNextImage() {
		// Wraps past numImages back to 1.
		currentImage++;
		if (currentImage>numImages)
			currentImage=1;
		changeImage(currentImage);		
	}
	
	private void showPreviousImage() {
		// Wraps below 1 back to numImages.
		currentImage--;
		if (currentImage<1)
			currentImage=numImages;
		changeImage(currentImage);
	}

	private void changeImage(final int i) {
		Image image  = PlayN.assets().getImage("images/sexy("+i+").jpg");

		image.addCallback(new ResourceCallback<Image>() {

			@Override
			public void done(Image resource) {
				// Old layers are destroyed and the root is cleared, which also removes the
				// background, star and title once the first photo arrives.
				if (photoLayer!=null) {
					photoLayer.destroy();
				}

				if (foreLayer!=null) {
					foreLayer.destroy();
				}

				PlayN.graphics().rootLayer().clear();

				photoLayer=PlayN.graphics().createImageLayer(resource);

				// A photo smaller than the screen on both sides is enlarged by the smaller ratio
				// so it just fits, pinned to the top. For example, 400x600 on 480x800 gives ratios
				// 1.2 and 1.33, so scale 1.2 draws it at 480x720 with x 0.
				if (resource.height()<height && resource.width()<width) {
					float multH=1, multW=1;
					if (resource.height()<height) multH=((float)height)/((float)resource.height());
					if (resource.width()<width) multW=((float)width)/((float)resource.width());
					float scale;
					if (multH<multW) scale=multH;
					else scale=multW;
					photoLayer.setScale(scale);
					photoLayer.setTranslation((width - resource.width()*scale)/2, 0); 
				} else if (resource.height()<=height && resource.width()<=width) {

					// Here one side equals the screen and the other is no larger, so the photo is
					// shown unscaled and centred horizontally.
					photoLayer.setTranslation(((float)width - (float)resource.width())/2, 0);          
				} else {
					// At least one side is larger, so the photo shrinks by the smaller ratio. For
					// example, 960x1200 on 480x800 gives 0.5 and 0.67, so scale 0.5 draws it at
					// 480x600.
					float multH=1, multW=1;
					if (resource.height()>height) multH=((float)height)/((float)resource.height());
					if (resource.width()>width) multW=((float)width)/((float)resource.width());
					float scale = (multW<multH)?multW:multH;
					photoLayer.setScale(scale);
					photoLayer.setTranslation((width - resource.width()*scale)/2, 0); 
				}
				PlayN.graphics().rootLayer().add(photoLayer);                    

				// Each photo gets a fresh steam canvas at 95% alpha, so earlier wipes do not carry
				// over.
				steamCanvas=PlayN.graphics().createImage(width, height);
				Canvas canvas = steamCanvas.canvas();
				canvas.setAlpha(0.95f);
				float multH=1f, multW=1f;
				if (steamyImage.height()<height) multH=((float)height)/((float)steamyImage.height());
				if (steamyImage.width()<width) multW=((float)width)/((float)steamyImage.width());
				// the steam overlay has to cover the whole screen
				// Stored statically so drag wipes and FallingDrop can map screen points into this
				// scaled canvas. For example, 320x480 steam on a 480x800 screen gives 1.67.
				mult= (multH<multW)?multW:multH;

				// Everything drawn on this canvas afterwards, including wipes, is in unscaled
				// steam-image units.
				canvas.scale(mult, mult);
				canvas.drawImage(steamyImage, 0, 0);
				
				foreLayer = PlayN.graphics().createImageLayer(steamCanvas);
				PlayN.graphics().rootLayer().add(foreLayer);
			}

			@Override
			public void error(Throwable err) {
				// A photo that fails to load is skipped by stepping forward, whatever the current
				// direction.
				showNextImage();
			}
		});
	}

	@Override
	public int updateRate() {
		// Milliseconds between update calls in PlayN's fixed-step loop.
		return 25;
	}
	
	@Override
	public void onKeyDown(Keyboard.Event event) {

	}

	@Override
	public void onKeyTyped(Keyboard.TypedEvent event) {

	}

	@Override
	public void onKeyUp(Keyboard.Event event) {
		// A BACK release closes the launcher only if the last accepted one was more than 1000 ms
		// ago, so rapid repeats are ignored.
		if (event.key() == Key.BACK) {
			Date d=new Date();
			Date pastD = new Date(d.getTime()-1000);
			if (backClicked.before(pastD)) {
				backClicked = new Date();
				launcher.closeLauncher();
			}
		}
	}
	
	public static void startMusic() {
		Sound mus = null;
		// Loops the background music; any exception is swallowed, so the app simply runs silently.
		try {
			mus=PlayN.assets().getSound("snd/mus");
			if (mus!=null) {
				mus.play();
				mus.setLooping(true);
			}
		} catch (Exception e) {
		}
		
	}
}
