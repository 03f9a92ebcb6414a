package norvora.widget.render.CEF;

import norvora.omega3.request.RequestUtils;
import norvora.util.client.ClientException;
import norvora.util.client.domain.render.view.AbstractViewRenderer;
import norvora.util.client.model.Field;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.widget.render.utils.WidgetHelper;

import java.util.ArrayList;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Renders a multi-lineed Tabbed interface from a LINK xml containing 
 * suitable TAB information, also uses the secureURL Token to add to the URL if necessary.
 *
 */
public class TabRenderer extends AbstractViewRenderer {

  /**
   * Session-scoped value whose token is replaced or added in every tab URL.
   */
  protected static final Path SECURE_URL_USERNAME_INFO = ClientPaths.SCOPED_ATTRIBUTE_PATH
      .extendPath("session", "secureURLsUsernameInfo");

  /**
   * Maximum tabs per row. Rows with fewer tabs are also candidates for moving to the top.
   */
  private static final int kNumberOfTabsPerRow = 3;

  public TabRenderer() {

  }

  /**
   * Renders a xml like follows
    
    
	<LINK>
		<LINK FOCUS="front" URL="home#" TAB_NAME="Home"
			TAB_IMAGE="../cluster/configuration/image/home.png" />
		<LINK FOCUS="back" URL="Enrollment.jsp#GatherEvidence"
			TAB_NAME="Gather Evidence"
			TAB_IMAGE="../cluster/configuration/image/folder.png" />
		<LINK FOCUS="back" URL="otherCaseMemberDetail.pdc#getDetails"
			TAB_NAME="Other Details"
			TAB_IMAGE="../cluster/configuration/image/case.png" />
		<LINK FOCUS="back" URL="Financial.jsp#Financial" TAB_NAME="Financial"
			TAB_IMAGE="../cluster/configuration/image/folder.png" />
		<LINK FOCUS="back"
			URL="myDirectory.pdc#onlinePages&group=PDC/AKA&mainPageTargetDiv=pageDiv&bpoNavigate=true"
			TAB_NAME="AKA"
			TAB_IMAGE="../norvora/configuration/tabs/FullScreen/AKADetailsTab.png" />
		<LINK FOCUS="back" URL="Enrollment.jsp#Enrollment"
			TAB_NAME="Enrollment"
			TAB_IMAGE="../cluster/configuration/image/folder.png" />
   </LINK>

   <LINK FOCUS="front" URL="home#" TAB_NAME="Home"
			TAB_IMAGE="../cluster/configuration/image/home.png" />
		<LINK FOCUS="back" URL="Enrollment.jsp#GatherEvidence"
			TAB_NAME="Gather Evidence"
			TAB_IMAGE="../cluster/configuration/image/folder.png" />
		<LINK FOCUS="back" URL="otherCaseMemberDetail.pdc#getDetails"
			TAB_NAME="Case"
			TAB_IMAGE="../cluster/configuration/image/case.png" />
	</LINK>
   
   <LINK>
   <LINK FOCUS="front" URL="home#" TAB_NAME="Home"
			TAB_IMAGE="../cluster/configuration/image/home.png" />
		<LINK FOCUS="back" URL="Enrollment.jsp#GatherEvidence"
			TAB_NAME="Gather Evidence"
			TAB_IMAGE="../cluster/configuration/image/folder.png" />
		<LINK FOCUS="back" URL="otherCaseMemberDetail.pdc#getDetails"
			TAB_NAME="Case"
			TAB_IMAGE="../cluster/configuration/image/case.png" />
	</LINK>
	
	<LINK>
	<LINK FOCUS="front" URL="home#" TAB_NAME="Home"
			TAB_IMAGE="../cluster/configuration/image/home.png" />
		<LINK FOCUS="back" URL="myDirectory.pdc#onlinePages&group=PDC/AKA&mainPageTargetDiv=pageDiv&bpoNavigate=true"
			TAB_NAME="AKA"
			TAB_IMAGE="../norvora/configuration/tabs/FullScreen/AKADetailsTab.png" />
		<LINK FOCUS="back" URL="Enrollment.jsp#Enrollment"
			TAB_NAME="Enrollment"
			TAB_IMAGE="../cluster/configuration/image/folder.png" />
	</LINK>
	*/
    @Override
  public void render(Field field, DocumentFragment documentFragment,
          RendererContext context, RendererContract contract)
  throws ClientException, DataAccessException, PlugInException {
    // Nothing is rendered unless more than one LINK element is found.
    try {
      WidgetHelper widgetHelper = new WidgetHelper(field,
        documentFragment, context, "div");

      NodeList nodeList = widgetHelper.getXmlDataElementsByTagName("LINK");

      if (nodeList.getLength() > 1 ) {
        buildTabWidget(widgetHelper, context);
      }
    } catch (DataAccessException ex) {
      // Data access failures propagate unchanged.
      throw ex;
    } catch (SAXException ex) {
      // Parse failures of the LINK XML surface as ClientException -132000.
      throw new ClientException(-132000, ex);
    } catch (Exception ex) {
      // Any other exception is printed and rendering continues, leaving only what the helper had
      // already produced.
      ex.printStackTrace();
    }
  }

  private void buildTabWidget(WidgetHelper widgetHelper,
      RendererContext context)
      throws DataAccessException {

    // getElementsByTagName on an element returns only its descendants, in document order. An outer
    // LINK wrapper therefore never becomes a tab itself.
    NodeList nodeList = widgetHelper.getXmlDataDocument().getDocumentElement()
        .getElementsByTagName("LINK");

    class TabData {
      private String focus, url, tabName, tabImage;

      /**
       * FOCUS, URL, TAB_NAME and TAB_IMAGE are all required. A missing one makes getNamedItem
       * return null, and the resulting exception ends in the generic catch in render.
       */
      public TabData(Node node) {
        NamedNodeMap namedNodeMap = node.getAttributes();

        Node attributeNode = namedNodeMap.getNamedItem("FOCUS");
        this.focus = attributeNode.getNodeValue();

        attributeNode = namedNodeMap.getNamedItem("URL");
        this.url = attributeNode.getNodeValue();

        attributeNode = namedNodeMap.getNamedItem("TAB_NAME");
        this.tabName = attributeNode.getNodeValue();

        attributeNode = namedNodeMap.getNamedItem("TAB_IMAGE");
        this.tabImage = attributeNode.getNodeValue();
      }

      public boolean isInFocus() {
        // Only the exact value "front" marks the focused tab.
        if (this.focus.equals("front")) {
          return true;
        }
        return false;
      }

      public String getFocus() {
        return focus;
      }

      public String getUrl() {
        return url;
      }

      public String getTabName() {
        return tabName;
      }

      public String getTabImage() {
        return tabImage;
      }
    }

    class TabRow {
      private ArrayList<TabData> tabDataList = new ArrayList<TabData>();
      private boolean inFocusRow = false;

      public TabRow() {
        this.tabDataList = new ArrayList<TabData>();
      }

      public void addTabData(TabData tabData) {
        this.tabDataList.add(tabData);
        // A row becomes the focus row if any of its tabs is in front.
        if (tabData.isInFocus()) {
          inFocusRow = true;
        }
      }

      public boolean isInFocusRow() {
        return inFocusRow;
      }

      public int getNoOfTabs() {
        return tabDataList.size();
      }

      public ArrayList<TabData> getTabDataList() {
        return tabDataList;
      }
    }

    ArrayList<TabRow> tabRowList = new ArrayList<TabRow>();

    int rowIndex = 0;
    TabRow tabRow = new TabRow();
    tabRowList.add(tabRow);

    // Splits the tabs into rows of kNumberOfTabsPerRow. A new row opens only when more tabs
    // remain: 7 tabs give rows of 3, 3 and 1, and 6 tabs give 3 and 3.
    for (int i = 0; i < nodeList.getLength(); ++i) {
      tabRow.addTabData(new TabData(nodeList.item(i)));

      // rowIndex is the position within the current row. Resetting it to -1 makes the increment
      // below start the new row at 0.
      if (rowIndex == kNumberOfTabsPerRow - 1 && i < nodeList.getLength() - 1) {
        tabRow = new TabRow();
        tabRowList.add(tabRow);
        rowIndex = -1;
      }
      rowIndex++;
    }

    int numberOfTabRows = tabRowList.size();

    /*
     * Shifting around tab rows into the required order.
     *
     * If row has fewer then 3 tabs.
     * 1) If tabRow is not infocus tabRow then it should go to
     *    first position in a multi-tab row situation, otherwise
     *    it should stay in the in focus row place.
     *
     * 2) If tab row is in focus tab row then it
     *    should go at last position in a multi-tab row situation,
     *    otherwise it should stay in the single focus tab row.
     */

    for (int rowPos = 0; rowPos < numberOfTabRows; ++rowPos) {
      /*
       * Re-position the tab row that has the focus to the last position.
       */
      if (tabRowList.get(rowPos).isInFocusRow()) {
        // Example: rows [A(3, focus), B(3), C(1)] first become [B, C, A]. C is then moved to the
        // front, which gives [C, B, A].
        TabRow tabRowTemp = tabRowList.remove(rowPos);
        tabRowList.add(numberOfTabRows - 1, tabRowTemp);
      }
      /*
       * If a row contains less than k (3 by default) tabs AND
       * its not the row holding the focused page,
       * move it to the first position.
       */
      if ((tabRowList.get(rowPos).getNoOfTabs() < kNumberOfTabsPerRow) &&
              !tabRowList.get(rowPos).isInFocusRow()) {
        TabRow tabRowTemp = tabRowList.remove(rowPos);
        tabRowList.add(0, tabRowTemp);
      }

    }

    // Each row becomes its own tabbed-menu div, in the reordered sequence.
    for (int rowPos = 0; rowPos < numberOfTabRows; ++rowPos) {
      tabRow = tabRowList.get(rowPos);

      widgetHelper.createTag("div");
      widgetHelper.addAttribute("class", "tabbed-menu");
      widgetHelper.createTag("ul");

      for (int j = 0; j < tabRow.getNoOfTabs(); ++j) {

        TabData tabData = tabRow.getTabDataList().get(j);

        String tabURL = tabData.getUrl();
        // Adds the session token to the URL, or replaces the one already there.
        tabURL = RequestUtils.replaceOrAddURLHashToken(tabURL,
            (String) context.getDataAccessor().getRaw(
                SECURE_URL_USERNAME_INFO));

        widgetHelper.createTag("li");
        // The li class is the raw FOCUS value, such as "front" or "back", for styling.
        widgetHelper.addAttribute("class", tabData.getFocus());
        widgetHelper.createTag("a");
        widgetHelper.addAttribute("href", tabURL);
        widgetHelper.addTagData(tabData.getTabName());
        widgetHelper.addAttribute("title", tabData.getTabName());
        // Each createTag needs a matching closeTag so that later tags nest under the right parent.
        widgetHelper.closeTag(); // a
        widgetHelper.closeTag(); // li

      }
      widgetHelper.closeTag(); // ul
      widgetHelper.closeTag(); // div
    }
  }
}
