/*
 * A droplet sprite that slides down the screen and erases a faint trail from the steam canvas it
 * is given. Launcher creates one during a drag, calls update on each tick and, once disposable
 * turns true, calls destroy and removes it from its list.
 */
package co.priratia.core;

import playn.core.Canvas;
import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.PlayN;
import playn.core.ResourceCallback;

public class FallingDrop {

	private ImageLayer dropLayer;
	private int imgHeight;
	public boolean disposable=false;
	double size=Math.random();
	double speed=Math.random()*0.1;
	private float x;
	private float y;
	private Canvas canvas;

	public FallingDrop(final float x, final float y, Canvas c) {
		this.x=x;this.y=y;
		canvas=c;
		// Raises speed into 0.05..0.1 and size into 0.5..1; for example, a random size of 0.2
		// becomes 0.7.
		if (speed<0.05) speed+=0.05;
		if (size<0.5) size+=0.5;
		// The layer is built only after the shared image loads. Until then, update and destroy
		// must cope with a null dropLayer, and imgHeight stays zero.
		Launcher.dropImage.addCallback(new ResourceCallback<Image>() {

			@Override
			public void done(Image resource) {
				dropLayer=PlayN.graphics().createImageLayer(resource);
				dropLayer.setOrigin(resource.width()/2f, resource.height()/2f);
				dropLayer.setTranslation(x, y);
				dropLayer.setScale((float)size);
				PlayN.graphics().rootLayer().add(dropLayer); 
				imgHeight=resource.height();
			}

			@Override
			public void error(Throwable err) {

			}
		});
	}
	
	public void update(float delta) {
		y+=delta*speed;
		if (dropLayer!=null) dropLayer.setTranslation(x, y);
		// wipe a small trail through the steam behind the drop
		canvas.setCompositeOperation(Canvas.Composite.DST_OUT);
		canvas.setFillColor(0x55000000);
		// Dividing by mult maps the screen position into the scaled steam canvas. The trail radius
		// is in canvas units, so with size 0.7 it is 2.1.
		canvas.fillCircle(x/Launcher.mult, y/Launcher.mult, (float)(3.0*size));
		if (y>(Launcher.height+imgHeight) || x<0 || x>Launcher.width) disposable=true;
	}

	public void destroy() {
		if (dropLayer!=null) dropLayer.destroy();
	}
}
