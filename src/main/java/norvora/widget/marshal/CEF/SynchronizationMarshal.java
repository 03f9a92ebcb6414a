package norvora.widget.marshal.CEF;

import norvora.util.client.domain.marshal.MarshalException;
import norvora.util.client.domain.marshal.SimpleXPathADCMarshal;
import norvora.util.client.model.FormItem;
import norvora.util.common.path.Path;

import java.util.Map;

/**
 * This marshall assembles a string of xml tags with attribute id and value.
 *
 * Each tag is named after the second step of the item's path and placed
 * under a top level root 'evidence'. The id attribute comes from the third
 * step of the path and the value attribute from the form item.
 *
 * Will create...
 *
 * '<evidence><integratedserviceplan id="97625" value="42"/><agreement id=.../>...</evidence>'
 */
public class SynchronizationMarshal extends SimpleXPathADCMarshal {

  /**
   * Generates a string of xml tagged values from the evidence map.
   */
  public String assemble(Map<Path, FormItem> data)
    throws MarshalException {

    StringBuffer xmlString = new StringBuffer("<evidence>");

    for (Path path : data.keySet()) {
      xmlString.append("<").append(path.getStep(1).getSelector());
      xmlString.append(" id=\"");
      xmlString.append(escapeAttribute(path.getStep(2).getSelector()));
      xmlString.append("\" value=\"");
      xmlString.append(escapeAttribute(data.get(path).getValue()));
      xmlString.append("\"/>");
    }

    xmlString.append("</evidence>");

    return xmlString.toString();

  }

  /**
   * Escapes characters that are not allowed inside a quoted XML attribute.
   */
  private static String escapeAttribute(String value) {
    String text = String.valueOf(value);
    StringBuilder escaped = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&':
          escaped.append("&amp;");
          break;
        case '<':
          escaped.append("&lt;");
          break;
        case '>':
          escaped.append("&gt;");
          break;
        case '"':
          escaped.append("&quot;");
          break;
        case '\'':
          escaped.append("&apos;");
          break;
        default:
          escaped.append(c);
      }
    }
    return escaped.toString();
  }

}
