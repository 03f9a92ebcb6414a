/*
 * Stand-in of the Norvora application server: the evidence stacks that the
 * evidence flow monitors, kept in the server data as "stack/STACKID" (a
 * <stack caseID stackID versionNo> element), and the time each case's
 * evidence flow last changed, "evidence-changed/CASEID" (milliseconds).
 */
package norvora.interfaces.EvidenceFlowPkg;

import norvora.interfaces.AbstractTH;
import norvora.interfaces.ServerData;

import org.w3c.dom.Element;

/**
 * The stored stacks.
 */
final class Stacks {

  private Stacks() {
  }

  /**
   * @return the stored stack of the ID given on the stack element; an
   *         unknown ID fails.
   */
  static Element find(Element stack) throws Exception {
    String stored = ServerData.get("stack/" + stack.getAttribute("stackID"));
    if (stored == null) {
      throw new IllegalArgumentException("no stack "
        + stack.getAttribute("stackID"));
    }
    return AbstractTH.parse(stored).getDocumentElement();
  }

  /**
   * Stores the stack under its ID and marks its case changed now.
   */
  static void store(Element stack) throws Exception {
    ServerData.put("stack/" + stack.getAttribute("stackID"),
      AbstractTH.serialise(stack));
    changed(stack.getAttribute("caseID"));
  }

  static void changed(String caseID) {
    String last = ServerData.get("evidence-changed/" + caseID);
    long now = Math.max(System.currentTimeMillis(),
      last == null ? 0 : Long.parseLong(last) + 1);
    ServerData.put("evidence-changed/" + caseID, String.valueOf(now));
  }
}
