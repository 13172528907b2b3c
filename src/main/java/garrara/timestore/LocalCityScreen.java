/*
 * Lets the user choose their home city in two steps: a group from the list, then a form with one
 * exclusive choice per city in that group, with the saved city preselected when it is in that
 * group. Save stores the city, writes the settings, recentres the map and shows a confirmation
 * alert before the map. During setup it finishes the flow begun on the local time screen, which
 * removes the back command first; after the save it applies daylight saving, clears needsSetup and
 * restores back.
 */
package garrara.timestore;

import garrara.GlobalTime;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public class LocalCityScreen extends CityListScreen {

	/**
	 * Replaced each time a group is chosen and read when save is pressed.
	 */
	private ChoiceGroup cityChoice;
	
	public LocalCityScreen(GlobalTime globalTime) {
		super("Local City", globalTime);
	}
	
	/**
	 * Used during setup so the user cannot leave the list before choosing a city.
	 */
	public void removeBackCommand() {
		removeCommand(backCommand);
	}
	
	public void commandAction(Command command, Displayable disp) {
		try {
			Display display = app.getDisplay();
			MapScreen mapScreen = app.getMapScreen();
			if (command == backCommand) {
				// Back from the city form returns to the group list; back from the group list
				// returns to the map.
				if (display.getCurrent() == localForm) {
					display.setCurrent(this);
				}
				else {
					mapScreen.resume();
					display.setCurrent(mapScreen);
				}
			}
			else if (command == List.SELECT_COMMAND) {
				int selectedIndex = this.getSelectedIndex();
				int cityIndex = CityData.groupStarts[selectedIndex];
				int numCities = CityData.groupStarts[selectedIndex + 1]
					- cityIndex;
				String[] titles = new String[numCities];
				for (int i = 0; i < numCities; i++) {
					titles[i] = CityData.cityNames[cityIndex + i];
				}
				
				localForm = new Form("Local city");
				cityChoice = new ChoiceGroup(
					"Local city", Choice.EXCLUSIVE, titles, null
				);
				int localCityIndex = app.getSettings().cityIndex;
				// When the saved city lies outside this group nothing is preselected here and the
				// choice group keeps its default selection.
				for (int i = 0; i < numCities; i++) {
					if (localCityIndex == cityIndex + i) {
						cityChoice.setSelectedIndex(i, true);
					}
				}
				localForm.append(cityChoice);
				localForm.addCommand(saveCommand);
				localForm.addCommand(backCommand);
				localForm.setCommandListener(this);
				display.setCurrent(localForm);
			}
			else if (command == saveCommand) {
				// Save is only added to the city form, so cityChoice has been built for the group
				// still selected in this list.
				int selectedIndex = this.getSelectedIndex();
				int cityIndex = CityData.groupStarts[selectedIndex];
				int selectedCity = cityChoice.getSelectedIndex();
				GlobalTimeStore settings = app.getSettings();
				settings.setCity(cityIndex + selectedCity);
				settings.save();
				// Reads mapX and mapY after setCity, so the map is centred using the settings as
				// they stand after the new city is stored.
				mapScreen.centerOn(settings.mapX, settings.mapY);

				// show confirm screen
				Alert alert = null;
				// In setup the local time screen stored the offset without calling save, so this
				// save is the first to write both the time and the city.
				if (app.needsSetup) {
					alert = new Alert("Saved local city/time");
					alert.setString("Local city and time saved");
				}
				else {
					alert = new Alert("Saved local city");
					alert.setString("Local city saved");
				}
				alert.setTimeout(Alert.FOREVER);
				mapScreen.refresh();
				mapScreen.resume();
				display.setCurrent(alert, mapScreen);
				
				if (app.needsSetup) {
					// apply the saved settings
					CityData.updateDst(app.getSettings());
					
					// turn off setup flag and add back button
					app.needsSetup = false;
					this.addCommand(backCommand);
				}
			}
		}
		catch (Throwable e) {
			app.showError(e);
		}
	}
	
	/**
	 * Opens the list on the group that contains the saved city. Example: with groupStarts 0, 10,
	 * 25 and a saved index of 12, the loop moves past group 0 because 12 is at least 10, then
	 * stops at group 1 because 12 is below 25.
	 */
	public void afterInit() {
		int localCityIndex = app.getSettings().cityIndex;
		int group = 0;
		while (group < CityData.groupNames.length && localCityIndex >= CityData.groupStarts[group + 1]) {
			++group;
		}
		setSelectedIndex(group, true);
	}

}
