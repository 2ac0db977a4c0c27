/*
 * Desktop start. The desktop has no ad service and no store: showAds, hideAds and
 * showLitePopup are stand-ins that only log a line.
 */
package co.priratia.java;

import co.priratia.core.Launcher;
import co.priratia.core.LauncherInterface;
import playn.core.PlayN;
import playn.java.JavaPlatform;

public class LauncherJava implements LauncherInterface {

	public static void main(String[] args) {
		JavaPlatform.register();
		PlayN.run(new Launcher(new LauncherJava()));
	}

	@Override
	public void showAds() {
		PlayN.log().info("showAds: no ad service on the desktop");
	}

	@Override
	public void hideAds() {
		PlayN.log().info("hideAds: no ad service on the desktop");
	}

	@Override
	public void closeLauncher() {
		System.exit(0);
	}

	@Override
	public void showLitePopup() {
		PlayN.log().info("showLitePopup: no store on the desktop");
	}
}
