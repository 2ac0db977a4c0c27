/*
 * Platform hooks for showing and hiding ads, a popup, and closing, supplied by the host.
 */
package co.priratia.core;

public interface LauncherInterface {
	public void showAds();
	public void hideAds();
	public void closeLauncher();
	public void showLitePopup();
}
