/*
 * Stand-in of the Norvora application server's facade: the advisor's call
 * that tells whether the advice a page shows has changed since.
 */
package norvora.interfaces.AdvisorPkg;

import norvora.interfaces.AbstractTH;
import norvora.interfaces.ServerData;

import org.w3c.dom.Element;

/**
 * Compares the time stamp of the stored advice of a context with the one the
 * page holds.
 */
public class Advisor_ping_TH extends AbstractTH {

  public Advisor_ping_TH() {
    super("key$adviceContextID", "key$timeStamp", "result$hasAdviceChanged");
  }

  /**
   * "true" when the stored advice with that adviceContextID has a later
   * timeStamp (milliseconds) than the given one, else "false".
   */
  @Override
  public void callServer() throws Exception {
    boolean changed = false;
    for (String advice : ServerData.startingWith("advice/").values()) {
      Element root = advice.isEmpty() ? null : parse(advice).getDocumentElement();
      if (root != null && root.getAttribute("adviceContextID")
        .equals(get("key$adviceContextID"))) {
        changed = Long.parseLong(root.getAttribute("timeStamp"))
          > Long.parseLong(get("key$timeStamp"));
      }
    }
    set("result$hasAdviceChanged", String.valueOf(changed));
  }
}
