/*
 * Single shared resource set that turns both feature flags off, adds "s" to the version and loads
 * the map through the handset-specific call that skips image scaling.
 */
package garrara.timestore;

import java.io.IOException;

public class SiemensAppResources extends AppResources {

	public static SiemensAppResources instance = new SiemensAppResources();
	
	private SiemensAppResources() {
		timeEnabled = false;
		pointerEnabled = false;
		version += "s";
	}

	public void loadWorldMap() throws IOException {
		if (worldMap == null) {
			worldMap = com.siemens.mp.ui.Image.createImageWithoutScaling("/hbworldmap.png");
		}
	}
	
}
