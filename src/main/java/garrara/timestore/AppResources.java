/*
 * Holds the default menu labels, two feature flags, the version text, the list of city names and
 * the world map image. The map image is loaded only on first request and then kept. A subclass can
 * change the flags and version in its constructor and override how the image is loaded; the rest
 * of the code reaches these values through that subclass's single instance.
 */
package garrara.timestore;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class AppResources {
	
	// menu labels
	public String exitLabel = "Exit";
	public String aboutLabel = "About";
	public String saveLabel = "Save";
	public String cancelLabel = "Cancel";
	public String backLabel = "Back";
	public String findCityLabel = "Find city";
	
	/**
	 * True by default; the subclass constructor turns both flags off.
	 */
	public boolean timeEnabled = true;
	public boolean pointerEnabled = true;
	
	// version
	public String version = "1.2.1";
	public String year = "2002";
	
	// world map
	public Image worldMap;
	
	// bottom inset
	public int bottomInset = 0;
	
	// city names
	public String[] cityNames = new String[] {
		"Adelaide", "Algiers", "Amsterdam", "Anchorage",
		"Athens", "Atlanta", "Auckland", "Baghdad", "Bahrain",
		"Bangkok", "Beijing", "Belgrade", "Berlin", "Bombay",
		"Brussels", "Bucharest", "Budapest", "Buenos Aires",
		"Cairo", "Canberra", "Caracas", "Cape Town", "Casablanca",
		"Chicago", "Dallas", "Darwin", "Denver", "Dhaka", "Dubai",
		"Dublin", "Glasgow", "GMT", "Havana", "Helsinki", "Hong Kong",
		"Honolulu", "Houston", "Indianapolis", "Islamabad", "Istanbul",
		"Jakarta", "Java", "Johannesburg", "Kabul", "Kiev", "Kuala Lumpur",
		"Lima", "Lisbon", "London", "Los Angeles", "Madrid", "Manila",
		"Melbourne", "Mexico City", "Moscow", "Nairobi", "New Delhi",
		"New York", "Oslo", "Paris", "Perth", "Phoenix", "Port Moresby",
		"Prague", "Rangoon", "Reykjavik", "Rio De Janeiro", "Riyadh",
		"Rome", "Salt Lake City", "San Francisco", "San Juan",
		"Seattle", "Seoul", "Singapore", "Stockholm", "St Petersburg",
		"Sydney", "Taipei", "Tallinn", "Tehran", "Tel Aviv",
		"Tokyo", "Toronto", "Vancouver", "Vienna", "Vladivostok",
		"Warsaw", "Washington DC", "Zurich"
	};
	
	/**
	 * Refers to the same array as cityNames, so a change to an element through either field is
	 * seen through the other.
	 */
	public String cities[] = cityNames;
	
	/**
	 * Later calls keep the image already loaded instead of reading it again.
	 */
	public void loadWorldMap() throws IOException {
		if (worldMap == null) {
			worldMap = Image.createImage("/hbworldmap.png");
		}
	}

	/**
	 * Empty hook; run() calls it right after loading the map.
	 */
	public void onReset() {
	}
	
}
