/*
 * Builds a scrollable thumbnail picker as a one-row table of three cells: a previous image button,
 * a container div holding one cell per thumbnailPicker entry, and a next image button. Each entry
 * is rendered through the context as a field with the THUMBNAIL_XML domain. After the markup is
 * built, it includes containerscroll.js and an onLoad script that hands the button and container
 * ids to the containerScroll object. The client script finds these elements only by the fixed id
 * constants, so the ids written on the elements and those written into the script come from the
 * same constants.
 */
package norvora.widget.render.CEF;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.widget.render.infrastructure.AbstractComponentRenderer;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renders a scrollable thumbnail picker with the id given
 * in the thumbnailPicker element.
 * 
 * expected input:
 * 
 * <XML_DATA attribute="thumbnailPicker">
 *        <thumbnailPicker id="containerId">
 *           <entry id="1">
 *               <thumbnail>../thumbnail1.jpg</thumbnail>
 *           </entry>
 *           <entry id="2">
 *               <thumbnail>../thumbnail2.jpg</thumbnail>
 *           </entry>
 *        </thumbnailPicker>
 * </XML_DATA>
 * 
 */
public class ThumbnailPickerRenderer extends AbstractComponentRenderer {
  
  // Number of items to scroll through
  private static final int kscrollItemCount = 2;
  
  // css definitions
  private static final String kprevButtonID = "prev-button";
  /**
   * The button and container ids below are written both as element ids and into the onLoad script
   * text.
   */
  private static final String knextButtonID = "next-button";
  private static final String kthumbnailPickerContainerID = "thumbnail-picker-container";
  private static final String  kthumbnailPickerContainerClass  =  "thumbnail-picker-container";
  private static final String  kthumbnailPickerButtonClass = "thumbnail-picker-button";
  private static final String  kpersonThumbnailID =  "person-thumbnail";

  public void render(Component component, DocumentFragment documentFragment, 
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException{

    Field field = (Field)component;

    FieldBuilder fBuilder =  ComponentBuilderFactory.createFieldBuilder();
    
    // The picker's id comes from the id attribute of the bound thumbnailPicker element and is set
    // on the outer div.
    String id = context.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath(
            "thumbnailPicker/@id"));
    
    Element parentDiv = documentFragment.getOwnerDocument().createElement("div");
    parentDiv.setAttribute("id", id);
    documentFragment.appendChild(parentDiv);

    Element tpTable = documentFragment.getOwnerDocument().createElement("table");
    parentDiv.appendChild(tpTable);
    
    // The button image locations are read from this resource bundle under the keys PreviousButton
    // and NextButton.
    String textResource = "norvora.widget.render.infrastructure.i18n.ThumbnailPicker";
    Path textPath = ClientPaths.GENERAL_RESOURCES_PATH.extendPath(textResource);
    
    // The stored value gets "../" in front of it, so a value of img/prev.png yields a src of
    // ../img/prev.png.
    String prevButtonImage = "../" + context.getDataAccessor().get(
        textPath.extendPath("PreviousButton"));
    
    String nextButtonImage = "../" + context.getDataAccessor().get(
        textPath.extendPath("NextButton"));
    
    Element tptbody = 
      documentFragment.getOwnerDocument().createElement("tbody");
    tpTable.appendChild(tptbody);
    
    Element tptr = 
      documentFragment.getOwnerDocument().createElement("tr");
    tptbody.appendChild(tptr);
    
    Element tptd = 
      documentFragment.getOwnerDocument().createElement("td");
    tptd.setAttribute("class", kthumbnailPickerButtonClass);
    tptr.appendChild(tptd);
    
    Element prevButton = 
      documentFragment.getOwnerDocument().createElement("input");
    prevButton.setAttribute("type", "image");
    prevButton.setAttribute("src",  prevButtonImage);
    prevButton.setAttribute("id",  kprevButtonID);
    prevButton.setAttribute("onclick", "containerScroll.gotoPrevElement();");
    tptd.appendChild(prevButton);
    
    tptd = 
      documentFragment.getOwnerDocument().createElement("td");
    tptd.setAttribute("class", kthumbnailPickerContainerClass);
    tptr.appendChild(tptd);
    
    // The entry count bounds the loop below; with no entries the container row holds no cells.
    int numberOfItems = context.getDataAccessor().count(
        field.getBinding().getSourcePath().extendPath(
        "thumbnailPicker/entry"));
    
    Element div = documentFragment.getOwnerDocument().createElement("div");
    div.setAttribute("id", kthumbnailPickerContainerID);
    tptd.appendChild(div);
    
    Element table = documentFragment.getOwnerDocument().createElement("table");
    table.setAttribute("class", "content");
    div.appendChild(table);
    
    Element tbody = 
      documentFragment.getOwnerDocument().createElement("tbody");
    table.appendChild(tbody);
    
    Element tr = 
      documentFragment.getOwnerDocument().createElement("tr");
    tbody.appendChild(tr);
    
    // Entries are addressed from 1 to the count inclusive, with the loop index placed in the empty
    // brackets of entry[].
    for (int i = 1; i <= numberOfItems; ++i) {
      Path pickerItemPath = field.getBinding().getSourcePath().extendPath(
      "thumbnailPicker/entry[]")
      .applyIndex(0, i, true);
      
      Element td = documentFragment.getOwnerDocument().createElement("td");
      td.setAttribute("class", kpersonThumbnailID);
      tr.appendChild(td);
      
      // The builder is shared across entries, so its source path and domain are reset on every
      // pass before the component is taken.
      fBuilder.setSourcePath(pickerItemPath);
      fBuilder.setDomain(context.getDomain("THUMBNAIL_XML"));
       
      // A fresh fragment per entry keeps each rendered thumbnail inside its own cell.
      DocumentFragment fieldFragment = documentFragment.getOwnerDocument().createDocumentFragment();
      context.render(fBuilder.getComponent(), fieldFragment, contract.createSubcontract());
      td.appendChild(fieldFragment); 
    }
    
    // next resource button
    tptd = 
      documentFragment.getOwnerDocument().createElement("td");
    tptd.setAttribute("class", kthumbnailPickerButtonClass);
    tptr.appendChild(tptd);
    
    Element nextButton = 
      documentFragment.getOwnerDocument().createElement("input");
    nextButton.setAttribute("type", "image");
    nextButton.setAttribute("src",  nextButtonImage);
    nextButton.setAttribute("id",  knextButtonID);
    nextButton.setAttribute("onclick", "containerScroll.gotoNextElement();");
    tptd.appendChild(nextButton);
    
    // The scroller script is included here, and the onLoad code below calls into the
    // containerScroll object.
    context.includeScriptURIs(
            "text/javascript",
            new String[] {"../CDEJ/jscript/containerscroll.js"});
    
    // initialise the container scroller once the page has loaded
    String scriptText =
        "dojo.addOnLoad(function (){\n" +
    			"containerScroll.prevButton = dojo.byId(\"" + kprevButtonID + "\");\n" +
    			"containerScroll.nextButton = dojo.byId(\"" + knextButtonID + "\");\n" +
    			"containerScroll.container = dojo.byId(\"" + kthumbnailPickerContainerID + "\");\n" +
    			"containerScroll.scrollItemCount = " + kscrollItemCount + ";\n" +
    			"containerScroll.initContainerScroll();\n" +
    		  "});";
    // The assembled onLoad text is registered as an inline JavaScript block.
    context.includeScripts("text/javascript",
        new String[] { scriptText });
  }
}
