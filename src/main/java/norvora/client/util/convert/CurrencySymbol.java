package norvora.client.util.convert;

import norvora.util.client.domain.convert.ConversionException;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Currency;
import java.util.Locale;

/**
 * Formats money amounts with the currency symbol and parses them back.
 * <p>
 * The currency, its symbol and its decimal places are those that
 * java.util.Currency gives for the default format locale. On input the
 * symbol (or the currency code) may be left out.
 */
public class CurrencySymbol {

  /**
   * Formats an amount with the currency symbol.
   *
   * @param value
   *          the amount: a number or its plain text
   * @return the amount with the symbol, e.g. "$1,234.50"; "" for no amount
   * @throws ConversionException
   *           when the value is not an amount
   */
  public String format(Object value) throws ConversionException {
    // A null or blank value formats as "" rather than failing.
    String amount = value == null ? "" : value.toString().trim();
    if (amount.length() == 0) {
      return "";
    }
    try {
      // BigDecimal keeps the decimal exact, and the currency instance pads it to the currency's
      // digits. For example, "1234.5" becomes "$1,234.50" in the US. Text such as "12 apples"
      // throws NumberFormatException.
      return NumberFormat.getCurrencyInstance(getLocale()).format(
        new BigDecimal(amount));
    } catch (NumberFormatException e) {
      throw new ConversionException(amount, e);
    }
  }

  /**
   * Parses an amount, with or without the currency symbol.
   *
   * @param text
   *          the amount as the user wrote it, e.g. "$1,234.50" or "1234.5"
   * @return the amount, a BigDecimal
   * @throws ConversionException
   *           when the text is not an amount
   */
  public Object parse(String text) throws ConversionException {
    Locale locale = getLocale();
    Currency currency = NumberFormat.getCurrencyInstance(locale)
      .getCurrency();
    String amount = text.replace(currency.getSymbol(locale), "")
      .replace(currency.getCurrencyCode(), "").replace("\u00a0", "").trim();
    DecimalFormat number = (DecimalFormat) NumberFormat
      .getNumberInstance(locale);
    number.setParseBigDecimal(true);
    // parse stops at the first character it cannot read. The index check then rejects trailing
    // text, so "12 apples" stops at index 2 and fails.
    ParsePosition position = new ParsePosition(0);
    Object parsed = number.parse(amount, position);
    if (parsed == null || position.getIndex() != amount.length()) {
      throw new ConversionException(text, null);
    }
    return parsed;
  }

  private Locale getLocale() {
    // The locale is read on each call, so a change to the default takes effect at once.
    return Locale.getDefault(Locale.Category.FORMAT);
  }
}
