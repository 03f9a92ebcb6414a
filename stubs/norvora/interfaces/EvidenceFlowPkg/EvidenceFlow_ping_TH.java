/*
 * Stand-in of the Norvora application server's facade: the evidence flow's
 * call that tells whether a case's evidence flow has changed since.
 */
package norvora.interfaces.EvidenceFlowPkg;

import norvora.interfaces.AbstractTH;
import norvora.interfaces.ServerData;

/**
 * Compares the time the case's evidence flow last changed with the one the
 * page holds.
 */
public class EvidenceFlow_ping_TH extends AbstractTH {

  public EvidenceFlow_ping_TH() {
    super("key$caseID", "key$timeStamp", "result$hasDataChanged");
  }

  /**
   * "true" when the case changed later than the given time (milliseconds),
   * else "false".
   */
  @Override
  public void callServer() {
    String changed = ServerData.get("evidence-changed/" + get("key$caseID"));
    set("result$hasDataChanged", String.valueOf(changed != null
      && Long.parseLong(changed) > Long.parseLong(get("key$timeStamp"))));
  }
}
