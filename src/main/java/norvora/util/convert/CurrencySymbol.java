/*
 * Converts currency symbols to and from text by handing each format or parse call to a newly
 * created client-side converter with the same simple name, and keeps no fields of its own.
 */
package norvora.util.convert;

import norvora.util.client.domain.convert.ConversionException;
import norvora.util.client.domain.convert.SvrMoneyConverter;

/**
 * 
 * Converter implementation to handle currency symbols.
 * 
 */
public class CurrencySymbol extends SvrMoneyConverter {

  public String format(Object s) throws ConversionException {
    
    norvora.client.util.convert.CurrencySymbol currencySymbolConverter = 
      new norvora.client.util.convert.CurrencySymbol();
    
    return currencySymbolConverter.format(s);
  
  }

  public Object parse(String s) throws ConversionException {

    norvora.client.util.convert.CurrencySymbol currencySymbolConverter = 
      new norvora.client.util.convert.CurrencySymbol();
    
    return currencySymbolConverter.parse(s);
    
  }

}
