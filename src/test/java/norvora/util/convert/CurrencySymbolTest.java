/*
 * Tests CurrencySymbol through Example, rendering stored amounts and submitting one; the converter
 * follows the default FORMAT locale, so each test sets it.
 */
package norvora.util.convert;

import static org.junit.Assert.assertTrue;

import java.util.Locale;

import norvora.example.Pages;

import org.junit.After;
import org.junit.Test;

/**
 * The currency converter, formatting the stored values of a domain shown
 * through the example.
 */
public class CurrencySymbolTest {

  /** The default format locale, which each test sets, as it was before. */
  private final Locale formatLocale = Locale.getDefault(Locale.Category.FORMAT);

  @After
  public void restoreFormatLocale() {
    // JUnit 4 makes a new instance per test, so formatLocale holds the locale from before that
    // test.
    Locale.setDefault(Locale.Category.FORMAT, formatLocale);
  }

  @Test
  public void formatsAStoredAmountOnce() throws Exception {
    Locale.setDefault(Locale.Category.FORMAT, Locale.US);
    // Four stored amounts: two numbers, text that is no number, and an empty value.
    String out = Pages.run("<property path='p/a' domain='CURRENCY_SYMBOL'>"
      + "1234.5</property><property path='p/b' domain='CURRENCY_SYMBOL'>"
      + "2000</property><property path='p/c' domain='CURRENCY_SYMBOL'>"
      + "12 apples</property><property path='p/d' domain="
      + "'CURRENCY_SYMBOL'></property>"
      + "<render domain='CURRENCY_SYMBOL' source='p/a'/>"
      + "<render domain='CURRENCY_SYMBOL' source='p/b'/>"
      + "<render domain='CURRENCY_SYMBOL' source='p/c'/>"
      + "<render domain='CURRENCY_SYMBOL' source='p/d'/>");
    // The dollar has two decimals, so 1234.5 prints as $1,234.50 and 2000 as $2,000.00; the empty
    // value prints an empty line.
    assertTrue(out, out.contains("p/a\n$1,234.50\n"));
    assertTrue(out, out.contains("p/b\n$2,000.00\n"));
    assertTrue(out, out.contains("p/c\nerror: ClientException -132000 "
      + "[CURRENCY_SYMBOL]: JDEException -121750 [CURRENCY_SYMBOL, 12 "
      + "apples]"));
    assertTrue(out, out.contains("p/d\n\n"));
    Locale.setDefault(Locale.Category.FORMAT, Locale.GERMANY);
    out = Pages.run("<property path='p/a' domain='CURRENCY_SYMBOL'>987.6"
      + "</property><render domain='CURRENCY_SYMBOL' source='p/a'/>");
    // In Germany the comma is the decimal sign and the symbol follows after a no-break space; html
    // serialisation writes space and symbol as entities.
    assertTrue(out, out.contains("p/a\n987,60&nbsp;&euro;\n"));
  }

  @Test
  public void parsesAnAmountAsItIsFormatted() throws Exception {
    Locale.setDefault(Locale.Category.FORMAT, Locale.GERMANY);
    // The amount is submitted as an element of an address, so the assembled value shows it parsed
    // and formatted again, no-break space included.
    String out = Pages.run("<property path='p/a' domain='ADDRESS'>"
      + "</property><submit domain='ADDRESS' target='p/a'><item path="
      + "'header' value='US'/><item path='element[LINE1]' value="
      + "'987,60&#160;\u20ac' label='Amount' domain='CURRENCY_SYMBOL'/>"
      + "</submit>");
    assertTrue(out, out.contains("\nLINE1=987,60\u00a0\u20ac\n"));
  }
}
