package garrara.timestore;

import static garrara.timestore.Emulator.press;
import static garrara.timestore.Emulator.waitForAlert;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import garrara.GlobalTime;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * A failure while loading ends the app; its error screen's first paint starts the loading thread
 * once more, so this runs in an emulator of its own.
 */
public class LoadFailureTest {

	@Test
	public void failureWhileLoadingShowsErrorAndEndsTheApp() throws Throwable {
		GlobalTimeStore settings = new GlobalTimeStore(Emulator.freshStore());
		settings.cityIndex = 500;
		settings.save();
		GlobalTime app = Emulator.start();
		assertTrue(waitForAlert(app, "Error").getString().indexOf("Version 1.2.1s") > 0);
		press(app, "OK");
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == app; i++) {
			Thread.sleep(20);
		}
		assertNotSame(app, MIDletBridge.getCurrentMIDlet());
	}
}
