/*
 * Each test drives GlobalTime through the Emulator helpers the way a user would: it starts the
 * app, presses commands by label and picks list entries. It then checks the screen shown, the
 * texts the map paints, and the settings read back with a new GlobalTimeStore. Every test begins
 * by emptying the shared record store, either through firstStart, Emulator.freshStore or
 * Emulator.startWithCity, so no test depends on the record another one left behind.
 */
package garrara.timestore;

import static garrara.timestore.Emulator.current;
import static garrara.timestore.Emulator.field;
import static garrara.timestore.Emulator.hasCommand;
import static garrara.timestore.Emulator.noon;
import static garrara.timestore.Emulator.press;
import static garrara.timestore.Emulator.select;
import static garrara.timestore.Emulator.texts;
import static garrara.timestore.Emulator.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import garrara.GlobalTime;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * The jobs of GlobalTime, each run as a user runs it, in MicroEmulator. City indices: 4 Athens,
 * 50 Madrid, 82 Tokyo; groups: 0 "A", 5 "M-O", 8 "T".
 */
public class GlobalTimeTest {

	/**
	 * Milliseconds in an hour (60 × 60 × 1000), used to compare time adjustments, such as the 7
	 * hours between Athens and Tokyo in December.
	 */
	private static final long HOUR = 3600000L;

	/** Starts on an empty record store and dismisses the "Setup" alert. */
	private static GlobalTime firstStart() throws Exception {
		// With no record in the store, the app takes its first-start path and puts up the "Setup"
		// alert.
		Emulator.freshStore();
		GlobalTime app = Emulator.start();
		waitForAlert(app, "Setup");
		press(app, "OK");
		return app;
	}

	@Test
	public void firstStartShowsSetupOverTheLocalTimeForm() throws Throwable {
		LocalTimeScreen form = (LocalTimeScreen) current(firstStart());
		// MicroEmulator's DateField keeps its label in a field of its own; getLabel answers null
		assertEquals("Check time is correct", field(form.get(0), "label"));
		assertTrue(hasCommand(form, "Save"));
		assertFalse(hasCommand(form, "Cancel"));
	}

	@Test
	public void damagedRecordShowsLoadErrorThenSetup() throws Throwable {
		Emulator.freshStore();
		RecordStore store = RecordStore.openRecordStore("HBGlobalTime", true);
		// Three bytes that the app cannot read as its settings record, so its load fails.
		store.addRecord(new byte[] { 1, 2, 3 }, 0, 3);
		store.closeRecordStore();
		GlobalTime app = Emulator.start();
		// loading is over once the splash is let go
		while (field(app, "splashScreen") != null) {
			Thread.sleep(20);
		}
		Emulator.settle(app);
		// after a load of over a second, Setup follows at once and may flash past the Load error
		// alert, or the emulator may show Load error over it until OK
		if ("Load error".equals(current(app).getTitle())) {
			press(app, "OK");
		}
		waitForAlert(app, "Setup");
		assertTrue(app.needsSetup);
		// Loading the same damaged record again answers false and is expected to put the "Load
		// error" alert up once more.
		assertFalse(new GlobalTimeStore(app).load());
		waitForAlert(app, "Load error");
	}

	@Test
	public void setupSavesCityAndTimeAndCentresTheMap() throws Throwable {
		GlobalTime app = firstStart();
		// Saving the time form unchanged keeps the phone's own time, which is why the saved
		// adjustment is checked to be under a minute.
		press(app, "Save");
		LocalCityScreen groups = (LocalCityScreen) current(app);
		// Before setup is over, the city groups list offers no Back; the last check shows that
		// this same list object gains Back afterwards.
		assertFalse(hasCommand(groups, "Back"));
		select(app, 0);
		((ChoiceGroup) ((Form) current(app)).get(0)).setSelectedIndex(4, true);
		press(app, "Save");
		assertEquals("Local city and time saved",
			waitForAlert(app, "Saved local city/time").getString());
		GlobalTimeStore saved = new GlobalTimeStore(app);
		assertTrue(saved.load());
		assertEquals(4, saved.cityIndex);
		assertTrue(Math.abs(saved.timeOffset) < 60000);
		// Setup is expected to centre the map on the chosen city, so the saved position is the map
		// position of Athens.
		assertEquals(102, saved.mapX);
		assertEquals(25, saved.mapY);
		press(app, "OK");
		MapScreen map = app.getMapScreen();
		assertSame(map, current(app));
		// Element 0 is the time line and element 1 the city under the crosshair.
		assertEquals("Athens", texts(map).elementAt(1));
		assertFalse(app.needsSetup);
		assertTrue(hasCommand(groups, "Back"));
	}

	@Test
	public void exitSavesTheCrosshairAndTheNextStartOpensThere() throws Throwable {
		GlobalTime app = Emulator.startWithCity(82, Calendar.DECEMBER, 16);
		long adjustment = app.getSettings().timeOffset;
		MapScreen map = app.getMapScreen();
		assertSame(map, current(app));
		// 16 December 2026 is a Wednesday and Tokyo keeps no daylight saving, so the noon set by
		// startWithCity shows unchanged; the time text ends in a space.
		assertEquals(Arrays.asList(new String[] { "Wed 12:00pm ", "Tokyo" }), texts(map));
		// Five steps down and five steps right move the crosshair 5 map units each way, which the
		// next start must bring back.
		for (int i = 0; i < 5; i++) {
			map.handleGameKey(map.getKeyCode(Canvas.DOWN));
			map.handleGameKey(map.getKeyCode(Canvas.RIGHT));
		}
		// a paint works out the crosshair's map position, which Exit saves
		texts(map);
		press(app, "Exit");
		// Exit ends the MIDlet, so Emulator.start below launches a new one that reads the saved
		// record.
		assertNotSame(app, MIDletBridge.getCurrentMIDlet());

		GlobalTime next = Emulator.start();
		assertEquals(adjustment, next.getSettings().timeOffset);
		assertEquals(CityData.xOfCity(82) + 5, next.getSettings().mapX);
		assertEquals(CityData.mapY[82] + 5, next.getSettings().mapY);
		map = next.getMapScreen();
		assertSame(map, current(next));
		texts(map);
		assertEquals(new Integer(CityData.xOfCity(82) + 5), field(map, "cursorMapX"));
		assertEquals(new Integer(CityData.mapY[82] + 5), field(map, "cursorMapY"));
		assertEquals(new Long(adjustment), field(map, "timeOffset"));
	}

	@Test
	public void mapKeysMoveTheCrosshairScrollAndWrap() throws Throwable {
		// 1 July: Athens is in daylight saving
		GlobalTime app = Emulator.startWithCity(4, Calendar.JULY, 1);
		MapScreen map = app.getMapScreen();
		// The star marks daylight saving, which puts the shown time one hour past the noon that
		// startWithCity sets.
		assertEquals(Arrays.asList(new String[] { "Wed 1:00pm* ", "Athens" }), texts(map));

		int right = map.getKeyCode(Canvas.RIGHT);
		int x = ((Integer) field(map, "cursorX")).intValue();
		// Holding the key for 300 ms must move the crosshair more than one step, so a held key
		// repeats; the sleep after release lets the last move land.
		map.keyPressed(right);
		Thread.sleep(300);
		map.keyReleased(right);
		Thread.sleep(100);
		assertTrue(((Integer) field(map, "cursorX")).intValue() > x + 1);

		// down to the bottom of the map, away from every city
		for (int i = 0; i < 90; i++) {
			map.handleGameKey(map.getKeyCode(Canvas.DOWN));
		}
		// Away from every city, the map draws "Local" first and the time second, without the
		// trailing space.
		assertEquals(Arrays.asList(new String[] { "Local", "Wed 1:00pm*" }), texts(map));

		// left: the crosshair stops at the margin, then the map scrolls and wraps at its left edge
		int left = map.getKeyCode(Canvas.LEFT);
		// This loop runs until the map is scrolled fully left and the crosshair sits at its
		// 20-pixel margin; the one extra press then wraps the scroll to 180.
		while (((Integer) field(map, "scrollX")).intValue() > 0
			|| ((Integer) field(map, "cursorX")).intValue() > 20) {
			map.handleGameKey(left);
		}
		map.handleGameKey(left);
		assertEquals(new Integer(180), field(map, "scrollX"));
		assertEquals(new Integer(20), field(map, "cursorX"));
		// right: the crosshair goes to the other margin, then the map wraps at its right edge
		int steps = map.getWidth() - 40;
		for (int i = 0; i <= steps; i++) {
			map.handleGameKey(right);
		}
		assertEquals(new Integer(0), field(map, "scrollX"));
	}

	@Test
	public void findCityCentresTheMapAndSavesNothing() throws Throwable {
		GlobalTime app = Emulator.startWithCity(4, Calendar.DECEMBER, 16);
		MapScreen map = app.getMapScreen();
		press(app, "Find city");
		FindCityScreen groups = (FindCityScreen) current(app);
		// Back steps from a group's cities to the groups list, then to the map.
		select(app, 8);
		press(app, "Back");
		assertSame(groups, current(app));
		press(app, "Back");
		assertSame(map, current(app));

		// two finds well inside five seconds: each shows the current time there
		press(app, "Find city");
		select(app, 8);
		// Entry 4 of group "T" is Tokyo, 7 hours ahead of Athens in December, so the noon in
		// Athens reads 7:00pm there; Madrid, one hour behind, reads 11:00am.
		select(app, 4);
		assertSame(map, current(app));
		assertEquals(Arrays.asList(new String[] { "Wed 7:00pm ", "Tokyo" }), texts(map));
		assertEquals(new Integer(CityData.xOfCity(82)), field(map, "cursorMapX"));
		press(app, "Find city");
		select(app, 5);
		select(app, 0);
		assertEquals(Arrays.asList(new String[] { "Wed 11:00am ", "Madrid" }), texts(map));

		// Finding a city leaves the saved home city and map position as they were.
		GlobalTimeStore saved = new GlobalTimeStore(app);
		saved.load();
		assertEquals(4, saved.cityIndex);
		assertEquals(102, saved.mapX);
	}

	@Test
	public void setLocalCityPreselectsItAndMovesTheClockToTheNewZone() throws Throwable {
		GlobalTime app = Emulator.startWithCity(4, Calendar.DECEMBER, 16);
		long adjustment = app.getSettings().timeOffset;
		press(app, "Set local city");
		LocalCityScreen groups = (LocalCityScreen) current(app);
		// The groups list opens on the current city's group, "A" for Athens, and that group's form
		// opens on Athens itself.
		assertEquals(0, groups.getSelectedIndex());
		select(app, 0);
		assertEquals(4, ((ChoiceGroup) ((Form) current(app)).get(0)).getSelectedIndex());
		press(app, "Back");
		select(app, 8);
		((ChoiceGroup) ((Form) current(app)).get(0)).setSelectedIndex(4, true);
		press(app, "Save");
		assertEquals("Local city saved", waitForAlert(app, "Saved local city").getString());

		GlobalTimeStore saved = new GlobalTimeStore(app);
		saved.load();
		assertEquals(82, saved.cityIndex);
		// The adjustment grows by the 7-hour difference, so the clock that read noon in Athens now
		// reads 7:00pm, the same moment in Tokyo.
		assertEquals(adjustment + 7 * HOUR, saved.timeOffset);
		assertEquals(CityData.xOfCity(82), saved.mapX);
		press(app, "OK");
		assertEquals(Arrays.asList(new String[] { "Wed 7:00pm ", "Tokyo" }),
			texts(app.getMapScreen()));
	}

	@Test
	public void setLocalTimeShowsAndSavesTheTimeAndCancelGoesBack() throws Throwable {
		GlobalTime app = Emulator.startWithCity(4, Calendar.DECEMBER, 16);
		MapScreen map = app.getMapScreen();
		press(app, "Set local time");
		DateField field = (DateField) ((Form) current(app)).get(0);
		// The form opens with the app's clock, which is within a minute of the noon that was set.
		assertTrue(Math.abs(field.getDate().getTime() - noon(Calendar.DECEMBER, 16)) < 60000);
		field.setDate(new Date(noon(Calendar.DECEMBER, 16) + 2 * HOUR));
		press(app, "Save");
		assertEquals("Local time saved", waitForAlert(app, "Saved local time").getString());

		GlobalTimeStore saved = new GlobalTimeStore(app);
		saved.load();
		// Phone time plus the saved adjustment is the app's clock, which should now read 2:00pm.
		long shown = System.currentTimeMillis() + saved.timeOffset;
		assertTrue(Math.abs(shown - noon(Calendar.DECEMBER, 16) - 2 * HOUR) < 60000);
		press(app, "OK");
		assertEquals(Arrays.asList(new String[] { "Wed 2:00pm ", "Athens" }), texts(map));

		press(app, "Set local time");
		// Cancel leaves the form without saving and returns to the map.
		press(app, "Cancel");
		assertSame(map, current(app));
	}

	@Test
	public void aboutAndHelp() throws Throwable {
		GlobalTime app = Emulator.startWithCity(4, Calendar.DECEMBER, 16);
		press(app, "About");
		// indexOf('*') > 0 checks that the Help text mentions the daylight-saving star somewhere
		// after its first character.
		assertTrue(waitForAlert(app, "About #!GlobalTime").getString().startsWith("Version 1.2.1s\n"));
		press(app, "OK");
		press(app, "Help");
		assertTrue(waitForAlert(app, "#!GlobalTime Help").getString().indexOf('*') > 0);
	}

	@Test
	public void pauseAndResumeBringBackTheScreenShown() throws Throwable {
		GlobalTime app = Emulator.startWithCity(4, Calendar.DECEMBER, 16);
		MapScreen map = app.getMapScreen();
		MIDletAccess access = MIDletBridge.getMIDletAccess(app);
		// Pausing clears the map's running flag, and resuming must show again whichever screen was
		// current, both for the map and for the groups list.
		access.pauseApp();
		assertFalse(map.running);
		access.startApp();
		Emulator.settle(app);
		assertSame(map, current(app));

		press(app, "Find city");
		FindCityScreen groups = (FindCityScreen) current(app);
		access.pauseApp();
		access.startApp();
		Emulator.settle(app);
		assertSame(groups, current(app));
	}
}
