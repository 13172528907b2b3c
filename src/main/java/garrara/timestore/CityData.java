/*
 * Holds the static city and time-zone tables and the helpers that turn a city index into a UTC
 * offset, a daylight-saving flag, a map x position or a formatted clock string. A city index
 * selects mapY, zoneIndex and cityNames; the zone index then selects zoneOffsetsMs and
 * zoneRuleIndex, and the rule code selects dstActive. updateDst is the only code here that sets
 * dstActive entries, so isDaylight reports false until it has run. The map x data is sorted by x,
 * and cityOrder gives the city at each position.
 */
package garrara.timestore;

import java.util.Calendar;
import java.util.Date;

public class CityData {

  /** Zone/city names and labels (loaded from resources at class init). */
  public static String[] cityNames;
  /**
   * Both arrays are filled from the shared resources instance in the static initializer below;
   * cityNames is looked up by city index.
   */
  public static String[] zoneLabels;

  /** Letter ranges for city list navigation. */
  public static String[] groupNames = {
    "A", "B", "C-F", "G-I", "J-L", "M-O", "P-R", "S", "T", "U-Z"
  };
  /**
   * There is one more start than there are labels: range i runs from groupStarts[i] up to, but not
   * including, groupStarts[i + 1], so "A" covers 0 to 6, and the final 90 equals the number of
   * entries in mapX.
   */
  public static int[] groupStarts = { 0, 7, 18, 30, 40, 50, 59, 69, 78, 84, 90 };

  public static boolean ready;

  /** Daylight saving active state; indexed by rule code via zoneRuleIndex (all false by default). */
  public static boolean[] dstActive = new boolean[19];

  /** Map x-coordinates of the cities, in ascending order. */
  public static int[] mapX = { 12, 15, 28, 28, 28, 31, 34, 35, 39, 41, 42, 43, 47, 48, 48, 49, 50, 52, 52, 54, 55,
    56, 61, 68, 80, 85, 85, 86, 88, 88, 88, 88, 90, 91, 92, 93, 95, 96, 97, 97, 98, 98, 99, 99, 99, 99, 101, 101,
    101, 102, 103, 103, 103, 104, 105, 106, 107, 108, 109, 112, 114, 115, 116, 118, 122, 126, 127, 128, 135, 138,
    140, 140, 141, 144, 146, 148, 148, 149, 150, 150, 153, 155, 156, 159, 160, 162, 164, 165, 166, 177 };
  /** City indices in the same order as mapX. */
  public static int[] cityOrder = { 35, 3, 70, 72, 84, 49, 69, 61, 26, 53, 24, 36, 23, 5, 37, 32, 83, 46, 88, 57, 20,
    71, 17, 66, 65, 22, 47, 29, 30, 31, 48, 50, 59, 14, 2, 1, 58, 89, 12, 68, 63, 85, 11, 16, 21, 75, 33, 79, 87, 4,
    15, 39, 76, 42, 44, 18, 54, 81, 55, 7, 67, 8, 80, 28, 43, 38, 13, 56, 27, 64, 9, 45, 74, 40, 41, 34, 60, 10, 51,
    78, 73, 25, 86, 0, 82, 52, 19, 62, 77, 6 };
  /** Map y-coordinate of each city, indexed by city. */
  public static int[] mapY = { 59, 24, 16, 12, 25, 25, 61, 26, 30, 36, 22, 20, 17, 34, 17, 21, 19, 61, 28, 60, 37,
    60, 27, 21, 25, 49, 21, 31, 30, 15, 13, 15, 31, 12, 31, 32, 27, 22, 25, 23, 47, 47, 56, 25, 18, 40, 49, 23, 16,
    26, 22, 36, 62, 33, 15, 43, 29, 21, 13, 18, 59, 26, 48, 18, 34, 11, 54, 30, 22, 21, 23, 33, 19, 25, 41, 13, 13,
    59, 31, 14, 25, 27, 24, 19, 18, 19, 21, 16, 23, 19 };
  /** Zone index of each city, indexed by city. */
  public static int[] zoneIndex = { 23, 30, 9, 1, 10, 5, 25, 34, 11, 20, 21, 9, 9, 16, 9, 10, 9, 7, 31, 24, 6, 32,
    29, 4, 4, 37, 3, 18, 13, 8, 8, 29, 26, 10, 21, 0, 4, 27, 15, 10, 20, 20, 32, 14, 10, 21, 27, 8, 8, 2, 9, 21, 24,
    4, 11, 35, 16, 5, 9, 9, 21, 3, 38, 9, 19, 29, 28, 35, 9, 3, 2, 6, 2, 22, 21, 9, 11, 24, 21, 32, 12, 33, 22, 5,
    2, 9, 24, 9, 5, 9 };

  /** Zone UTC offsets in milliseconds. */
  public static int[] zoneOffsetsMs = { -36000000, -32400000, -28800000, -25200000, -21600000, -18000000,
    -14400000, -10800000, 0, 3600000, 7200000, 10800000, 12600000, 14400000, 16200000, 18000000, 19800000,
    20700000, 21600000, 23400000, 25200000, 28800000, 32400000, 34200000, 36000000, 43200000, -18000000,
    -18000000, -10800000, 0, 3600000, 7200000, 7200000, 7200000, 10800000, 10800000, 36000000, 34200000,
    36000000 };

  /** Daylight saving rule code for each zone. */
  public static int[] zoneRuleIndex = { 0, 1, 1, 1, 1, 1, 0, 0, 6, 6, 6, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2,
    12, 14, 0, 15, 0, 0, 4, 0, 7, 10, 0, 6, 0, 0 };

  /**
   * Added to a time while its city's daylight-saving rule is active; 3600000 is 60 × 60 × 1000.
   */
  public static final int oneHourMillis = 3600000;

  static {
    // Load city data from SiemensAppResources instance
    cityNames = SiemensAppResources.instance.cityNames;
    zoneLabels = SiemensAppResources.instance.cities;
  }

  /**
   * Day of week.
   */
  private static int weekday;
  /**
   * These scratch fields are static, so every caller of formatTime shares them.
   */
  private static String weekdayName;
  /**
   * Clock hour value.
   */
  private static int hour12;
  private static int minute;

  /**
   * Calendar.AM or Calendar.PM.
   **/
  private static int ampm;

  /**
   * Replaces the contents of buffer with the weekday, the 12-hour clock hour, a two-digit minute
   * and am or pm, with no space before the suffix; for example, a Tuesday at 21:05 gives "Tue
   * 9:05pm".
   */
  public static final void formatTime(StringBuffer buffer,
      Calendar calendar)
  {
    weekday = calendar.get(Calendar.DAY_OF_WEEK);

    weekdayName = null;
    switch (weekday)
    {
      case Calendar.MONDAY:
        weekdayName = "Mon";
        break;

      case Calendar.TUESDAY:
        weekdayName = "Tue";
        break;

      case Calendar.WEDNESDAY:
        weekdayName = "Wed";
        break;

      case Calendar.THURSDAY:
        weekdayName = "Thu";
        break;

      case Calendar.FRIDAY:
        weekdayName = "Fri";
        break;

      case Calendar.SATURDAY:
        weekdayName = "Sat";
        break;

      case Calendar.SUNDAY:
        weekdayName = "Sun";
        break;
    }

    // Hour for 12 hour clock.
    hour12 = calendar.get(Calendar.HOUR);
    // HOUR runs from 0 to 11, so noon and midnight both read 0 and are shown as 12.
    if (hour12 == 0)
    {
      hour12 = 12;
    }

    // Minute.
    minute = calendar.get(Calendar.MINUTE);

    // Calendar.AM or Calendar.PM.
    ampm = calendar.get(Calendar.AM_PM);

    buffer.setLength(0);

    buffer.append(weekdayName);
    buffer.append(' ').append(hour12);
    buffer.append(':');
    appendTwoDigits(buffer, minute);
    if (ampm == Calendar.AM)
    {
      buffer.append("am");
    } else
    {
      buffer.append("pm");
    }
  }

  /**
   * Appends a two digit number to the specified StringBuffer.
   * 
   * @param buffer
   *          A StringBuffer.
   * @param value
   *          The value to append.
   */
  public static final void appendTwoDigits(StringBuffer buffer,
      int value)
  {
    // Pads single digits only: 7 becomes "07", 42 stays "42", and values of 100 or more are
    // appended in full.
    if (value < 10)
    {
      buffer.append('0');
    }
    buffer.append(value);
  }

  /**
   * Is the current city in daylight saving or not?
   * 
   * @param cityIndex
   *          A city index value.
   * 
   * @return True if daylight saving is in effect; otherwise false returned.
   */
  public static final boolean isDaylight(int cityIndex)
  {
    // Three lookups: city to zone, zone to rule code, rule code to flag. For city 0, zoneIndex
    // gives 23 and zoneRuleIndex[23] is 2, so dstActive[2] is returned. updateDst never sets entry
    // 0, which starts false.
    return (dstActive[zoneRuleIndex[zoneIndex[cityIndex]]]);
  }

  /**
   * Offsets in milliseconds from GMT.
   * 
   * @param cityIndex
   *          City index
   * @return Offset in milliseconds.
   */
  public static final int zoneOffset(int cityIndex)
  {
    // For city 0, zoneIndex[0] is 23 and zoneOffsetsMs[23] is 34200000, which is nine and a half
    // hours.
    return zoneOffsetsMs[zoneIndex[cityIndex]];
  }

  /**
   * A linear search is needed because mapX is in x order rather than city order. Returns 0 when
   * cityIndex is not in cityOrder; no real entry has that value, since the smallest x is 12.
   */
  public static final int xOfCity(int cityIndex)
  {
    for (int i = 0; i < cityOrder.length; i++)
    {
      if (cityIndex == cityOrder[i])
      {
        return (mapX[i]);
      }
    }

    return 0;
  }

  /**
   * Shifts the current time by settings.timeOffset, then tests rule codes 1 to 18 against that
   * day's month, week of the month and weekday, and sets dstActive for each code whose period
   * contains it.
   */
  public static final void updateDst(GlobalTimeStore settings) {
    Calendar calendar = Calendar.getInstance();
    Date date = calendar.getTime();
    date.setTime(date.getTime() + settings.timeOffset);
    calendar.setTime(date);

    // check current time/date details
    int month = calendar.get(Calendar.MONTH);
    // week of the month, starting at 1
    int week = ((calendar.get(Calendar.DAY_OF_MONTH) - 1) / 7) + 1;
    // Adding 71 (ten sevens plus one) keeps the remainder positive and gives the weekday of the
    // 1st. On Tuesday the 15th (DAY_OF_WEEK 3), week is 14 / 7 + 1 = 3 and firstDay is (3 + 71 -
    // 15) % 7 = 3, also a Tuesday; a 1st that falls on a Saturday comes out as 0.
    int day = calendar.get(Calendar.DAY_OF_WEEK);
    // weekday offset of the first day of the month
    int firstDay = (day + 71 - calendar.get(Calendar.DAY_OF_MONTH)) % 7;

    // in the last week of a switch month: weekday of the month's last day
    int switchDate = 0;
    // switchEnable is set only within the last seven days of February, March, April, September and
    // October; otherwise switchDate stays 0.
    boolean switchEnable = false;
    switch (month) {
    case Calendar.FEBRUARY:
      // Non-leap years start at day 22 and use 27; years divisible by 4 start at day 23 and use
      // 28, because the month is one day longer.
      if (calendar.get(Calendar.DAY_OF_MONTH) >= 22) {
        // check if leap year
        if ((calendar.get(Calendar.YEAR) % 4) == 0) {
          if (calendar.get(Calendar.DAY_OF_MONTH) >= 23) {
            switchEnable = true;
            switchDate = (firstDay + 28) % 7;
            switchDate += 1;
          }
        } else {
          switchEnable = true;
          switchDate = (firstDay + 27) % 7;
          switchDate += 1;
        }
      }
      break;
    case Calendar.MARCH:
    case Calendar.OCTOBER:
      if (calendar.get(Calendar.DAY_OF_MONTH) >= 25) {
        switchEnable = true;
        // For a month whose firstDay is 3, (3 + 30) % 7 is 5, so switchDate becomes 6.
        switchDate = (firstDay + 30) % 7;
        switchDate += 1;
      }
      break;
    case Calendar.APRIL:
    case Calendar.SEPTEMBER:
      if (calendar.get(Calendar.DAY_OF_MONTH) >= 24) {
        switchEnable = true;
        switchDate = (firstDay + 29) % 7;
        switchDate += 1;
      }
      break;
    }

    // identify the relative dates to compare
    int daysFromSwitch = (day + 7 - switchDate) % 7;
    // daysFromSwitch and daysFromFirst are day distances from 0 to 6, measured from switchDate and
    // from firstDay to today's weekday; with day 3 and switchDate 6, daysFromSwitch is
    // (3 + 7 - 6) % 7 = 4.
    int daysFromFirst = (day + 7 - firstDay) % 7;

    // rule per code: start/end week of month (5 = last week), weekday and month
    int[] startWeek = { 0, 1, 5, 1, 5, 1, 5, 1, 5, 1, 1, 1, 1, 1, 1, 1, 2, 2, 1 };
    int[] startDay = { 0, 1, 1, 1, 6, 1, 1, 6, 1, 6, 2, 1, 1, 7, 2, 1, 1, 1, 1 };
    // Months use Calendar numbering from 0, so 2, 3, 8 and 9 are March, April, September and
    // October. Index 0 is a placeholder skipped by the loop, and all six arrays must keep the 19
    // entries that match dstActive.
    int[] startMonth = { -1, 3, 9, 9, 3, 8, 2, 3, 2, 3, 3, 10, 9, 9, 3, 9, 9, 8, 9 };
    int[] endWeek = { 0, 5, 5, 5, 5, 1, 5, 1, 5, 2, 1, 5, 2, 3, 5, 5, 2, 2, 5 };
    int[] endDay = { 0, 1, 1, 1, 5, 1, 1, 6, 1, 6, 3, 1, 1, 7, 1, 1, 1, 1, 7 };
    int[] endMonth = { 0, 9, 2, 2, 8, 3, 9, 8, 8, 9, 9, 1, 2, 3, 9, 1, 2, 3, 1 };

    // initialise DST data
    for (int i = 1; i < startMonth.length; i++) {
      int sm = startMonth[i];
      int sw = startWeek[i];
      int sd = startDay[i];
      int em = endMonth[i];
      int ew = endWeek[i];
      int ed = endDay[i];
      // adjust relative days
      int srd;
      // srd and erd are offsets measured from switchDate for last-week rules (week 5) or from
      // firstDay otherwise, so they can be compared with daysFromSwitch and daysFromFirst.
      if (sw == 5) {
        srd = ((sd + 7) - switchDate) % 7;
      } else {
        srd = ((sd + 7) - firstDay) % 7;
      }
      int erd;
      if (ew == 5) {
        erd = ((ed + 7) - switchDate) % 7;
      } else {
        erd = ((ed + 7) - firstDay) % 7;
      }

      // check year/month, allowing the period to wrap over the year end
      boolean inPeriod;
      // For rule 2, sm 9 and em 2 wrap past the year end: month 11 or 1 passes the second test,
      // while month 5 fails it.
      if (sm < em) {
        inPeriod = (month >= sm) && (month <= em);
      } else {
        inPeriod = (month <= em) || (month >= sm);
      }
      if (inPeriod) {
        // In the start month, a last-week rule needs the final seven days to have begun and
        // daysFromSwitch to reach srd; other rules are active in any later week, and in the start
        // week once daysFromFirst reaches srd.
        if (month == sm) {
          if (sw == 5) {
            if (switchEnable && daysFromSwitch >= srd) {
              dstActive[i] = true;
            }
          } else {
            if (week >= sw) {
              if (week == sw) {
                if (daysFromFirst >= srd) {
                  dstActive[i] = true;
                }
              } else {
                dstActive[i] = true;
              }
            }
          }
        } else if (month == em) {
          // The end month mirrors this: a rule is active before the final seven days or while
          // daysFromSwitch is below erd, in any earlier week, or in the end week while
          // daysFromFirst is below erd.
          if (ew == 5) {
            if (!switchEnable || daysFromSwitch < erd) {
              dstActive[i] = true;
            }
          } else {
            if (week <= ew) {
              if (week == ew) {
                if (daysFromFirst < erd) {
                  dstActive[i] = true;
                }
              } else {
                dstActive[i] = true;
              }
            }
          }
        } else {
          // if you are not starting and you are not ending then you are active!
          dstActive[i] = true;
        }
      }
    }

    // release resources (well try to)
    calendar = null;
    date = null;
    startWeek = null;
    startDay = null;
    startMonth = null;
    endWeek = null;
    endDay = null;
    endMonth = null;
    System.gc();
  }
}
