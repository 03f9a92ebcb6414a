/*
 * Stand-in of the Norvora web client (the host): the user's preferences, as
 * held in the session.
 */
package norvora.omega3.user;

import java.util.HashMap;
import java.util.Map;

import norvora.util.common.JDEException;

/**
 * Named preferences of the user, with the time format and separator.
 */
public class UserPreferences {

  private final Map<String, String> preferences =
    new HashMap<String, String>();

  private String timeFormat = "HH:mm";

  private String timeSeparator = " - ";

  /**
   * @return the preference, or null when it is not set.
   */
  public Object getUserPreference(String name) throws JDEException {
    return preferences.get(name);
  }

  public void setUserPreference(String name, String value) {
    preferences.put(name, value);
  }

  /**
   * @return the SimpleDateFormat pattern of times, e.g. "HH:mm".
   */
  public String getTimeFormat() {
    return timeFormat;
  }

  public void setTimeFormat(String timeFormat) {
    this.timeFormat = timeFormat;
  }

  /**
   * @return the text put between a start and an end time.
   */
  public String getTimeSeparator() {
    return timeSeparator;
  }

  public void setTimeSeparator(String timeSeparator) {
    this.timeSeparator = timeSeparator;
  }
}
