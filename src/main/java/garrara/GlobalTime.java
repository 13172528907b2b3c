/*
 * Starts the application, tracks its lifecycle and hands out the shared screens. On first start,
 * startApp shows a splash canvas and records the time; the splash's first paint starts a thread
 * that runs run(), which loads the map image and the settings. If the settings load, the map
 * screen is centred on the saved position and shown once the splash has been up for at least a
 * second; otherwise needsSetup is set and a welcome alert leads into the local time screen. Each
 * screen and the settings are created on first request and then reused, so every screen shares the
 * same instances through this object.
 */
package garrara;

import garrara.timestore.CityData;
import garrara.timestore.FindCityScreen;
import garrara.timestore.GlobalTimeStore;
import garrara.timestore.LocalCityScreen;
import garrara.timestore.LocalTimeScreen;
import garrara.timestore.MapScreen;
import garrara.timestore.SiemensAppResources;
import garrara.timestore.SplashScreen;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GlobalTime extends MIDlet implements Runnable {

	private SplashScreen splashScreen;
	private Display display = Display.getDisplay(this);
	private GlobalTimeStore settings;
	private MapScreen mapScreen;
	private LocalTimeScreen localTimeScreen;
	private FindCityScreen findCityScreen;
	private LocalCityScreen localCityScreen;
	/**
	 * Set when the splash is shown; run() measures elapsed time from here to keep the splash
	 * visible for at least 1000 ms.
	 */
	private long startTime;
	/**
	 * Stays null until the first pauseApp; a non-null value tells startApp to resume instead of
	 * repeating the startup sequence.
	 */
	private Displayable previousScreen;
	/**
	 * Set by run() when no settings could be loaded; the local time and local city screens read it
	 * to route the user through setup, and the city screen clears it after saving.
	 */
	public boolean needsSetup;
	
	public void startApp() {
		System.gc();
		if (previousScreen != null) {
			// pauseApp stops the map animation, so it is restarted only when the map was the
			// screen being shown.
			if (previousScreen == mapScreen) {
				mapScreen.resume();
			}
			display.setCurrent(previousScreen);
		}
		else {
			splashScreen = new SplashScreen(this);
			display.setCurrent(splashScreen);
			// Forcing a paint now triggers the splash's first paint, which is what starts the
			// loading thread.
			splashScreen.repaint();
			splashScreen.serviceRepaints();
			startTime = System.currentTimeMillis();	
		}
	}
	
	public void pauseApp() {
		if (mapScreen != null) {
			mapScreen.stopAnimation();
		}
		// Remembered so the next startApp can return the user to the same screen.
		previousScreen = display.getCurrent();
	}
	
	public void destroyApp(boolean unconditional) {
		if (mapScreen != null) {
			mapScreen.running = false;
		}
	}
	
	public Display getDisplay() {
		return display;
	}
	
	public final FindCityScreen getFindCityScreen() {
		if (findCityScreen == null) {
			findCityScreen = new FindCityScreen(this);
		}
		return findCityScreen;
	}
	
	public final LocalCityScreen getLocalCityScreen() {
		if (localCityScreen == null) {
			localCityScreen = new LocalCityScreen(this);
		}
		return localCityScreen;
	}
	
	public final LocalTimeScreen getLocalTimeScreen() {
		if (localTimeScreen == null) {
			localTimeScreen = new LocalTimeScreen(this);
		}
		return localTimeScreen;
	}

	/**
	 * initLayout runs once, when the map screen is first created; callers must handle the
	 * Throwable this may raise.
	 */
	public final MapScreen getMapScreen() throws Throwable {
		if (mapScreen == null) {
			mapScreen = new MapScreen(this);
			mapScreen.initLayout();
		}
		return mapScreen;
	}
	
	public final GlobalTimeStore getSettings() {
		if (settings == null) {
			settings = new GlobalTimeStore(this);
		}
		return settings;
	}
	
	public void run() {
		try {
			SiemensAppResources.instance.loadWorldMap();
			System.gc();
			SiemensAppResources.instance.onReset();
			System.gc();
			// A false result from load sends startup down the setup path instead of straight to
			// the map.
			if (getSettings().load()) {
				
				// apply loaded settings
				CityData.updateDst(getSettings());
				
				// create map screen
				MapScreen localMapScreen = getMapScreen();
				localMapScreen.centerOn(getSettings().mapX, getSettings().mapY);
				localMapScreen.refresh();
								
				// delay to show splash screen for at least 1 second
				long displayTime = System.currentTimeMillis() - startTime;
				// Example: if loading took 300 ms the thread sleeps 700 ms more; at 1000 ms or
				// longer it does not sleep.
				if (displayTime < 1000) {
					try {
						Thread.sleep(1000 - displayTime);
					}
					catch (Exception e) { }
				}
				
				// show map screen
				display.setCurrent(localMapScreen);
				localMapScreen.resume();
			}
			else {
				// settings not loaded - run setup first
				needsSetup = true;
				
				// delay to show splash screen for at least 1 second
				long displayTime = System.currentTimeMillis() - startTime;
				try {
					Thread.sleep(1000 - displayTime);
				}
				catch (Exception e) { }
				
				// create alert
				Alert alert = new Alert("Setup");
				alert.setString("Welcome to Brightline GlobalTime!\nTo get started, please set the local time and choose the closest city in your timezone.");
				alert.setTimeout(Alert.FOREVER);
				
				// create local time screen
				// During setup the user must save a time, so cancel is removed until that save
				// adds it back.
				getLocalTimeScreen().hideCancelCommand();
				
				// show alert and local time screen
				display.setCurrent(alert, localTimeScreen);
			}
			
			// free most resources from splashscreen
			splashScreen.detachApp();
			splashScreen = null;
			System.gc();
		}
		catch (Throwable e) {
			// Any failure during startup, including from loading or building the map, ends on the
			// error screen.
			showError(e);
		}
	}
	
	public final void showError(Throwable e) {
		System.gc();
		Alert alert = new Alert("Error");
		alert.setString("Sorry - an error has occurred. Please contact " +
			"support@brightline.example with this information :\nVersion " +
			SiemensAppResources.instance.version + " : " + e
		);
		alert.setTimeout(Alert.FOREVER);
		alert.setType(AlertType.ERROR);
		// The error screen is a new splash with exitRequested set, so when the alert is dismissed
		// and it paints, the application shuts itself down.
		SplashScreen errorScreen = new SplashScreen(this);
		errorScreen.exitRequested = true;
		display.setCurrent(alert, errorScreen);
	}

}
