/*
 * Stand-in of the Norvora application server's facade: the evidence flow's
 * call that stops monitoring a stack.
 */
package norvora.interfaces.EvidenceFlowPkg;

import norvora.interfaces.AbstractTH;
import norvora.interfaces.ServerData;

import org.w3c.dom.Element;

/**
 * Removes a stored stack (found by its stackID).
 */
public class EvidenceFlow_removeStack_TH extends AbstractTH {

  public EvidenceFlow_removeStack_TH() {
    super("key$stackXML");
  }

  @Override
  public void callServer() throws Exception {
    Element stored = Stacks.find(parse(get("key$stackXML")).getDocumentElement());
    ServerData.remove("stack/" + stored.getAttribute("stackID"));
    Stacks.changed(stored.getAttribute("caseID"));
  }
}
