/*
 * Tests that run a Launcher on the Java platform at a chosen screen size and check its layers,
 * transforms and canvas pixels. Input arrives as mouse events sent through the platform's Swing
 * component, and time passes only through direct update calls. register runs once to find view and
 * root. Each test then calls start, which clears root and builds a fresh game whose interface stub
 * counts showAds and closeLauncher calls. Pixels are read by reflection from the BufferedImage
 * behind a JavaImage.
 */
package co.priratia.core;

import static java.awt.event.MouseEvent.*;
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JComponent;
import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.Test;

import playn.core.GroupLayer;
import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.Key;
import playn.core.Keyboard;
import playn.core.PlayN;
import playn.java.JavaAssets;
import playn.java.JavaPlatform;
import pythagoras.f.Transform;

/**
 * Drives the game on the Java platform as PlayN.run does, with mouse events through the
 * platform's own Swing component. Test photos 2 to 5 stand in front of the placeholders:
 * 100x200, 300x400, 200x800 and a broken file.
 */
public class LauncherTest {

	static JComponent view;
	static GroupLayer root;
	int ads, closes;
	Launcher game;

	@BeforeClass
	public static void register() {
		JavaPlatform.register();
		// Relies on JavaPlatform.register having opened a JFrame whose content pane holds the
		// platform's drawing component as its first child.
		view = (JComponent) ((JFrame) Frame.getFrames()[0]).getContentPane().getComponent(0);
		root = PlayN.graphics().rootLayer();
	}

	void start(int width, int height) {
		// the frame keeps its packed size unless its layout is invalidated
		view.invalidate();
		view.getTopLevelAncestor().invalidate();
		PlayN.graphics().setSize(width, height);
		root.clear();
		game = new Launcher(new LauncherInterface() {
			@Override
			public void showAds() {
				ads++;
			}

			@Override
			public void hideAds() {
			}

			@Override
			public void closeLauncher() {
				closes++;
			}

			@Override
			public void showLitePopup() {
			}
		});
		game.init();
	}

	void mouse(int id, int x, int y) {
		// The event has time and modifiers 0, one click, no popup trigger and button 1, so it
		// reaches the game as a primary-button event.
		view.dispatchEvent(new MouseEvent(view, id, 0, 0, x, y, 1, false, BUTTON1));
	}

	void tap(int x, int y) {
		mouse(MOUSE_PRESSED, x, y);
		mouse(MOUSE_RELEASED, x, y);
	}

	/** The first tap, set to show photo n. */
	void show(int n) {
		// Set one below n, since the tests expect the first tap to land on photo n.
		game.currentImage = n - 1;
		tap(200, 200);
	}

	static int pixel(Image image, int x, int y) throws Exception {
		Field img = Class.forName("playn.java.JavaImage").getDeclaredField("img");
		img.setAccessible(true);
		return ((BufferedImage) img.get(image)).getRGB(x, y);
	}

	int steamAlpha(int x, int y) throws Exception {
		// The unsigned shift leaves only the ARGB alpha byte, 0 to 255.
		return pixel(game.steamCanvas, x, y) >>> 24;
	}

	void assertPhoto(float scale, float x) {
		Transform t = game.photoLayer.transform();
		assertEquals(scale, t.scaleX(), 1e-5);
		assertEquals(x, t.tx(), 1e-3);
		assertEquals(0, t.ty(), 1e-3);
	}

	@Test
	public void titleScreen() throws Exception {
		start(400, 400);
		assertEquals(3, root.size());
		assertEquals(1, ads);
		Image gradient = ((ImageLayer) root.get(0)).image();
		assertEquals(0xFFFF0000, pixel(gradient, 0, 0));
		int blue = pixel(gradient, 399, 399);
		// blue >>> 16 == 0xFF00 means alpha 0xFF and red 0. Only the blue byte is then checked,
		// and green is not.
		assertTrue(blue >>> 16 == 0xFF00 && (blue & 0xFF) > 0xF0);
		assertEquals(200, game.star.transform().tx(), 1e-3);
		game.update(4);
		assertEquals(1, game.star.transform().rotation(), 1e-5);
		Transform title = root.get(2).transform();
		assertEquals(72, title.tx(), 1e-3);
		assertEquals(168, title.ty(), 1e-3);

		start(200, 400);
		title = root.get(2).transform();
		assertEquals(0.7f, title.scaleX(), 1e-5);
		// With height 64 scaled by 0.7, 400 - 44.8 puts the title's top at 355.2.
		assertEquals(400 - 64 * 0.7f, title.ty(), 1e-3);

		// no star image: the title screen still runs
		((JavaAssets) PlayN.assets()).setPathPrefix("missing");
		// The finally restores the prefix so that later tests still find their assets.
		try {
			start(400, 400);
			game.update(25);
		} finally {
			((JavaAssets) PlayN.assets()).setPathPrefix("");
		}
	}

	@Test
	public void firstTapShowsPhotoUnderSteam() throws Exception {
		start(400, 400);
		mouse(MOUSE_DRAGGED, 200, 200);
		assertEquals(0, game.dragCount);
		show(3);
		assertTrue(game.slideStarted);
		assertEquals(2, root.size());
		assertSame(game.photoLayer, root.get(0));
		assertSame(game.foreLayer, root.get(1));
		// 320x480 steam on 400x400 takes the larger ratio and reaches every corner
		assertEquals(1.25f, Launcher.mult, 1e-6);
		assertEquals(242, steamAlpha(399, 399));
	}

	@Test
	public void photosFitTheScreen() {
		start(400, 400);
		show(2);
		// Photo 2 is 100x200, scaled by 2 to 200x400 and centred at x = (400 - 200) / 2 = 100.
		// Photo 3 (300x400) stays at scale 1 with x = 50, and photo 4 (200x800) halves to 100x400
		// with x = 150.
		assertPhoto(2, 100);
		tap(390, 10);
		assertPhoto(1, 50);
		tap(390, 10);
		assertPhoto(0.5f, 150);
	}

	@Test
	public void brokenPhotoMovesForward() {
		start(400, 400);
		show(5);
		// The broken photo 5 is passed over, and the index ends at 6.
		assertEquals(6, game.currentImage);
		assertSame(game.photoLayer, root.get(0));
	}

	@Test
	public void dragWipesAndDropsFall() throws Exception {
		start(400, 400);
		show(3);
		mouse(MOUSE_DRAGGED, 200, 100);
		assertTrue(steamAlpha(200, 100) < 200);
		assertEquals(242, steamAlpha(200, 125));
		// With the drag above, this makes 199 drags and no drop yet. The next drag, the 200th, is
		// expected to create exactly one drop, which adds a third root layer.
		for (int i = 2; i < 200; i++) mouse(MOUSE_DRAGGED, 200, 100);
		assertTrue(game.drops.isEmpty());
		mouse(MOUSE_DRAGGED, 200, 100);
		assertEquals(1, game.drops.size());
		assertEquals(3, root.size());
		// Bounded at 400 steps of 25 ms, so a drop that never leaves fails the assertion instead
		// of looping.
		for (int i = 0; i < 400 && !game.drops.isEmpty(); i++) game.update(25);
		assertTrue(game.drops.isEmpty());
		assertEquals(2, root.size());
		assertTrue(steamAlpha(200, 300) < 242);

		// a drop without its image still falls and goes
		Launcher.dropImage = PlayN.assets().getImage("images/missing.png");
		for (int i = 0; i < 200; i++) mouse(MOUSE_DRAGGED, 300, 100);
		for (int i = 0; i < 400 && !game.drops.isEmpty(); i++) game.update(25);
		assertTrue(game.drops.isEmpty());
	}

	@Test
	public void cornerTapsAndAutoAdvance() {
		start(400, 400);
		show(91);
		// Top-right from 91 gives 1, and top-left from 1 gives 91. Taps at top-middle and
		// bottom-left keep the same photo layer.
		tap(390, 10);
		assertEquals(1, game.currentImage);
		tap(10, 10);
		assertEquals(91, game.currentImage);
		ImageLayer photo = game.photoLayer;
		tap(200, 10);
		tap(10, 390);
		assertSame(photo, game.photoLayer);
		assertFalse(game.paused);

		// Set 25 short of 1000000 so that one update(25) reaches that mark. A bottom-right tap
		// toggles paused, and while paused the same step leaves the index at 90.
		game.upTime = 1000000 - 25;
		game.update(25);
		assertEquals(90, game.currentImage);
		tap(390, 390);
		assertTrue(game.paused);
		game.upTime = 1000000 - 25;
		game.update(25);
		assertEquals(90, game.currentImage);
		tap(390, 390);
		assertFalse(game.paused);
	}

	@Test
	public void backKeyClosesOncePerSecond() throws Exception {
		start(400, 400);
		// Waits over a second after start. Of the two back presses sent right after, only one may
		// close.
		Thread.sleep(1100);
		game.onKeyUp(new Keyboard.Event.Impl(0, Key.BACK));
		game.onKeyUp(new Keyboard.Event.Impl(0, Key.BACK));
		assertEquals(1, closes);
	}

	@Test
	public void musicDecodesAndCannotStopTheStart() throws Exception {
		AudioInputStream mp3 = AudioSystem.getAudioInputStream(getClass().getResource("/snd/mus.mp3"));
		AudioFormat f = mp3.getFormat();
		// Converts the MP3 stream to 16-bit signed little-endian PCM with 2 bytes per channel per
		// frame. A positive read shows that an installed MP3 provider decodes the file.
		AudioInputStream pcm = AudioSystem.getAudioInputStream(new AudioFormat(
				AudioFormat.Encoding.PCM_SIGNED, f.getSampleRate(), 16, f.getChannels(), f.getChannels() * 2,
				f.getSampleRate(), false), mp3);
		assertTrue(pcm.read(new byte[4096]) > 0);
		// no sound device here: playing fails, and the start goes on
		Launcher.startMusic();
	}
}
