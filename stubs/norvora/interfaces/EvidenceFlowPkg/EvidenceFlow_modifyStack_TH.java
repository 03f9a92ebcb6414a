/*
 * Stand-in of the Norvora application server's facade: the evidence flow's
 * call that changes a monitored stack.
 */
package norvora.interfaces.EvidenceFlowPkg;

import norvora.interfaces.AbstractTH;

import org.w3c.dom.Element;

/**
 * Replaces a stored stack (found by its stackID) with the given one.
 */
public class EvidenceFlow_modifyStack_TH extends AbstractTH {

  public EvidenceFlow_modifyStack_TH() {
    super("key$stackXML", "result$versionNo");
  }

  /**
   * Stores the given stack in the case of the stored one, at the next
   * versionNo.
   */
  @Override
  public void callServer() throws Exception {
    Element stack = parse(get("key$stackXML")).getDocumentElement();
    Element stored = Stacks.find(stack);
    stack.setAttribute("caseID", stored.getAttribute("caseID"));
    stack.setAttribute("versionNo", String.valueOf(
      Integer.parseInt(stored.getAttribute("versionNo")) + 1));
    Stacks.store(stack);
    set("result$versionNo", stack.getAttribute("versionNo"));
  }
}
