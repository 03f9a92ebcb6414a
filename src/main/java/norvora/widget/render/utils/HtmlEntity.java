/*
 * Lists frequently used HTML named entity references, each constant holding its literal text such
 * as "&ndash;". mappings() walks every constant and pairs that text with an XML 1.0 form, built by
 * first decoding the HTML 4 entity to its character and then re-escaping only what XML needs. The
 * result lets HTML-only entity names be replaced in XML output.
 */
package norvora.widget.render.utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Enum of frequently used HTML entity values
 */
public enum HtmlEntity {
  // HTML Punctuation Codes
  NDASH("&ndash;"), MDASH("&mdash;"), IEXCL("&iexcl;"), IQUEST("&iquest;"),

  /**
   * QUOT, together with AMP, LT and GT, maps to itself in mappings(), since its decoded character
   * is one that XML 1.0 escaping turns back into the same entity.
   */
  QUOT("&quot;"), LDQUO("&ldquo;"), RDQUO("&rdquo;"), LSQUO("&lsquo;"),
  RSQUO("&rsquo;"),

  LAQUO("&laquo;"), RAQUO("&raquo;"),

  // HTML Special Character Codes
  NBSP("&nbsp;"), AMP("&amp;"), CENT("&cent;"), COPY("&copy;"),
  DIVIDE("&divide;"), GT("&gt;"), LT("&lt;"), MICRO("&micro;"),
  MIDDOT("&middot;"), PARA("&para;"), PLUSMN("&plusmn;"), EURO("&euro;"),
  POUND("&pound;"), REG("&reg;"), SECT("&sect;"), TRADE("&trade;"),
  YEN("&yen;"),

  // Commonly Used Entities
  DEG("&deg;"), AACUTE("&aacute;"), AACUTE_UPPER("&Aacute;"),
  AGRAVE("&agrave;"), AGRAVE_UPPER("&Agrave;"), ACIRC("&acirc;"),
  ACIRC_UPPER("&Acirc;"), ARING("&aring;"), ARING_UPPER("&Aring;"),
  ATILDE("&atilde;"), ATILDE_UPPER("&Atilde;"), AUML("&auml;"),
  AUML_UPPER("&Auml;"), AELIG("&aelig;"), AELIG_UPPER("&AElig;"),
  CCEDIL("&ccedil;"), CCEDIL_UPPER("&Ccedil;"), EACUTE("&eacute;"),
  EACUTE_UPPER("&Eacute;"), EGRAVE("&egrave;"), EGRAVE_UPPER("&Egrave;"),
  ECIRC("&ecirc;"), ECIRC_UPPER("&Ecirc;"), EUML("&euml;"),
  EUML_UPPER("&Euml;"), IACUTE("&iacute;"), IACUTE_UPPER("&Iacute;"),
  IGRAVE("&igrave;"), IGRAVE_UPPER("&Igrave;"), ICIRC("&icirc;"),
  ICIRC_UPPER("&Icirc;"), IUML("&iuml;"), IUML_UPPER("&Iuml;"),
  NTILDE("&ntilde;"), NTILDE_UPPER("&Ntilde;"), OACUTE("&oacute;"),
  OACUTE_UPPER("&Oacute;"), OGRAVE("&ograve;"), OGRAVE_UPPER("&Ograve;"),
  OCIRC("&ocirc;"), OCIRC_UPPER("&Ocirc;"), OSLASH("&oslash;"),
  OSLASH_UPPER("&Oslash;"), OTILDE("&otilde;"), OTILDE_UPPER("&Otilde;"),
  OUML("&ouml;"), OUML_UPPER("&Ouml;"), SZLIG("&szlig;"), UACUTE("&uacute;"),
  UACUTE_UPPER("&Uacute;"), UGRAVE("&ugrave;"), UGRAVE_UPPER("&Ugrave;"),
  UCIRC("&ucirc;"), UCIRC_UPPER("&Ucirc;"), UUML("&uuml;"),
  UUML_UPPER("&Uuml;"), YUML("&yuml;");

  /**
   * The full reference, ampersand and semicolon included; it becomes the key in mappings().
   */
  private String name;

  private HtmlEntity(String name) {
    this.name = name;
  }

  /**
   * @return a map of all the entity mappings that can by used to map html
   *         entities into plain text for inputs such as CDATA.
   */
  public static Map<String, String> mappings() {
    // A new map is built on every call, so a caller changing it does not affect other callers.
    final Map<String, String> mappings = new HashMap<String, String>();

    for (HtmlEntity entity : values()) {
      // For example, "&eacute;" decodes to é, which escapeXml10 leaves as is, giving the entry
      // "&eacute;" → "é". "&amp;" decodes to "&", which is escaped back to "&amp;".
      mappings.put(entity.name,
          StringEscapeUtils
              .escapeXml10(StringEscapeUtils.unescapeHtml4(entity.name)));
    }

    return mappings;
  }
}
