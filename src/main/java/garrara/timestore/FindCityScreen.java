/*
 * Lets the user browse to a city and centres the map on it. Choosing a group opens a second list
 * of that group's cities; choosing a city there centres and refreshes the map and returns to it.
 * The same listener serves both lists, and the screen currently shown decides whether back returns
 * to the group list or to the map.
 */
package garrara.timestore;

import garrara.GlobalTime;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class FindCityScreen extends CityListScreen {

	private ChoiceGroup choices;
	/**
	 * Rebuilt each time a group is chosen.
	 */
	private List cityList;
	
	public FindCityScreen(GlobalTime globalTime) {
		super("Find City", globalTime);
	}
	
	public void commandAction(Command command, Displayable disp) {
		try {
			Display display = app.getDisplay();
			MapScreen mapScreen = app.getMapScreen();
			if (command == backCommand) {
				if (display.getCurrent() == cityList) {
					display.setCurrent(this);
				}
				else {
					mapScreen.resume();
					display.setCurrent(mapScreen);
				}
			}
			else if (command == List.SELECT_COMMAND) {
				if (display.getCurrent() == this) {
					int selectedIndex = this.getSelectedIndex();
					// groupStarts holds each group's first city index, and the next entry ends
					// that range; if groupStarts[2] were 10 and groupStarts[3] were 15, group 2
					// would list cities 10 to 14.
					int cityIndex = CityData.groupStarts[selectedIndex];
					int numCities = CityData.groupStarts[selectedIndex + 1]
						- cityIndex;
					cityList = new List("Find City", Choice.IMPLICIT);
					for (int i = 0; i < numCities; i++) {
						// append city
						cityList.append(CityData.cityNames[cityIndex + i], null);
					}
					cityList.addCommand(backCommand);
					cityList.setCommandListener(this);
					display.setCurrent(cityList);
				}
				else {
					// The group list still holds the group chosen earlier, so adding the position
					// in the city list gives the city's index in the full table.
					int selectedIndex = getSelectedIndex();
					int cityIndex = CityData.groupStarts[selectedIndex]
						+ cityList.getSelectedIndex();
					mapScreen.centerOn(
						CityData.xOfCity(cityIndex),
						CityData.mapY[cityIndex]
					);
					mapScreen.refresh();
					mapScreen.resume();
					display.setCurrent(mapScreen);
				}
			}
		}
		catch (Throwable e) {
			app.showError(e);
		}
	}

}
