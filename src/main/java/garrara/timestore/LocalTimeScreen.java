/*
 * Lets the user set the local time shown by the application. Save stores the difference between
 * the entered time and the device clock as an offset, and resetDate reverses that sum to fill the
 * field. Normally the settings are written and the map is shown with an alert; during setup the
 * offset is kept unsaved and the user is sent on to the local city screen.
 */
package garrara.timestore;

import garrara.GlobalTime;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class LocalTimeScreen extends Form implements CommandListener {

	private DateField dateField;
	private GlobalTime app;
	
	private Command saveCommand;
	private Command cancelCommand;
	
	public LocalTimeScreen(GlobalTime globalTime) {
		super("Local Time");
		this.app = globalTime;
		
		String label = "Local time";
		// Chosen once, because the screen is created on first request and then reused.
		if (app.needsSetup) {
			label = "Check time is correct";
		}
		dateField = new DateField(label, DateField.DATE_TIME);
		append(dateField);
		// Reads the settings, so app must already be set above.
		resetDate();
		
		saveCommand = new Command(SiemensAppResources.instance.saveLabel, Command.OK, 2);
		cancelCommand = new Command(SiemensAppResources.instance.cancelLabel, Command.CANCEL, 2);
		
		addCommand(saveCommand);
		addCommand(cancelCommand);
		
		setCommandListener(this);
	}
	
	/**
	 * Called by run() at the start of setup so the user must save a time.
	 */
	public void hideCancelCommand() {
		removeCommand(cancelCommand);
	}
	
	public void commandAction(Command command, Displayable disp) {
		try {
			MapScreen mapScreen = app.getMapScreen();
			if (command == cancelCommand) {
				mapScreen.resume();
				app.getDisplay().setCurrent(mapScreen);
			}
			else if (command == saveCommand) {
				long currentTime = Calendar.getInstance().getTime().getTime();
				
				// calculate new time offset relative to the device clock
				long newTimeOffset = dateField.getDate().getTime() -
					currentTime - TimeZone.getDefault().getRawOffset();
				
				// save new time offset
				app.getSettings().setTimeOffset(newTimeOffset);
				
				if (app.needsSetup) {
					// go to select city screen
					LocalCityScreen localCityScreen = app.getLocalCityScreen();
					// The city list loses back so setup can only continue forward.
					localCityScreen.removeBackCommand();
					app.getDisplay().setCurrent(localCityScreen);
					addCommand(cancelCommand);
				}
				else {
					
					// Outside setup the offset is written at once; in setup the local city
					// screen's save writes it.
					app.getSettings().save();

					// show confirm screen
					Alert alert = new Alert("Saved local time");
					alert.setString("Local time saved");
					alert.setTimeout(Alert.FOREVER);
					mapScreen.refresh();
					mapScreen.resume();
					app.getDisplay().setCurrent(alert, mapScreen);
				}
			}
		}
		catch (Throwable e) {
			app.showError(e);
		}
	}

	/**
	 * Rebuilds the displayed time from the device clock, the stored offset and the zone's raw
	 * offset; in the code shown it runs only from the constructor.
	 */
	public void resetDate() {
		Calendar calendar = Calendar.getInstance();
		long localTime = calendar.getTime().getTime() + app.getSettings().timeOffset +
			TimeZone.getDefault().getRawOffset();
		// Daylight saving is a fixed one hour added when the saved zone uses it.
		if (CityData.isDaylight(app.getSettings().cityIndex)) {
			// add one hour for DST
			localTime += CityData.oneHourMillis;
		}
		calendar.setTime(new Date(localTime));
		dateField.setDate(calendar.getTime());
	}
	
}
