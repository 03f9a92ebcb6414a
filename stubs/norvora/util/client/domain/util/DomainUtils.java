/*
 * Stand-in of the Norvora web client (the host): parses, validates and
 * formats values of a domain by the domain's type (PlugInRegistry):
 *   string    the text itself;
 *   codetable a code of the domain's code table, shown by its description;
 *   date      yyyy-MM-dd (or a Date), shown in the user's medium date style;
 *   datetime  yyyy-MM-dd'T'HH:mm:ss (or a Date), shown in the user's medium
 *             date and short time style;
 *   money     by the server's money converter (SvrMoneyConverter).
 * A domain with a converter plug-in is parsed and formatted by its converter.
 */
package norvora.util.client.domain.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import norvora.util.client.domain.ClientDomain;
import norvora.util.client.domain.convert.ConversionException;
import norvora.util.client.domain.convert.SvrMoneyConverter;
import norvora.util.common.JDEException;
import norvora.util.common.path.DataAccessor;
import norvora.util.common.plugin.PlugInRegistry;
import norvora.util.common.util.CodeItem;
import norvora.util.common.util.CodeTable;

/**
 * Parsing, validation and formatting by domain.
 */
public final class DomainUtils {

  private DomainUtils() {
  }

  public static String format(Object value, String domainName)
    throws JDEException {
    return format(value, ClientDomains.getClientDomain(domainName));
  }

  public static String format(Object value, ClientDomain domain)
    throws JDEException {
    if (value == null || "".equals(value)) {
      return "";
    }
    SvrMoneyConverter converter = converter(domain);
    if (converter != null) {
      try {
        return converter.format(value);
      } catch (ConversionException e) {
        throw new JDEException(-121750,
          new String[] {domain.getName(), value.toString()}, e);
      }
    }
    Locale locale = DataAccessor.current().getLocale();
    switch (domain.getType()) {
      case "codetable":
        CodeItem item = codeTable(domain).getItem(value.toString());
        return item == null ? value.toString() : item.getDescription();
      case "date":
        return DateFormat.getDateInstance(DateFormat.MEDIUM, locale)
          .format(toDate(value, "yyyy-MM-dd", domain));
      case "datetime":
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
          DateFormat.SHORT, locale)
          .format(toDate(value, "yyyy-MM-dd'T'HH:mm:ss", domain));
      default:
        return value.toString();
    }
  }

  /**
   * @return the value parsed by the domain's type.
   * @throws JDEException
   *           -121750 when the value is not of the domain, or is empty and
   *           mandatory; the first message argument names the domain.
   */
  public static Object parseAndValidate(String value, String domainName,
    boolean mandatory) throws JDEException {
    if (mandatory && (value == null || value.trim().isEmpty())) {
      throw new JDEException(-121750, new String[] {domainName});
    }
    return parseAndValidateGeneric(value, domainName);
  }

  public static Object parseAndValidateGeneric(String value, String domainName)
    throws JDEException {
    ClientDomain domain = ClientDomains.getClientDomain(domainName);
    if (value == null || value.isEmpty()) {
      return value;
    }
    SvrMoneyConverter converter = converter(domain);
    if (converter != null) {
      try {
        return converter.parse(value);
      } catch (ConversionException e) {
        throw new JDEException(-121750, new String[] {domainName, value}, e);
      }
    }
    switch (domain.getType()) {
      case "codetable":
        CodeItem item = codeTable(domain).getItem(value);
        if (item == null) {
          throw new JDEException(-121750, new String[] {domainName, value});
        }
        return item;
      case "date":
        return toDate(value, "yyyy-MM-dd", domain);
      case "datetime":
        return toDate(value, "yyyy-MM-dd'T'HH:mm:ss", domain);
      default:
        return value;
    }
  }

  /**
   * @return the name of the domain whose code table has that name.
   */
  public static String getCodeTableDomainName(String codeTableName)
    throws JDEException {
    return PlugInRegistry.getInstance().getCodeTableDomain(codeTableName)
      .getName();
  }

  /**
   * @return the domain's converter; the server's money converter for a money
   *         domain without one; else null.
   */
  private static SvrMoneyConverter converter(ClientDomain domain)
    throws JDEException {
    if (domain.hasPlugIn("converter")) {
      return (SvrMoneyConverter) domain.getPlugIn("converter");
    }
    return domain.getType().equals("money") ? new SvrMoneyConverter() : null;
  }

  private static CodeTable codeTable(ClientDomain domain)
    throws JDEException {
    String name = domain.getClientOptions().getCodeTableName();
    CodeTable table = DataAccessor.current().getCodeTable(name);
    if (table == null) {
      throw new JDEException(-121613, new String[] {name});
    }
    return table;
  }

  private static Date toDate(Object value, String pattern, ClientDomain domain)
    throws JDEException {
    if (value instanceof Date) {
      return (Date) value;
    }
    try {
      return new SimpleDateFormat(pattern).parse(value.toString().trim());
    } catch (ParseException e) {
      throw new JDEException(-121750,
        new String[] {domain.getName(), value.toString()}, e);
    }
  }
}
