/*
 * Stand-in of the Norvora web client (the host): helpers of its tag library.
 * A frequency pattern is a unit letter and an interval: D (days), W (weeks),
 * M (months) or Y (years), e.g. "W2" for every two weeks; its text comes from
 * the bundle norvora.omega3.taglib.i18n.Frequency.
 */
package norvora.omega3.taglib;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import norvora.util.common.path.DataAccessException;

/**
 * Tag library helpers.
 */
public final class TagLibUtil {

  private TagLibUtil() {
  }

  /**
   * @return the frequency in words, e.g. "every 2 weeks".
   * @throws DataAccessException
   *           -121613 when the pattern is not a frequency pattern.
   */
  public static String translateFrequencyPattern(String pattern,
    Locale locale) throws DataAccessException {
    try {
      return new MessageFormat(ResourceBundle.getBundle(
        "norvora.omega3.taglib.i18n.Frequency", locale).getString(
          pattern.substring(0, 1)), locale).format(
            new Object[] {Integer.valueOf(pattern.substring(1))});
    } catch (MissingResourceException | IndexOutOfBoundsException
      | NumberFormatException e) {
      throw new DataAccessException(-121613, new String[] {pattern});
    }
  }
}
