package garrara.timestore;

import garrara.GlobalTime;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs GlobalTime in MicroEmulator's headless runtime, loaded by this JVM's class loader, and
 * starts it again the way the emulator's launcher does; the record store lives in memory. The
 * tests press a screen's commands by their labels, as a user presses the soft keys.
 */
class Emulator {

	private static GlobalTime app;

	static GlobalTime start() throws Exception {
		Object old = MIDletBridge.getCurrentMIDlet();
		if (MIDletBridge.getMicroEmulator() == null) {
			Headless.main(new String[] { "--appclassloader", "system", "garrara.GlobalTime" });
		}
		else {
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		for (int i = 0; i < 200; i++) {
			Object midlet = MIDletBridge.getCurrentMIDlet();
			if (midlet != old && midlet instanceof GlobalTime) {
				app = (GlobalTime) midlet;
				// wait for the loading thread to leave the splash screen
				while (i++ < 200 && (current(app) == null || current(app) instanceof SplashScreen)) {
					Thread.sleep(50);
				}
				settle(app);
				return app;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("GlobalTime did not start");
	}

	/**
	 * Starts with saved settings: the home city and an adjustment that makes the app's clock read
	 * 12:00 on the given day of 2026, with the map position of that city.
	 */
	static GlobalTime startWithCity(int city, int month, int day) throws Exception {
		GlobalTimeStore settings = new GlobalTimeStore(freshStore());
		settings.cityIndex = city;
		settings.timeOffset = noon(month, day) - System.currentTimeMillis();
		settings.mapX = CityData.xOfCity(city);
		settings.mapY = CityData.mapY[city];
		settings.save();
		return start();
	}

	/**
	 * Empties the record store and clears the daylight-saving flags, as a new phone process would;
	 * returns the running app.
	 */
	static GlobalTime freshStore() throws Exception {
		if (MIDletBridge.getMicroEmulator() == null) {
			start();
		}
		try {
			RecordStore.deleteRecordStore("HBGlobalTime");
		}
		catch (Exception notThere) { }
		CityData.dstActive = new boolean[19];
		return app;
	}

	static long noon(int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(2026, month, day, 12, 0);
		return calendar.getTime().getTime();
	}

	/** Waits until the display has handled the screen changes asked for so far. */
	static void settle(GlobalTime app) throws Exception {
		final boolean[] done = new boolean[1];
		app.getDisplay().callSerially(new Runnable() {
			public void run() {
				synchronized (done) {
					done[0] = true;
					done.notify();
				}
			}
		});
		synchronized (done) {
			if (!done[0]) {
				done.wait(2000);
			}
		}
	}

	static Displayable current(GlobalTime app) {
		return app.getDisplay().getCurrent();
	}

	static Alert waitForAlert(GlobalTime app, String title) throws Exception {
		for (int i = 0; i < 250; i++) {
			if (current(app) instanceof Alert && title.equals(current(app).getTitle())) {
				return (Alert) current(app);
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no alert " + title + ", but " + current(app));
	}

	static boolean hasCommand(Displayable d, String label) throws Exception {
		return command(d, label) != null;
	}

	/** Presses the command with this label on the screen shown. */
	static void press(GlobalTime app, String label) throws Exception {
		Displayable d = current(app);
		Command c = command(d, label);
		if (c == null) {
			throw new AssertionError(d + " has no command " + label);
		}
		listener(d).commandAction(c, d);
		settle(app);
	}

	/** Selects an entry of the list shown. */
	static void select(GlobalTime app, int index) throws Exception {
		List list = (List) current(app);
		list.setSelectedIndex(index, true);
		listener(list).commandAction(List.SELECT_COMMAND, list);
		settle(app);
	}

	/** Paints the map and returns the texts it draws, in drawing order. */
	static Vector texts(MapScreen map) throws Exception {
		final Vector texts = new Vector();
		Graphics recorder = new Graphics() {
			public void drawImage(Image image, int x, int y, int anchor) { }
			public void drawLine(int x1, int y1, int x2, int y2) { }
			public void setColor(int red, int green, int blue) { }
			public void setFont(Font font) { }
			public void translate(int x, int y) { }
			public void drawString(String text, int x, int y, int anchor) {
				texts.addElement(text);
			}
		};
		Field backGraphics = MapScreen.class.getDeclaredField("backGraphics");
		backGraphics.setAccessible(true);
		// the map's own lock keeps the blink thread's paints out meanwhile
		synchronized (map) {
			Object screen = backGraphics.get(map);
			backGraphics.set(map, recorder);
			map.paint(recorder);
			backGraphics.set(map, screen);
		}
		return texts;
	}

	static Object field(Object o, String name) throws Exception {
		Class c = o.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			}
			catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
		}
	}

	private static Command command(Displayable d, String label) throws Exception {
		Vector commands = (Vector) call(d, "getCommands");
		for (int i = 0; i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			if (label.equals(c.getLabel())) {
				return c;
			}
		}
		return null;
	}

	private static CommandListener listener(Displayable d) throws Exception {
		return (CommandListener) call(d, "getCommandListener");
	}

	private static Object call(Displayable d, String name) throws Exception {
		Method m = Displayable.class.getDeclaredMethod(name, new Class[0]);
		m.setAccessible(true);
		return m.invoke(d, new Object[0]);
	}
}
