package norvora.widget.render.infrastructure;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.security.ClientSecureSanitize;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.dom.html2.HTMLUtils;
import norvora.widget.render.CEF.Utils;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Renders the List Component, specifically the List Body portion (headers and
 * rows).
 */
public class ListBodyRenderer extends AbstractComponentRenderer {

  /**
   * Fills otherwise empty elements by creating a comment node.
   */
  private static final String FILLER = "filler"; //$NON-NLS-1$

  private static final String ACTION_MENU_COL = "action-menu-col"; //$NON-NLS-1$

  private static final String SELECTOR_COL = "selector-col"; //$NON-NLS-1$

  /**
   * Lists whose id contains this value get a presentation role.
   */
  private final static String kPodQuickLinks = "PT2002"; //$NON-NLS-1$

  /**
   * {@inheritDoc} Renders the list with its
   *
   * <ul>
   * <li>caption</li>
   * <li>column headers</li>
   * <li>rows</li>
   * </ul>
   *
   */
  public final void render(final Component component,
      final DocumentFragment fragment, final RendererContext context,
      final RendererContract contract) throws ClientException,
      DataAccessException, PlugInException {

    // The List Info text uses this property key and is retrieved from the
    // resource files.
    final String listInfoPropertyKey = "list.info.displaying"; //$NON-NLS-1$

    // Convert the component to a field so that it can be queried for values.
    final Field field = (Field) component;

    // Obtain the list id. This will be used to identify the list.
    final String listId = context.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath("@id")); //$NON-NLS-1$
    final String minListSize = context.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath("@minListSize")); //$NON-NLS-1$

    final String totalItems = context.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath("@fullListSize")); //$NON-NLS-1$

    // Number of body rows in the list.
    final int numberOfBodyRows = context.getDataAccessor().count(
        field.getBinding().getSourcePath().extendPath("/tbody/row")); //$NON-NLS-1$

    final int numberOfHeaderRows = context.getDataAccessor().count(
        field.getBinding().getSourcePath().extendPath("/thead/row")); //$NON-NLS-1$
    final String infrastructureResourceFile =
      "norvora.widget.render.infrastructure.i18n.List"; //$NON-NLS-1$

    final String resourceFile = context.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath("@textresource")); //$NON-NLS-1$

    final Path infrastructureResourceFilePath =
        ClientPaths.GENERAL_RESOURCES_PATH.extendPath(infrastructureResourceFile);
    final Path resourceFilePath = ClientPaths.GENERAL_RESOURCES_PATH
        .extendPath(resourceFile);

    String listInfoText;

    try {
      listInfoText = context.getDataAccessor().get(
          resourceFilePath.extendPath(listInfoPropertyKey));
    } catch (final DataAccessException dae) {
      // The list's own resource file is tried first. If reading the key there throws
      // DataAccessException, the shared infrastructure List resource is used instead.
      listInfoText = context.getDataAccessor().get(
          infrastructureResourceFilePath.extendPath(listInfoPropertyKey));
    }

    // The table is treated as empty only when there are neither body rows nor header rows.
    final boolean emptyTable = (numberOfBodyRows > 0 || numberOfHeaderRows > 0) ? false
        : true;

    // Only the exact lowercase "true" enables the multi-list. @list-sizer below is compared
    // ignoring case.
    final String multiList = (String) field.getParameters().get("multi-list"); //$NON-NLS-1$

    final boolean isMultiList = "true".equals(multiList); //$NON-NLS-1$

    // Initialize (include required resources)
    initialize(fragment, context, null, isMultiList);

    // Create an element for the top level container for this list.
    final Element listContainer = fragment.getOwnerDocument().createElement(
        "div"); //$NON-NLS-1$

    // If an id has been specified for this list then it is used to identify
    // the list. If an id has not been specified then the list has no id.
    if (listId.length() != 0) {

      listContainer.setAttribute("id", listId); //$NON-NLS-1$

    }
    final String hasListSizer = context.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath("@list-sizer")); //$NON-NLS-1$
    final String podId = context.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath("@podId")); //$NON-NLS-1$

    final boolean hasListSizerWidget = hasListSizer != null
        && "true".equalsIgnoreCase(hasListSizer); //$NON-NLS-1$

    // @fullListSize is used both as the total shown in the list info and as the sizer's
    // fullListSize.
    final boolean hasListInfoWidget = totalItems != null
        && totalItems.length() != 0;

    Element listHeader = null;

    // The sizer needs at least one body row. Without body rows the list header stays null unless
    // the list info widget creates it.
    if (hasListSizerWidget && numberOfBodyRows > 0) {

      listHeader = fragment.getOwnerDocument().createElement("div"); //$NON-NLS-1$

      String targetID = null;

      // The hidden input exists only when a pod id is given. The id from addFormItem serves as
      // both id and name, and the same id is passed to the ListController as formFieldId so the
      // controller can write the chosen size into it.
      if (podId != null && podId.length() > 0) {

        // For example, podId "P1" and listId "L1" give "choice/P1/size/L1".
        final String targetPath = "choice/" + podId + "/size/" + listId; //$NON-NLS-1$ //$NON-NLS-2$

        final String resetLabel = (String) field
            .getParameters().get("LABEL"); //$NON-NLS-1$

        targetID = context.addFormItem(field, resetLabel, targetPath);

        final Element listSizeInput = fragment.getOwnerDocument()
            .createElement("input"); //$NON-NLS-1$
        listSizeInput.setAttribute("type", "hidden"); //$NON-NLS-1$ //$NON-NLS-2$
        listSizeInput.setAttribute("id", targetID); //$NON-NLS-1$
        listSizeInput.setAttribute("name", targetID); //$NON-NLS-1$
        // Starts as "false". Without a pod id, no input is created and formFieldId is left off the
        // controller.
        listSizeInput.setAttribute("value", "false"); //$NON-NLS-1$ //$NON-NLS-2$
        listSizeInput.setAttribute("title", "listSize"); //$NON-NLS-1$ //$NON-NLS-2$

        listContainer.appendChild(listSizeInput);
      }

      final Element listSizeControlWidget = createListSizeControlWidget(
          fragment, listId, minListSize, totalItems, targetID, context);

      listHeader.appendChild(listSizeControlWidget);
    }

    if (isMultiList) {

      // Turns the container itself into the TitlePane before the table is built, so the header and
      // table become its content.
      setUpMultiList(fragment, field, contract, context, listContainer);
    }

    // If the List body has a summary then the summary attribute is placed in
    // the <table> element

    final Element table = fragment.getOwnerDocument().createElement("table");

    final String summary = context.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath("/summary/data"));

    if (summary.length() > 0) {
     table.setAttribute("summary", summary);
    }

    // The attributes that are always associated with a list body are set on the table.

    table.setAttribute("cellSpacing", "0");

    final String cssClass = context.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath("@cssclass"));

    // An empty @cssclass leaves a leading space, for example " list-body". The trim below removes
    // it.
    String listCssClass = cssClass + " list-body";  //$NON-NLS-1$

    table.setAttribute("class", listCssClass.trim());

    // The table id is the list id followed by @podTableID and "_table". For example, "L1" and "P"
    // give "L1P_table".
    table.setAttribute(
        "id", listId.concat(context.getDataAccessor().get( //$NON-NLS-1$
            field.getBinding().getSourcePath().extendPath(
                "@podTableID")) + "_table")); //$NON-NLS-1$

    // This is a substring match, so any list id containing the value gets the role.
    if (listId.contains(kPodQuickLinks)) {
      table.setAttribute("role", "presentation");
    }

    // If the List Body has a caption then add it to the table.
    final Path listCaptionDataPath = field.getBinding().getSourcePath()
        .extendPath("caption/data");
    final String caption = context.getDataAccessor().get(listCaptionDataPath);

    if (caption.length() > 0) {

      createTableCaption(fragment, field, contract, context, table);
    }

    // The colspec count fixes how many columns every header and body row gets. Entries beyond that
    // count are not rendered.
    final int numberOfCols = context.getDataAccessor().count(
        field.getBinding().getSourcePath().extendPath("/colspec"));

    Element tableBody = null;

    // Render the table header only if the List has some data
    if (!emptyTable) {
      // Call helper method to render the table Header part
      final Element thead = createTableHeader(fragment, field, contract,
          context, numberOfCols);

      // With no header rows the thead has no children and is left out of the table.
      if (thead.getFirstChild() != null) {

        table.appendChild(thead);
      }

      // Read once and passed to the body. createTableHeader reads the same attribute itself so
      // that the header and body selector columns agree.
      final String selectable = context.getDataAccessor().get(
          field.getBinding().getSourcePath().extendPath("@selectable"));

      // Call helper method to render the table Body part.
      tableBody = createTableBody(fragment, field, contract, context,
          numberOfCols, selectable);

      table.appendChild(tableBody);

      // The list info is added only for non-empty tables that have a total and a resolved text. It
      // reuses the sizer's header div if one exists.
      if (hasListInfoWidget && listInfoText != null) {

        if (listHeader == null) {

          listHeader = fragment.getOwnerDocument().createElement("div"); //$NON-NLS-1$
        }

        // visibleItems is an attribute createTableBody puts on the tbody only to hand the count
        // back here. It must be read before it is removed, and removed so that it is not written
        // into the page.
        String visibleItems = tableBody.getAttribute("visibleItems"); //$NON-NLS-1$

        tableBody.removeAttribute("visibleItems"); //$NON-NLS-1$

        // DOM getAttribute returns an empty string when the attribute is absent, so a body that
        // did not set the count shows "X" instead.
        if("".equals(visibleItems)){ //$NON-NLS-1$
          visibleItems = "X"; //$NON-NLS-1$
        }

        final String visibleItemsHTML = "<span class=\"visible-items\">" //$NON-NLS-1$
            + visibleItems + "</span>";  //$NON-NLS-1$

        final String totalItemsHTML = "<span class=\"total-items\">" //$NON-NLS-1$
            + totalItems + "</span>";  //$NON-NLS-1$

        // replaceFirst replaces only the first occurrence of each marker, %x before %y. For
        // example, "Displaying %x of %y" with 10 visible and 25 total items becomes "Displaying
        // <span class="visible-items">10</span> of <span class="total-items">25</span>".
        listInfoText = listInfoText.replaceFirst("%x", visibleItemsHTML); //$NON-NLS-1$
        listInfoText = listInfoText.replaceFirst("%y", totalItemsHTML); //$NON-NLS-1$

        String filteredContent;

        // The text is filtered only when non-empty. Filtering happens after the span markup and
        // the item counts are substituted, so the inserted markup is subject to the same
        // whitelist.
        if (listInfoText.length() > 0) {
          final ClientSecureSanitize secureSanitizeAPI = new ClientSecureSanitize();

          // Filter active content against the whitelist file.
          filteredContent = secureSanitizeAPI.filterActiveContent(
              listInfoText, "whitelist.properties"); //$NON-NLS-1$
        } else {
          filteredContent = listInfoText;
        }

        final Node htmlString = fragment.getOwnerDocument().createTextNode(
            filteredContent);

        final Element listInfo = fragment.getOwnerDocument().createElement(
            "span"); //$NON-NLS-1$

        listInfo.setAttribute("class", "list-info");//$NON-NLS-1$ //$NON-NLS-2$

        // The processing instruction asks an XSLT serializer honouring javax.xml.transform
        // escaping instructions to write the following text node unescaped, so the span markup
        // built above reaches the page as HTML and not as literal text.
        listInfo.appendChild(fragment.getOwnerDocument()
            .createProcessingInstruction(
                "javax.xml.transform.disable-output-escaping", "")); //$NON-NLS-1$ //$NON-NLS-2$

        listInfo.appendChild(htmlString);

        // Re-enables escaping straight after the list info text, so later output is escaped again.
        // The two instructions must bracket exactly the one text node.
        listInfo.appendChild(fragment.getOwnerDocument()
            .createProcessingInstruction(
                "javax.xml.transform.enable-output-escaping", "")); //$NON-NLS-1$ //$NON-NLS-2$

        listHeader.appendChild(listInfo);

        final String topic = "/norvora/list/changed/" + listId; //$NON-NLS-1$

        // For example, list "L1" subscribes on "/norvora/list/changed/L1" and passes each
        // published payload to uw.updateListInfo.
        final String listenerJS = "dojo.addOnLoad(" //$NON-NLS-1$
          + "function(){dojo.subscribe('" + topic //$NON-NLS-1$
          + "', function(data){uw.updateListInfo(data);});});"; //$NON-NLS-1$

        context.includeScripts("text/javascript", new String[] { listenerJS }); //$NON-NLS-1$
      }

      // Add the list header if one was created.
      if (listHeader != null) {

        // The class is set once here, whether the header holds the sizer, the list info, or both.
        listHeader.setAttribute("class", "list-info-header"); //$NON-NLS-1$ //$NON-NLS-2$

        listContainer.appendChild(listHeader);
      }

      listContainer.appendChild(table);

      // An additional button containing
      // the label 'Remove' must also be rendered.
      final String removeItemsPageID = context.getDataAccessor().get(
          field.getBinding().getSourcePath().extendPath("@removeItemsPageId")); //$NON-NLS-1$

      // The remove button appears only for selectable lists that name a remove page, and only when
      // the table is not empty.
      if ("true".equals(selectable) && removeItemsPageID.length() != 0) { //$NON-NLS-1$

        context.includeScriptURIs("text/javascript", new String[] { //$NON-NLS-1$
          "../CDEJ/jscript/RemoveItemsActionControl.js" });

        final Element button = fragment.getOwnerDocument()
            .createElement("div"); //$NON-NLS-1$

        button.setAttribute("dojoType", "RemoveItemsActionControl"); //$NON-NLS-1$ //$NON-NLS-2$
        button.setAttribute("listId", listId);
        button.setAttribute("uimPageId", removeItemsPageID);

        final Node removeButtonText = fragment.getOwnerDocument() // create Text Node
            .createTextNode("Remove");
        button.appendChild(removeButtonText);

        listContainer.appendChild(button);
      }

    } else {
      // When the table is empty, a 10px spacer takes its place. The table, caption, list header
      // and remove button built so far are never attached.
      final Element filler = fragment.getOwnerDocument().createElement("div");
      HTMLUtils.appendNbsp(filler);
      filler.setAttribute("style", "height:10px;");
      listContainer.appendChild(filler);
    }

    fragment.appendChild(listContainer);

    return;
  }

  /**
   * Creates list sizer widget that allows to expand list to display all items
   * if there has been a limit to the number items to display in the list.
   *
   * @param fragment
   * @param id
   *          The id of the list.
   * @param minListSizeStr
   *          Minimal number of item to show in the list.
   * @param fullListSizeStr
   *          Total number of items in the list.
   * @param targetFieldId
   * @param context
   */
  private Element createListSizeControlWidget(final DocumentFragment fragment,
      final String id, final String minListSizeStr,
      final String fullListSizeStr, final String targetFieldId,
      final RendererContext context) {

    context.includeScriptURIs("text/javascript", new String[] { //$NON-NLS-1$
      "../CDEJ/jscript/ListController.js"});

    final Element listController = fragment.getOwnerDocument().createElement(
        "div"); //$NON-NLS-1$

    listController.setAttribute("dojoType", "ListController"); //$NON-NLS-1$ //$NON-NLS-2$
    listController.setAttribute("listId", id); //$NON-NLS-1$

    if (targetFieldId != null) {
      listController.setAttribute("formFieldId", targetFieldId); //$NON-NLS-1$
    }

    listController.setAttribute("showItemImage", "../Images/plus1.gif"); //$NON-NLS-1$      //$NON-NLS-2$
    listController.setAttribute("hideItemImage", "../Images/minus1.gif"); //$NON-NLS-1$       //$NON-NLS-2$

    // A value is passed to the controller only if it parses as an int. Null, blank, padded or
    // out-of-range values are left out, because Integer.parseInt throws NumberFormatException for
    // each of them.
    try {
        // Verify that the fullListSizeStr parameter is an integer by just
        // attempting to parse it.
        Integer.parseInt(fullListSizeStr);
        listController.setAttribute("fullListSize", fullListSizeStr); //$NON-NLS-1$
    } catch (NumberFormatException e) {
        // If the fullListSizeStr attribute is not an integer then do not add it to
        // the listController
    }

    try {
        // Verify that the minListSizeStr parameter is an integer by just
        // attempting to parse it.
        Integer.parseInt(minListSizeStr);
        listController.setAttribute("minListSize", minListSizeStr); //$NON-NLS-1$
    } catch (NumberFormatException e) {
        // If the minListSizeStr attribute is not an integer then do not add it to
        // the listController
    }

    // Add a comment so the otherwise empty element is not left without
    // content.
    HTMLUtils.appendComment(listController, FILLER);

    return listController;
  }

  /**
   * Render the header part of the list
   *
   * This will create the thead element and put the header row data into it.
   *
   * @param fragment
   * @param field
   *          The field component to be rendered.
   * @param contract
   *          The renderer contract to the parent component.
   * @param context
   *          object for storing their data into.
   * @param numberOfCols
   *          the number of columns in the table
   *
   * @throws DataAccessException
   *           If parsing of the component failed.
   * @throws ClientException
   *           If accessing the renderers of the children components failed.
   * @throws PlugInException
   *           If no renderers were found for the children components.
   */
  private Element createTableHeader(final DocumentFragment fragment,
      final Field field, final RendererContract contract,
      final RendererContext context, final int numberOfCols)
      throws DataAccessException, ClientException, PlugInException {

    final FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();

    // Path to the thead rows.
    final Path headerRow = field.getBinding().getSourcePath().extendPath(
        "thead/row");

    // Create the thead element.
    final Element thead = fragment.getOwnerDocument().createElement("thead");

    final int numberOfHeaderRows = context.getDataAccessor().count(headerRow);

    final String selectable = context.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath("@selectable"));

    for (int i = 0; i < numberOfHeaderRows; i++) {

      // create the <tr> element that is a child of 'thead' and set the
      // element properties.
      final Element theadRow = fragment.getOwnerDocument().createElement("tr");

      thead.appendChild(theadRow);

      // Get the optional style class from the data binding and apply it to
      // the <tr> element.
      final String colsRowStyling = context.getDataAccessor().get(
          field.getBinding().getSourcePath().extendPath("thead/row[]")
              .applyIndex(0, i + 1, true).extendPath("@cssClasses"));

      if (colsRowStyling != null && colsRowStyling.length() != 0) {

        theadRow.setAttribute("class", colsRowStyling);
      }

      // The blank selector header cell keeps the header columns aligned with the checkbox cell
      // that createTableBody adds to each row when the list is selectable.
      if ("true".equals(selectable)) {

        // Create the selector header cell and set its style
        final Element tableRowThSelect = fragment.getOwnerDocument()
            .createElement("th");
        tableRowThSelect.setAttribute("class", "table-header " + SELECTOR_COL);

        HTMLUtils.appendComment(tableRowThSelect, FILLER);

        theadRow.appendChild(tableRowThSelect);
      }

      int j = 1;

      while (j <= numberOfCols) {

        final Path theadSourcePath = field.getBinding().getSourcePath()
            .extendPath("thead");

        // The data paths are 1-based. The header loop counts from 0, hence i + 1.
        final Path rowDataSourcePath = theadSourcePath.extendPath("row[]")
            .applyIndex(0, i + 1, true);

        // Create the Source Path to the data for this column in the header
        // row.
        final Path colDataSourcePath = rowDataSourcePath.extendPath("entry[]")
            .applyIndex(0, j, true).extendPath("data");

        Path colDataTargetPath = null;

        // create target path if Target Path exists
        if (field.getBinding().getTargetPath() != null) {

          final Path theadTargetPath = field.getBinding().getTargetPath()
              .extendPath("thead");

          final Path rowDataTargetPath = theadTargetPath.extendPath("row[]")
              .applyIndex(0, i + 1, true);

          colDataTargetPath = rowDataTargetPath.extendPath("entry[]")
              .applyIndex(0, j, true).extendPath("data");

        }

        // Call helper method to initialize the field builder object
        initializeFieldBuilderObject(fBuilder);

        // get the domain and style from data and apply it
        final String domainStyle = Utils.readDomainStyle(context, fBuilder,
            colDataSourcePath);

        // Set the source path in order to retrieve the required renderer
        fBuilder.setSourcePath(colDataSourcePath);

        setTargetPath(fBuilder, context, field, colDataSourcePath,
            colDataTargetPath);

        // HTML support is implemented via a temporary document fragment to
        // hold the rendered output
        final DocumentFragment fieldFragment = fragment.getOwnerDocument()
            .createDocumentFragment();

        context.render(fBuilder.getComponent(), fieldFragment,
            contract.createSubcontract());

        // Create <th> element, apply style where specified
        final Element th = fragment.getOwnerDocument().createElement("th");

        String cssClass = "table-header";

        // Header cells are right-aligned when the domain style contains "right". Body cells use
        // their own test on the domain style instead.
        if (domainStyle.contains("right")) {

          cssClass += " right";
        }
        // Single-column tables get only header-first-cell, because the else-if skips
        // header-last-cell when j is both 1 and the last column.
        if(j==1) {
          cssClass += " header-first-cell";
        } else if (j == numberOfCols) {
          cssClass += " header-last-cell";
        }
        // Add the rendered child field (i.e. a document fragment) to this
        // parent component and append it to the parent html.
        th.appendChild(fieldFragment);
        theadRow.appendChild(th);

        // Read column attributes from the model.
        final Path colspecPath = field.getBinding().getSourcePath()
            .extendPath("colspec[]").applyIndex(0, j, true);

        // Get the column specification parameters from the model and set the
        // corresponding attributes in the th element.
        String colWidth = context.getDataAccessor().get(
            colspecPath.extendPath("@colwidth"));

        if (colWidth != null && colWidth.length() != 0) {
          final StringBuffer cellWidth = new StringBuffer("width:"); //$NON-NLS-1$
          cellWidth.append(colWidth);
          th.setAttribute("style", cellWidth.toString()); //$NON-NLS-1$

        }

        final String colStyling = context.getDataAccessor().get(
            colspecPath.extendPath("@class"));

        if (colStyling != null && colStyling.length() != 0) {

          cssClass += " " + colStyling;
        }

        // The class is set only after the colspec class has been appended, so it carries all parts
        // at once.
        th.setAttribute("class", cssClass);

        j++;
      }

      // Create a <th> element to make a space for the Action Menu Column
      // Check if the List Body has data in the actions field
      final int actionsCount = context.getDataAccessor().count(
          field.getBinding().getSourcePath().extendPath("tbody/row/actions"));

      // Body rows without actions get no action cell. Only rows that have actions get the extra
      // td.
      if (actionsCount > 0) {

        // If yes, add an empty <th> element to create the Action Menu Column
        final Element th = fragment.getOwnerDocument().createElement("th");
        th.setAttribute("class", "table-header " + ACTION_MENU_COL);

        theadRow.appendChild(th);
      }

    } // end of for loop thru the header rows

    return thead;
  }

  /**
   * Render the table body part of the list
   *
   * This will create the tbody element and put the row data into it.
   *
   * @param fragment
   * @param field
   *          The field component to be rendered.
   * @param contract
   *          The renderer contract to the parent component.
   * @param context
   *          object for storing their data into.
   * @param numberOfCols
   *          the number of columns in the table
   * @param selectable
   *
   * @throws DataAccessException
   *           If parsing of the component failed.
   * @throws ClientException
   *           If accessing the renderers of the children components failed.
   * @throws PlugInException
   *           If no renderers were found for the children components
   */
  protected Element createTableBody(final DocumentFragment fragment,
      final Field field, final RendererContract contract,
      final RendererContext context, final int numberOfCols,
      final String selectable) throws DataAccessException, ClientException,
      PlugInException {

    final FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();

    // Create the tbody element and put the row data into it.
    final Element tbody = fragment.getOwnerDocument().createElement("tbody");

    final String listId = context.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath("@id"));

    // Get the number of rows in the table
    final int numberOfBodyRows = context.getDataAccessor().count(
        field.getBinding().getSourcePath().extendPath("/tbody/row"));

    // Counts rendered rows whose css classes do not contain "blocked". The count is handed back to
    // render through the tbody attribute.
    Integer visibleItems = 0;

    for (int i = 1; i <= numberOfBodyRows; i++) {

      // Create the Source Path to the current row.
      final Path tbodySourcePath = field.getBinding().getSourcePath()
          .extendPath("tbody");

      final Path rowDataSourcePath = tbodySourcePath.extendPath("row[]")
          .applyIndex(0, i, true);

      final String rowCssClasses = context.getDataAccessor().get(
          rowDataSourcePath.extendPath("@cssClasses"));

      // Blocked rows are not counted as visible
      if (!rowCssClasses.contains("blocked")) {
        visibleItems++;
      }

      // create path to the row being accessed in tbody
      Path rowDataTargetPath = null;
      // Declared outside the column loop and assigned only when the binding has a target path.
      // Otherwise it stays null for every cell.
      Path colDataTargetPath = null;

      // check if Target Path exists
      if (field.getBinding().getTargetPath() != null) {

        final Path tbodyTargetPath = field.getBinding().getTargetPath()
            .extendPath("tbody");

        rowDataTargetPath = tbodyTargetPath.extendPath("row[]").applyIndex(0, i,
            true);
      }

      // Create a tr row for every row and apply style if there is one.
      final Element tr = fragment.getOwnerDocument().createElement("tr");

      // set row css classes, if there are any
      if (rowCssClasses.trim().length() != 0) {
        tr.setAttribute("class", rowCssClasses);
      }

      tbody.appendChild(tr);

      if ("true".equals(selectable)) {

        // Create the selector cell and set its style
        final Element tableRowSelect = fragment.getOwnerDocument()
            .createElement("td");

        tableRowSelect.setAttribute("class", SELECTOR_COL);

        // Create path to the actionID for the current row
        final Path actionIDSourcePath = rowDataSourcePath
            .extendPath("@actionID");

        final Element cb = fragment.getOwnerDocument().createElement("input");

        // Create a check box
        cb.setAttribute("type", "checkbox");

        String onClickValue = null;
        // The checkbox should have a descriptive mouseover.
        final String mouseOverValue = (String) field.getParameters().get(
            "LABEL"); //$NON-NLS-1$

        cb.setAttribute("title", mouseOverValue);

        // Checkbox names follow the 1-based row index: option1, option2 and so on.
        cb.setAttribute("name", "option" + i);

        // When the checkbox is clicked then an event will be published on a topic
        // unique to the list associated with this list body.
        onClickValue = "dojo.publish('item/checked/" + listId + "',[{id:'" //$NON-NLS-1$ //$NON-NLS-2$
          + listId + "'}]);"; //$NON-NLS-1$

        cb.setAttribute("onclick", onClickValue);

        if (actionIDSourcePath != null && actionIDSourcePath.size() != 0) {

          // Read the action ID from the model if one exists.
          final String actionID = context.getDataAccessor().get(
              actionIDSourcePath);

          cb.setAttribute("value", actionID);

        }

        tableRowSelect.appendChild(cb);

        tr.appendChild(tableRowSelect);
      }

      // The first column's text is passed to the action menu renderer
      String firstColumn = "UNKNOWN"; //$NON-NLS-1$
      int j = 1;

      while (j <= numberOfCols) {
        final Element td = fragment.getOwnerDocument().createElement("td");

        final Path colDataSourcePath = rowDataSourcePath.extendPath("entry[]")
            .applyIndex(0, j, true).extendPath("data");

        // Create the target path of the cell if a target path exists
        if (field.getBinding().getTargetPath() != null) {

          // rowDataTargetPath is set under the same target path condition, so it is non-null here.
          colDataTargetPath = rowDataTargetPath.extendPath("entry[]")
              .applyIndex(0, j, true).extendPath("data");
        }

        // Read the optional css classes of the cell.
        final String cellCssClasses = context.getDataAccessor().get(
            rowDataSourcePath.extendPath("entry[]").applyIndex(0, j, true)
                .extendPath("@cssClasses"));

        // Read the optional entry ID from the data model.
        final String cellID = context.getDataAccessor().get(
            rowDataSourcePath.extendPath("entry[]").applyIndex(0, j, true)
                .extendPath("@id"));

        // Call helper method to initialize the field builder object
        initializeFieldBuilderObject(fBuilder);

        // get the domain and style from data and apply it
        final String domainStyle = Utils.readDomainStyle(context, fBuilder,
            colDataSourcePath);

        // If an id is specified then add this as an attribute of the cell.
        if (cellID.length() != 0) {
          td.setAttribute("id", cellID);
        }

        // For example, a first money-domain cell with css class "x" gets "field  body-first-cell
        // right x". Single-column tables get only body-first-cell.
        String cssClass = "field ";
        if (j == 1) {
          cssClass += " body-first-cell ";
        } else if (j == numberOfCols) {
          cssClass += " body-last-cell ";
        }
        if (domainStyle.equals("SVR_MONEY")
            || domainStyle.equals("NORVORA_AMOUNT")) {
          cssClass += "right ";
        }

        if (cellCssClasses.length() != 0) {
          cssClass += cellCssClasses;
        }

        td.setAttribute("class", cssClass);

        // Set the source path in order to retrive the required renderer.
        fBuilder.setSourcePath(colDataSourcePath);

        setTargetPath(fBuilder, context, field, colDataSourcePath,
            colDataTargetPath);

        final DocumentFragment fieldFragment = fragment.getOwnerDocument()
            .createDocumentFragment();

        context.render(fBuilder.getComponent(), fieldFragment, contract
            .createSubcontract());

        // The text is read before td.appendChild below, because appending a DocumentFragment moves
        // its children into the cell and leaves the fragment empty.
        if (j == 1) {

          // This text is handed to the action menu renderer as "firstColumn". It stays "UNKNOWN"
          // when there are no columns.
          firstColumn = fieldFragment.getTextContent();
        }

        // Add the rendered cell content to the cell element
        td.appendChild(fieldFragment);

        // Read column attributes from the model.
        final Path colspecPath = field.getBinding().getSourcePath().extendPath(
            "colspec[]").applyIndex(0, j, true);

        // Get the column specification parameters from the model
        final String colWidth = context.getDataAccessor().get(
            colspecPath.extendPath("@colwidth"));

        if (colWidth != null && colWidth.length() != 0) {
          final StringBuffer cellWidth = new StringBuffer("width:"); //$NON-NLS-1$
          cellWidth.append(colWidth);
          td.setAttribute("style", cellWidth.toString()); //$NON-NLS-1$
        }

        tr.appendChild(td);

        j++;
      }

      // Construct a menu of actions inserted at the end of each row
      final int actionsCount = context.getDataAccessor().count(
          rowDataSourcePath.extendPath("actions"));

      if (actionsCount > 0) {

        final Element td = fragment.getOwnerDocument().createElement("td");

        final Path colDataSourcePath = rowDataSourcePath.extendPath("actions");

        // Create the target path of the actions if a target path exists
        if (field.getBinding().getTargetPath() != null) {

          colDataTargetPath = rowDataTargetPath.extendPath("actions");
        }

        initializeFieldBuilderObject(fBuilder);

        // The actions are rendered with the "action-list" style, not with a domain style read from
        // the data.
        fBuilder.setStyle(context.getStyle("action-list"));

        td.setAttribute("class", "last-field " + ACTION_MENU_COL);

        // Set the source path in order to retrieve the required renderer.
        fBuilder.setSourcePath(colDataSourcePath);

        setTargetPath(fBuilder, context, field, colDataSourcePath,
            colDataTargetPath);

        final DocumentFragment fieldFragment = fragment.getOwnerDocument()
            .createDocumentFragment();

        // Add a subcontract with column #1 to the normal renderer contract
        final RendererContract subContract = contract.createSubcontract();
        // Only the action cell's subcontract carries the first column text. The other cells get a
        // plain subcontract.
        subContract.provide("firstColumn", firstColumn); //$NON-NLS-1$

        context.render(fBuilder.getComponent(), fieldFragment, subContract);

        td.appendChild(fieldFragment);

        tr.appendChild(td);
      }

    } // end of for loop thru the rows

    // render reads and removes this attribute. It never reaches the page.
    tbody.setAttribute("visibleItems", visibleItems.toString()); //$NON-NLS-1$

    return tbody;
  }

  /**
   * Includes a $lt;caption>$lt;/caption> describing the table contents. The
   * value of this caption is rendered from the XML data.
   *
   * @param fragment
   *          The document fragment to append the rendered component to.
   * @param field
   *          The field component to be rendered.
   * @param contract
   *          The renderer contract to the parent component.
   * @param context
   *          of the current rendering procedure.
   * @param table
   *          The parent html element of this element.
   *
   * @throws DataAccessException
   *           If parsing of the document failed.
   * @throws ClientException
   *           If accessing the renderers of the children components failed.
   * @throws PlugInException
   *           If no renderers were found for the children components.
   */
  private void createTableCaption(final DocumentFragment fragment,
      final Field field, final RendererContract contract,
      final RendererContext context, final Element table)
      throws DataAccessException, ClientException, PlugInException {

    final FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();

    final Path listCaptionDataPath = field.getBinding().getSourcePath()
        .extendPath("caption/data");

    fBuilder.setSourcePath(listCaptionDataPath);

    // HTML may be supported in the caption
    // Thus, render through a document fragment
    final DocumentFragment listTitleFragment = fragment.getOwnerDocument()
        .createDocumentFragment();

    // Add the domain to the field builder if necessary.
    Utils.readDomainStyle(context, fBuilder, listCaptionDataPath);

    // Render the caption into the document fragment
    context.render(fBuilder.getComponent(), listTitleFragment, contract
        .createSubcontract());
    // Retrieve the text of the first child only.
    final String caption = listTitleFragment.getFirstChild()
        .getTextContent();

    final Element captionElement = table.getOwnerDocument().createElement(
        "caption");
    // setTextContent makes the caption plain text, so any markup rendered into the fragment is
    // dropped.
    captionElement.setTextContent(caption);

    table.appendChild(captionElement);

  }

  /**
   * Includes the scripts required by the list.
   *
   * @param fragment
   *          the document fragment being rendered
   * @param context
   *          renderer context handling data and scripted libraries
   * @param page
   *          reference to current page
   * @param isMultiList
   *          multi-list used if true
   */
  private void initialize(final DocumentFragment fragment,
      final RendererContext context, final Element page,
      final boolean isMultiList) {

    // always need to include UsabilityWorkspace
    context.includeScriptURIs("text/javascript", new String[] {//$NON-NLS-1$
    "../CDEJ/jscript/UsabilityWorkspace.js" });

    // The TitlePane and ContentPane libraries are requested only for multi-lists.
    // UsabilityWorkspace.js is included for every list.
    if (isMultiList) {

      // If this is a multi list we need to add the dojo.TitlePane and
      // ContentPane dojo libraries to the page.

      final String[] dojoLibrariesForMultiList = new String[] {
        "dijit.TitlePane", "dijit.layout.ContentPane" };

      context.includeScriptsFor(dojoLibrariesForMultiList);

    }

  }

  /**
   * Initialize the fieldBuilder Object.
   *
   * @param fBuilder
   *          Field Builder Object.
   */
  protected final void initializeFieldBuilderObject(final FieldBuilder fBuilder) {

    // The same builder is reused for every cell, so domain, style and both paths are cleared
    // first. Otherwise a previous cell's domain or style would carry into the next cell.
    fBuilder.setDomain(null);
    fBuilder.setStyle(null);
    fBuilder.setSourcePath(new String[] { "" }); //$NON-NLS-1$
    fBuilder.setTargetPath(new String[] { "" }); //$NON-NLS-1$
  }

  /**
   * Turns the list container into a $lt;div dojoType="dijit.TitlePane" ...&gt;
   * element hosting the list.
   *
   * @param fragment
   *          the document fragment being rendered
   * @param field
   *          component hosting this element
   * @param contract
   *          renderer contract providing input and control services
   * @param context
   *          renderer context handling data and scripted libraries
   * @param listContainer
   *          reference to current container placeholder
   */
  private void setUpMultiList(final DocumentFragment fragment,
      final Field field, final RendererContract contract,
      final RendererContext context, final Element listContainer)
      throws DataAccessException, ClientException, PlugInException {

    listContainer.setAttribute("dojoType", "dijit.TitlePane");

    // Need to "negate" the collapsed value for TitlePane. TitlePane uses the
    // opposite value.
    final String collapsed = context.getDataAccessor()
        .get(
            field.getBinding().getSourcePath().extendPath("@collapsed"));
    // TitlePane takes "open", the inverse of @collapsed. For example, "TRUE" gives "false", while
    // any other value, including a missing one, gives "true".
    final String isOpen = "true".equalsIgnoreCase(collapsed) ? "false"
        : "true";

    listContainer.setAttribute("open", isOpen);

    // Check if the list title exists.
    final Path listTitleDataPath = field.getBinding().getSourcePath()
        .extendPath("title/data");
    final FieldBuilder fBuilder = ComponentBuilderFactory.
      createFieldBuilder();

    final String domainOrStyle = Utils.readDomainStyle(context, fBuilder,
        listTitleDataPath);

    final String title = context.getDataAccessor().get(listTitleDataPath);

    // && binds tighter than ||, so a title is created when the title text is non-empty or a domain
    // or style is found.
    if (title != null && title.length() != 0 || domainOrStyle.length() != 0) {

      // Create title for the list.
      createListTitle(fragment, field, contract, context, listContainer);
    }
  }

  /**
   * List content is titled.
   *
   * @param fragment
   *          the document fragment being rendered
   * @param field
   *          component hosting this element
   * @param contract
   *          renderer contract providing input and control services
   * @param context
   *          renderer context handling data and scripted libraries
   * @param listContainer
   *          reference to current container
   */
  private void createListTitle(final DocumentFragment fragment,
      final Field field, final RendererContract contract,
      final RendererContext context, final Element listContainer)
      throws DataAccessException, ClientException, PlugInException {

    final FieldBuilder fBuilder = ComponentBuilderFactory.
      createFieldBuilder();

    final Path listTitleDataPath = field.getBinding().getSourcePath()
        .extendPath("title/data");

    fBuilder.setSourcePath(listTitleDataPath);

    // HTML may be supported in the item text. Thus, render through a document
    // fragment
    final DocumentFragment listTitleFragment = fragment.getOwnerDocument()
        .createDocumentFragment();

    // Add the domain to the field builder if necessary.
    Utils.readDomainStyle(context, fBuilder, listTitleDataPath);

    // Render the title into the document fragment
    context.render(fBuilder.getComponent(), listTitleFragment, contract
        .createSubcontract());

    // As with the caption, only the first child's text becomes the title attribute. It relies on
    // the title rendering producing at least one child.
    final String title = listTitleFragment.getFirstChild().getTextContent();

    listContainer.setAttribute("title", title);
  }

  @Override
  public final boolean acceptData(final Object data) throws PlugInException {
    // Only Field components are accepted, because render casts the component to Field.
    return data instanceof Field && super.acceptData(data);
  }

}
