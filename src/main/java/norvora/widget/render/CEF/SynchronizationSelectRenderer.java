package norvora.widget.render.CEF;

import norvora.util.client.ClientException;
import norvora.util.client.domain.ClientDomain;
import norvora.util.client.domain.render.edit.AbstractEditRenderer;
import norvora.util.client.model.Field;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.domain.DomainException;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;

import java.util.List;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * For displaying an Accept and Reject choice for identical evidence
 * matching. Used with participant  evidence. 
 *
 */
public class SynchronizationSelectRenderer extends AbstractEditRenderer {

  /**
   * Renders an accept checkbox and a reject checkbox from the first two entries of the field's
   * code table.
   */
  @Override
  public void render(Field field, DocumentFragment documentFragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {
    
    // The code table must hold at least two entries: index 0 is accept and index 1 is reject. The
    // code and description lists are read in parallel, and fewer entries throw
    // IndexOutOfBoundsException.
    String codetableName;
    
    // attempt to read the code table name from the domain with which the field 
    // is associated
    try {
      // The domain must be a ClientDomain for this cast to hold.
      codetableName = ( (ClientDomain) getDomain()).getClientOptions().getCodeTableName();      
    } catch  (DomainException domainException) {
      // Domain lookup failures surface as ClientException -132000, the same code TabRenderer uses
      // for parse failures.
      throw new ClientException(-132000, domainException);
    }
      
    // Obtain the accept and reject codes from the code table.
    List<Object> codeList = context.getDataAccessor().getRawList(
        ClientPaths.CODE_TABLE_PATH.extendPath(codetableName));
    
    // Obtain the description text for the accept and reject codes from the code 
    // table.  
    List<String> descriptionList = context.getDataAccessor().getList(
        ClientPaths.CODE_TABLE_PATH.extendPath(codetableName));

    // Create an outer container, within which will be a table to hold 
    // accept/reject option labels and check boxes. 
    Element div = documentFragment.getOwnerDocument().createElement("div");
    div.setAttribute("id", "identical-evidence-options"); 
    Element table = documentFragment.getOwnerDocument().createElement("table");
    div.appendChild(table);
    Element tbody = documentFragment.getOwnerDocument().createElement("tbody");
    table.appendChild(tbody);
    Element tr = documentFragment.getOwnerDocument().createElement("tr");
    tbody.appendChild(tr);
    Element td = documentFragment.getOwnerDocument().createElement("td");
    
    // Create a checkbox form entry for the accept item.
    Element applyInput = 
      documentFragment.getOwnerDocument().createElement("input");
    // Define the target path and label for the entry  
    String targetPath = "Action/Accept";
    // Both items share the LABEL parameter; only their target paths differ.
    String label = (String) field.getParameters().get("LABEL");
    // The returned id serves as both the id and the name, which ties the checkbox to Action/Accept
    // on submit.
    String targetID = context.addFormItem(field, label, targetPath);
    // Set up the check box attributes for the entry 
    applyInput.setAttribute("title", descriptionList.get(0).toString());
    applyInput.setAttribute("id", targetID);
    applyInput.setAttribute("type", "checkbox");
    applyInput.setAttribute("name", targetID);
    // The checkbox submits the raw code, while the visible label and tooltip show the description.
    applyInput.setAttribute("value", codeList.get(0).toString());
    // Create a label for the entry 
    Node textNode = documentFragment.getOwnerDocument()
                      .createTextNode(descriptionList.get(0).toString());
    
    td.appendChild(applyInput);
    td.appendChild(textNode);
    tr.appendChild(td);
    
    // td is reassigned only after the accept cell has been attached to the row.
    td = documentFragment.getOwnerDocument().createElement("td");

    // Create a checkbox form entry for the reject item. 
    Element rejectInput = 
      documentFragment.getOwnerDocument().createElement("input");
    // Define the target path and label for the entry  
    targetPath = "Action/Reject";
    label = (String) field.getParameters().get("LABEL");
    // Accept and reject are separate form items and plain checkboxes, so neither, one or both may
    // be submitted.
    targetID = context.addFormItem(field, label, targetPath);
    // Set up the check box attributes for the entry  
    rejectInput.setAttribute("title", descriptionList.get(1).toString());
    rejectInput.setAttribute("id", targetID);
    rejectInput.setAttribute("type", "checkbox");
    rejectInput.setAttribute("name", targetID);
    rejectInput.setAttribute("value", codeList.get(1).toString());
    // Create a label for the entry 
    textNode = documentFragment.getOwnerDocument()
            .createTextNode(descriptionList.get(1).toString());

    
    td.appendChild(rejectInput);
    td.appendChild(textNode);
    tr.appendChild(td);
    
    
    // Only the outer div is attached; the whole table is built beneath it first.
    documentFragment.appendChild(div);
 
  }

}
