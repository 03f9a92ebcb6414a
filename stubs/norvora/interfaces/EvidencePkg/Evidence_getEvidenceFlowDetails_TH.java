/*
 * Stand-in of the Norvora application server's facade: the evidence call
 * that gives the data an evidence flow shows for a case.
 */
package norvora.interfaces.EvidencePkg;

import norvora.interfaces.AbstractTH;
import norvora.interfaces.ServerData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads a case's evidence flow: the server data "evidence-flow/CASEID" (an
 * element; &lt;evidenceflow/&gt; when none), with the case's monitored
 * stacks added and the caseID and the time it last changed
 * ("evidence-changed/CASEID", else 0) set on it.
 */
public class Evidence_getEvidenceFlowDetails_TH extends AbstractTH {

  public Evidence_getEvidenceFlowDetails_TH() {
    super("caseID$caseID", "result$flowData$data");
  }

  @Override
  public void callServer() throws Exception {
    String caseID = get("caseID$caseID");
    String flow = ServerData.get("evidence-flow/" + caseID);
    Document data = parse(flow == null ? "<evidenceflow/>" : flow);
    Element root = data.getDocumentElement();
    String changed = ServerData.get("evidence-changed/" + caseID);
    root.setAttribute("caseID", caseID);
    root.setAttribute("timeStamp", changed == null ? "0" : changed);
    for (String stored : ServerData.startingWith("stack/").values()) {
      Element stack = parse(stored).getDocumentElement();
      if (stack.getAttribute("caseID").equals(caseID)) {
        root.appendChild(data.importNode(stack, true));
      }
    }
    set("result$flowData$data", serialise(root));
  }
}
