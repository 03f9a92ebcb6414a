/*
 * Stand-in of the Norvora web client (the host): calendar arithmetic.
 */
package norvora.util.common.util;

import java.time.ZoneId;
import java.util.Date;

/**
 * Day numbers of dates.
 */
public final class CalendarUtils {

  /** The Julian day number of 1970-01-01. */
  private static final long EPOCH_JULIAN_DAY = 2440588L;

  private CalendarUtils() {
  }

  /**
   * @return the Julian day number of the date in the default time zone:
   *         consecutive days have consecutive numbers.
   */
  public static long getJulianDay(Date date) {
    return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate()
      .toEpochDay() + EPOCH_JULIAN_DAY;
  }
}
