/*
 * Stand-in for the ad SDK's overlay view (ads are not rebuilt): it shows nothing and only records the
 * scene that the game last set.
 */
package add.xnos;

public class _XnosOverlayView {

	/** The scene last set, 0 before any. */
	public static int sScene;

	public static void setScene(int scene) {
		sScene = scene;
	}
}
