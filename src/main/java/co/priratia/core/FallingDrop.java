package co.priratia.core;

import playn.core.Canvas;
import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.PlayN;
import playn.core.ResourceCallback;

public class FallingDrop {

	private ImageLayer dl;
	private int imgHeight;
	public boolean disposable=false;
	double size=Math.random();
	double speed=Math.random()*0.1;
	private float xx;
	private float yy;
	private Canvas cc;

	public FallingDrop(final float x, final float y, Canvas c) {
		xx=x;yy=y;
		cc=c;
		// Lifts speed to at least 0.05 and scale to at least 0.5, so speed stays in [0.05, 0.1)
		// and scale in [0.5, 1).
		if (speed<0.05) speed+=0.05;
		if (size<0.5) size+=0.5;
		Launcher.dropImage.addCallback(new ResourceCallback<Image>() {

			@Override
			public void done(Image resource) {
				dl=PlayN.graphics().createImageLayer(resource);
				dl.setOrigin(resource.width()/2f, resource.height()/2f);
				dl.setTranslation(x, y);
				dl.setScale((float)size);
				PlayN.graphics().rootLayer().add(dl); 
				imgHeight=resource.height();
			}

			@Override
			public void error(Throwable err) {

			}
		});
	}
	
	public void update(float delta) {
		yy+=delta*speed;
		if (dl!=null) dl.setTranslation(xx, yy);
		// wipe a small trail through the steam behind the drop
		cc.setCompositeOperation(Canvas.Composite.DST_OUT);
		cc.setFillColor(0x55000000);
		// The steam canvas is drawn scaled by Launcher.mult, so screen coordinates are divided
		// back into canvas space.
		cc.fillCircle(xx/Launcher.mult, yy/Launcher.mult, (float)(3.0*size));
		if (yy>(Launcher.height+imgHeight) || xx<0 || xx>Launcher.width) disposable=true;
	}

	public void destroy() {
		if (dl!=null) dl.destroy();
	}
}
