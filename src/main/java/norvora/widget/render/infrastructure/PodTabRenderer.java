/*
 * Renders a Field as a Dojo tab container. It reads the container id and default tab id from the
 * field's source data, emits a hidden field carrying both as parameters, then builds a dijit
 * TabContainer div holding one ContentPane per tab entry. Each tab's body is rendered through the
 * context from that tab's body/data path, and each title is looked up in the tab's own resource
 * file. The Dojo modules this markup declares are registered first through initialize, and
 * acceptData limits the renderer to Field components.
 */
package norvora.widget.render.infrastructure;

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
import norvora.util.dom.html2.HTMLUtils;
import norvora.widget.render.CEF.Utils;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class PodTabRenderer extends AbstractComponentRenderer{
  
  public void render(Component component, DocumentFragment fragment,
      RendererContext rloContext, RendererContract rloContract) throws ClientException,
      DataAccessException, PlugInException {

    // One builder serves every tab: each loop pass calls readDomainStyle and sets the source and
    // target paths again before getComponent is called.
    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();
    Field field = (Field) component;

    //Get the tab container id and the default tab id from the metadata.
    String tabContainerID = rloContext.getDataAccessor()
        .get(field.getBinding().getSourcePath()
        .extendPath("tabs/@id"));
    String tabdefaultID = rloContext.getDataAccessor()
        .get(field.getBinding().getSourcePath()
        .extendPath("tabs/@default"));

    // Registers the three dijit modules whose dojoType values appear in the markup built below.
    initialize(fragment, rloContext, null);

    FieldBuilder fHiddenBuilder = ComponentBuilderFactory.createFieldBuilder(); 
    // The hidden field starts as a copy of this field, then gets its own target path, the
    // HIDDEN_FIELD domain and both ids as parameters.
    fHiddenBuilder.copy(field);
    setTargetPath(fHiddenBuilder, rloContext, field, field.getBinding().getSourcePath());

    fHiddenBuilder.setDomain(rloContext.getDomain("HIDDEN_FIELD"));
    fHiddenBuilder.setParameter("tabContainerID", tabContainerID);
    fHiddenBuilder.setParameter("defaultTab", tabdefaultID);
    
    DocumentFragment hiddenFieldFragment = fragment.getOwnerDocument()
        .createDocumentFragment();
    rloContext.render(fHiddenBuilder.getComponent(), hiddenFieldFragment,
        rloContract.createSubcontract());
    // Appended before the container div, so the hidden field comes ahead of the tabs in the
    // output.
    fragment.appendChild(hiddenFieldFragment);

    //add the container to display the dijit.layout.TabContainer.
    Element contentsDiv = fragment.getOwnerDocument()
        .createElement("div");
    contentsDiv.setAttribute("id", tabContainerID);
    contentsDiv.setAttribute("class", "tab-container " +tabContainerID);

    contentsDiv.setAttribute("dojoType", "dijit.layout.TabContainer");
    // With doLayout false, the TabContainer takes its height from the selected pane's content
    // instead of sizing its panes to itself.
    contentsDiv.setAttribute("doLayout", "false");
    fragment.appendChild(contentsDiv);

    Element startupScript = fragment.getOwnerDocument()
        .createElement("script");
    // A dojo/connect script with event startup runs when the widget starts; addOnLoad then defers
    // resize until the page has loaded.
    startupScript.setAttribute("type", "dojo/connect");
    startupScript.setAttribute("event", "startup");
    HTMLUtils.appendText(startupScript,
        "var _this=this;dojo.addOnLoad(function(){_this.resize();});");
    contentsDiv.appendChild(startupScript);

    /* iterate through list of tabs and render the actual component */
    int numberOfTabs = rloContext.getDataAccessor()
        .count(field.getBinding().getSourcePath()
        .extendPath("tabs/tab"));

    // The index runs from 1 to the count inclusive, so three tabs give the paths tabs/tab[1],
    // tabs/tab[2] and tabs/tab[3].
    for (int i = 1; i < (numberOfTabs + 1); i++) {
      Path tabSourcePath = field.getBinding().getSourcePath()
          .extendPath("tabs/tab[]")
					.applyIndex(0, i, true);

      //figure out the tabs title details.
      Path podResourceFilePath = ClientPaths.GENERAL_RESOURCES_PATH.extendPath(
          rloContext.getDataAccessor().get(
              tabSourcePath.extendPath(
              "title/data/resource/@file")));

      String titleKey = rloContext.getDataAccessor().get(
          tabSourcePath.extendPath(
          "title/data/resource/@property"));

      String selected = rloContext.getDataAccessor().get(
          tabSourcePath.extendPath("@selected"));

      String tabId = rloContext.getDataAccessor().get(
          tabSourcePath.extendPath("@id"));

      String label = null;
      try {
        label = rloContext.getDataAccessor().get(
        podResourceFilePath.extendPath(titleKey));
      } catch(DataAccessException dae) {
        // When the resource file has no entry for the key, the raw property key becomes the tab
        // label.
        label = titleKey;
      }

      //render the data for each tab.
      Path tabBodyDataPath = tabSourcePath
          .extendPath("body/data");

      Utils.readDomainStyle(rloContext, fBuilder, tabBodyDataPath);

      fBuilder.setSourcePath(tabBodyDataPath);
			setTargetPath(fBuilder, rloContext, field, tabBodyDataPath);

      // Each body renders into its own fragment, which is moved into the pane only after the pane
      // is attached to the container.
      DocumentFragment podBodyFragment = fragment.getOwnerDocument()
          .createDocumentFragment();
      rloContext.render(fBuilder.getComponent(),
          podBodyFragment, rloContract.createSubcontract());

      // create the dijit ContentPane.
      Element tabBodyDiv = fragment.getOwnerDocument()
          .createElement("div");

      tabBodyDiv.setAttribute("dojoType", "dijit.layout.ContentPane");
      tabBodyDiv.setAttribute("title", label);
      tabBodyDiv.setAttribute("id", tabId);
      // An empty @selected value leaves the attribute off; otherwise its text is copied through
      // unchanged.
      if (selected.length() != 0) {
        tabBodyDiv.setAttribute("selected", selected);
      }
      tabBodyDiv.setAttribute("class", "tab-content-pane");

      contentsDiv.appendChild(tabBodyDiv);

      /* Now actually add the data */
      tabBodyDiv.appendChild(podBodyFragment);
    }
  }

  private void initialize(DocumentFragment fragment, RendererContext cloContext,
      Element page) {
    String[] dojoLibraries = { "dijit.TitlePane", "dijit.layout.ContentPane",
        "dijit.layout.TabContainer" };
    cloContext.includeScriptsFor(dojoLibraries);
  }

  @Override
  public boolean acceptData(Object data) throws PlugInException {
    return data instanceof Field && super.acceptData(data);
  }
  
}
