/*
 * Stand-in of the Norvora web client (the host): the converter of the
 * server's money values, amounts written as plain decimals with two places.
 */
package norvora.util.client.domain.convert;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Formats and parses money amounts.
 */
public class SvrMoneyConverter {

  /**
   * @return the amount with two decimal places.
   */
  public String format(Object value) throws ConversionException {
    return ((BigDecimal) parse(String.valueOf(value)))
      .setScale(2, RoundingMode.HALF_UP).toPlainString();
  }

  /**
   * @return the amount as a BigDecimal.
   */
  public Object parse(String text) throws ConversionException {
    try {
      return new BigDecimal(text.trim());
    } catch (NumberFormatException e) {
      throw new ConversionException(text, e);
    }
  }
}
