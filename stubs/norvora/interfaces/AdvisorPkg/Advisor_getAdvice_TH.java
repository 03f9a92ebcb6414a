/*
 * Stand-in of the Norvora application server's facade: the advisor's call
 * that gives the advice of a page, from the server data "advice/CONTEXTKEY".
 */
package norvora.interfaces.AdvisorPkg;

import norvora.interfaces.AbstractTH;
import norvora.interfaces.ServerData;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Gets the advice XML of an advice context.
 */
public class Advisor_getAdvice_TH extends AbstractTH {

  public Advisor_getAdvice_TH() {
    super("key$adviceContextKeyName", "key$parameters", "result$adviceXML");
  }

  /**
   * The advice stored for the context key, each ${name} in it replaced by
   * the value of that page parameter (parameters as name=value&amp;...); ""
   * when the context has no advice.
   */
  @Override
  public void callServer() {
    String advice = ServerData.get("advice/" + get("key$adviceContextKeyName"));
    if (advice == null) {
      advice = "";
    }
    for (String parameter : get("key$parameters").split("&")) {
      int equals = parameter.indexOf('=');
      if (equals > 0) {
        advice = advice.replace("${" + parameter.substring(0, equals) + "}",
          StringEscapeUtils.escapeXml10(parameter.substring(equals + 1)));
      }
    }
    set("result$adviceXML", advice);
  }
}
