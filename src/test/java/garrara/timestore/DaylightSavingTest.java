package garrara.timestore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/**
 * The daylight-saving rules of CityData, on days of 2026 set through the saved time adjustment,
 * as updateDst reads it. Cities: 0 Adelaide (rule 2), 3 Anchorage (rule 1),
 * 7 Baghdad (rule 10), 18 Cairo (rule 4).
 */
public class DaylightSavingTest {

	private static boolean daylight(int city, int month, int day) {
		GlobalTimeStore settings = new GlobalTimeStore(null);
		settings.timeOffset = Emulator.noon(month, day) - System.currentTimeMillis();
		CityData.dstActive = new boolean[19];
		CityData.updateDst(settings);
		return CityData.isDaylight(city);
	}

	@Test
	public void lastWeekStartTakesTheStartDay() {
		// rule 4: last Friday of April to last Thursday of September
		assertFalse(daylight(18, Calendar.APRIL, 23));
		assertTrue(daylight(18, Calendar.APRIL, 24));
	}

	@Test
	public void firstWeekEndTakesTheEndDay() {
		// rule 10: first Monday of April to first Tuesday of October
		assertTrue(daylight(7, Calendar.OCTOBER, 5));
		assertFalse(daylight(7, Calendar.OCTOBER, 6));
	}

	@Test
	public void firstSundayOfAprilStartsRuleOne() {
		assertFalse(daylight(3, Calendar.APRIL, 4));
		assertTrue(daylight(3, Calendar.APRIL, 5));
	}

	@Test
	public void ruleTwoRunsOverTheYearEndToTheLastSundayOfMarch() {
		assertTrue(daylight(0, Calendar.JANUARY, 15));
		assertTrue(daylight(0, Calendar.MARCH, 28));
		assertFalse(daylight(0, Calendar.MARCH, 29));
	}
}
