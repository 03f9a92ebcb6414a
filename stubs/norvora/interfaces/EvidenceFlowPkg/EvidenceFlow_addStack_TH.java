/*
 * Stand-in of the Norvora application server's facade: the evidence flow's
 * call that starts monitoring a stack of evidence.
 */
package norvora.interfaces.EvidenceFlowPkg;

import norvora.interfaces.AbstractTH;
import norvora.interfaces.ServerData;

import org.w3c.dom.Element;

/**
 * Adds a stack (a &lt;stack caseID="..."&gt; element) to the store.
 */
public class EvidenceFlow_addStack_TH extends AbstractTH {

  public EvidenceFlow_addStack_TH() {
    super("key$stackXML", "result$stackID");
  }

  /**
   * Stores the stack under a new stackID, at versionNo 1.
   */
  @Override
  public void callServer() throws Exception {
    Element stack = parse(get("key$stackXML")).getDocumentElement();
    if (stack.getAttribute("caseID").isEmpty()) {
      throw new IllegalArgumentException("a stack needs a caseID");
    }
    stack.setAttribute("stackID", ServerData.nextID());
    stack.setAttribute("versionNo", "1");
    Stacks.store(stack);
    set("result$stackID", stack.getAttribute("stackID"));
  }
}
