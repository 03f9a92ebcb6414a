/*
 * Builds an HTML table inside a collapsible list container from a bound data tree. The container
 * holds a header with a rendered title, an optional message list, a thead built from
 * thead/row/entry, and a tbody with one cell per colspec taken from tbody/row/entry. Each title
 * and cell value is rendered by passing a component built with a FieldBuilder back to
 * RendererContext.render under a subcontract, and the resulting fragment is wrapped in an h2, th
 * or td. One FieldBuilder is reused for every header and body cell, so per-cell settings must be
 * overwritten or cleared before each render. Row and column counts come from the data accessor,
 * and row and column indices put into paths run from 1.
 */
package norvora.widget.render.CEF;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.domain.DomainException;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Renders a Field whose binding source path points at a table-shaped data node; acceptData limits
 * it to Field components.
 */
public class HorizontalListBodyRenderer extends AbstractComponentRenderer {

  @Override
  public void render(final Component component,
      final DocumentFragment fragment, final RendererContext context,
      final RendererContract contract) throws ClientException,
      DataAccessException, PlugInException {

    // Create field builder
    final FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();
    // The cast relies on acceptData, which admits only Field instances.
    final Field field = (Field)component;

    final Element div = fragment.getOwnerDocument().createElement("div");
    div.setAttribute("id", "evidence-broker");
    div.setAttribute("class",
      "list list-with-header collapse collapse");
    // The click handler passes both the container and the event object (arguments[0]) to a
    // page-level toggleCluster script.
    div.setAttribute("onclick",
        "toggleCluster(this,arguments[0]);");
    div.setAttribute("role", "list");

    // The container is attached first and everything else goes inside it, so the document order is
    // title, then messages, then table.
    fragment.appendChild(div);

    // Render paginated list title info
    final Path listTitleDataPath = field.getBinding().getSourcePath()
        .extendPath("title/data");
    final FieldBuilder fBuilderTitle = ComponentBuilderFactory.createFieldBuilder();

    String domainName;
    // The title gets its own builder so its domain and source path stay separate from the cell
    // builder that is reused below.
    Utils.readDomainStyle(context, fBuilderTitle, listTitleDataPath);
    fBuilderTitle.setSourcePath(listTitleDataPath);

    // Render list title
    final Element subDiv = fragment.getOwnerDocument().createElement("div");
    subDiv.setAttribute("class", "header-wrapper");
    final Element h2 = fragment.getOwnerDocument().createElement("h2");
    h2.setAttribute("class", "collapse");
    final DocumentFragment fieldFragmentTitle = h2.getOwnerDocument()
        .createDocumentFragment();
    // The title is rendered into a separate fragment and then moved into the h2, so the rendered
    // markup ends up inside the heading.
    context.render(fBuilderTitle.getComponent(), fieldFragmentTitle,
        contract.createSubcontract());
    h2.appendChild(fieldFragmentTitle);
    subDiv.appendChild(h2);
    div.appendChild(subDiv);
    // Render the messageText
    final String message = context.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath("messageText"));
    // The error list is added only when the bound messageText is non-empty; otherwise the table
    // follows the header directly.
    if (message.length() > 0) {

      final Element messageUl = fragment.getOwnerDocument().createElement("ul");
      messageUl.setAttribute("id", "error-messages");
      messageUl.setAttribute("class", "messages");
      final Element messageLi = fragment.getOwnerDocument().createElement("li");
      messageLi.setAttribute("class", "level-2");
      final Element messageDiv = fragment.getOwnerDocument()
          .createElement("div");
      final Node textNode = fragment.getOwnerDocument().createTextNode(message);
      messageDiv.appendChild(textNode);
      messageLi.appendChild(messageDiv);
      messageUl.appendChild(messageLi);
      div.appendChild(messageUl);
    }

    // variables for table rows and table columns
    int numberOfheaderRows;
    int numberOfRows;
    int numberOfCols;
    int numberOfheaderCols;

    // get number of rows and columns
    // assuming that number of columns are the same for thead for tbody
    numberOfheaderRows = context.getDataAccessor().count(
        field.getBinding().getSourcePath().extendPath("/thead/row"));
    numberOfRows = context.getDataAccessor().count(
        field.getBinding().getSourcePath().extendPath("/tbody/row"));
    // The colspec count sets the cell count of every body row and feeds the span of the top
    // header's last cell, whatever number of entries a body row holds.
    numberOfCols = context.getDataAccessor().count(
        field.getBinding().getSourcePath().extendPath("/colspec"));

    // create table object
    Element table = fragment.getOwnerDocument().createElement("table");
    table.setAttribute("cellspacing", "0");
    table.setAttribute("class", "paginated-list-id-N2311E");
    div.appendChild(table);

    // create thead object
    Element thead = fragment.getOwnerDocument().createElement("thead");
    // append thead to table tag
    table.appendChild(thead);

    Element tbody;
    Element tr;
    Element warningImage;

    // Header rows are walked from 1; when zero rows are counted, the thead is still emitted but
    // stays empty.
    for (int r = 1; r <= numberOfheaderRows; r++) {
      tr = fragment.getOwnerDocument().createElement("tr");
      thead.appendChild(tr);

      final Path theadPath = field.getBinding().getSourcePath()
          .extendPath("thead");

      final Path rowHeadDataPath = theadPath.extendPath("row[]").applyIndex(0,
          r, true);
      final String rowStyle = context.getDataAccessor().get(
          rowHeadDataPath.extendPath("@style"));

      // The row's @style drives the choices below: header_top and header_bottom select different
      // cell classes, icons and spans.
      tr.setAttribute("class", rowStyle);

      // The entry count is read for each row because header rows may hold different numbers of
      // cells.
      numberOfheaderCols = context.getDataAccessor().count(
          field.getBinding().getSourcePath().extendPath("/thead/row[]")
              .applyIndex(0, r, true).extendPath("/entry"));
      // number of columns in the top row
      int numberOfTopHeaderCols = context.getDataAccessor().count(
          field.getBinding().getSourcePath().extendPath("/thead/row[]")
              .applyIndex(0, 1, true).extendPath("/entry"));

      // Example: 5 colspecs and 3 entries in the top row give a span of 5 - 3 + 1 = 3, so the last
      // top cell covers columns 3 to 5. The top-row count is re-read on every pass but is only
      // used for header_top rows.
      int colHeaderSpan = numberOfCols - numberOfTopHeaderCols + 1;

      for (int colNum = 1; colNum <= numberOfheaderCols; colNum++) {

        final Path colDataPath = rowHeadDataPath.extendPath("entry[]")
            .applyIndex(0, colNum, true).extendPath("data");

        final Path colspecPath = field.getBinding().getSourcePath()
            .extendPath("colspec[]").applyIndex(0, colNum, true);

        // The column style comes from the colspec at the same index as the header entry, so header
        // entries line up with colspecs by position.
        String colStyle = context.getDataAccessor().get(colspecPath
            .extendPath("@style"));

        final Element th = fragment.getOwnerDocument().createElement("th");

        warningImage = fragment.getOwnerDocument().createElement("img");
        warningImage.setAttribute("id", "warning-icon");
        warningImage.setAttribute("src", "../Images/warning.gif");
        warningImage.setAttribute("alt", "Warning");

        // add the warning icon to highlighted columns of the bottom header row
        if (colStyle.equals("highlight") && rowStyle.equals("header_bottom")) {
          // The icon is cloned so each cell gets its own node; only cells whose colspec style is
          // highlight and that sit in a header_bottom row get one.
          th.appendChild(warningImage.cloneNode(true));
        }

        // the last cell of the top header row spans the remaining columns
        if (rowStyle.equals("header_top") && colNum == numberOfheaderCols) {
          th.setAttribute("colspan", new Integer(colHeaderSpan).toString());
        }

        // set the header cell class by row style and column position
        if (rowStyle.equals("header_top")) {
          // A top row with a single entry gets the first-header class, because the first-column
          // test is checked before the last-column test.
          if (1 == colNum) {
            th.setAttribute("class", "first-header-expanding-list");
          } else if (colNum == numberOfheaderCols) {
            th.setAttribute("class", "field last-header");
          } else {
            th.setAttribute("class", "field");
          }

        } else {
          // Rows that are not header_top use the evidence- class variants, again with the first
          // column taking precedence over the last.
          if (1 == colNum) {
            th.setAttribute("class",
              "evidence-first-header-expanding-list");
          } else if (colNum == numberOfheaderCols) {
            th.setAttribute("class",
              "evidence-field last-header");
          } else {
            th.setAttribute("class",
              "evidence-field");
          }
        }

        // append field to this
        Utils.readDomainStyle(context, fBuilder, colDataPath);

        // add label to the builder of type field
        fBuilder.setParameter("LABEL",
            (String)field.getParameters().get("LABEL"));

        // The source path is set after readDomainStyle, so the shared builder points at this
        // entry's data node when the component is rendered.
        fBuilder.setSourcePath(colDataPath);

        final DocumentFragment fieldFragment = fragment.getOwnerDocument()
            .createDocumentFragment();
        context.render(fBuilder.getComponent(), fieldFragment,
            contract.createSubcontract());

        final Element span = fragment.getOwnerDocument().createElement("span");
        // Only rows that are not header_top wrap the value in a classed span; in the top row the
        // span carries no class.
        if (!rowStyle.equals("header_top")) {
          if (1 == colNum) {
            span.setAttribute("class", "evidence-first-header-span");
          } else if (colNum == numberOfheaderCols) {
            span.setAttribute("class", "evidence-last-header-span");
          } else {
            span.setAttribute("class", "evidence-span");
          }
        }
        span.appendChild(fieldFragment);

        th.appendChild(span);
        tr.appendChild(th);

      } // for each colnum
    }

    // create tbody object
    tbody = fragment.getOwnerDocument().createElement("tbody");

    // append tbody to table tag
    table.appendChild(tbody);

    // for each row
    for (int rowNum = 1; rowNum <= numberOfRows; rowNum++) {
      tr = fragment.getOwnerDocument().createElement("tr");

      final Path tbodyPath = field.getBinding().getSourcePath()
          .extendPath("tbody");

      final Path rowDataPath = tbodyPath.extendPath("row[]").applyIndex(0,
          rowNum, true);

      context.getDataAccessor().get(
          rowDataPath.extendPath("@style"));

      // Rows alternate odd and even starting at 1, and the last row gets a -last-row variant: with
      // 4 rows the classes are odd, even, odd, even-last-row, and a single row is odd-last-row.
      String rowType = "odd";
      if (rowNum == numberOfRows) {
        if (rowNum % 2 == 0) {
          rowType = "even-last-row";
        } else {
          rowType = "odd-last-row";
        }
      } else if (rowNum % 2 == 0) {
        rowType = "even";
      }

      tr.setAttribute("class", rowType);

      // render cells
      tbody.appendChild(tr);

      // for each column
      for (int colNum = 1; colNum <= numberOfCols; colNum++) {

        // Every body row gets one cell per colspec, and each cell reads the row entry at the same
        // index.
        final Path colspecPath = field.getBinding().getSourcePath()
            .extendPath("colspec[]").applyIndex(0, colNum, true);

        final Path colDataPath = rowDataPath.extendPath("entry[]")
            .applyIndex(0, colNum, true).extendPath("data");

        context.getDataAccessor().get(colspecPath.extendPath("@style"));

        // The width style is 'width:' plus @colwidth, so a colwidth of 20% gives 'width:20%'; the
        // length test below drops the attribute when nothing was appended.
        final StringBuffer cellWidth = new StringBuffer("width:");
        cellWidth.append(context.getDataAccessor().get(
          colspecPath.extendPath("@colwidth")));

        domainName = context.getDataAccessor().get(
            colDataPath.extendPath("@domain"));
        // A cell with no @domain, or an empty one, falls back to the SVR_STRING domain.
        if (domainName == null || domainName.length() == 0) {
          domainName = "SVR_STRING";
        }

        // The shared builder may still hold a target path and the USE_BLANK and USE_DEFAULT values
        // from an earlier synchronization cell, so they are cleared before every cell.
        fBuilder.setTargetPath((Path) null);
        fBuilder.setParameter("USE_BLANK", null);
        fBuilder.setParameter("USE_DEFAULT", null);
        try {
          fBuilder.setDomain(context.getDomain(domainName));
        } catch (final DomainException e) {
          // An unknown domain name is reported as a ClientException that carries the name and the
          // original DomainException.
          throw new ClientException(-121717,
              String.valueOf(domainName), e);
        }

        // add label to the builder of type field
        fBuilder.setParameter("LABEL",
            (String)field.getParameters().get("LABEL"));
        fBuilder.setSourcePath(colDataPath);

        // Synchronization action cells target evidenceID/<id> under the field's own target path,
        // with USE_BLANK on and USE_DEFAULT off; for example, evidence ID 42 targets
        // .../evidenceID/42.
        if (domainName.equals("SYNCHRONIZATION_ACTION_CODE")) {
          final String evidenceID = context.getDataAccessor().get(
              colDataPath.extendPath("/evidence/@evidenceID"));

          fBuilder.setTargetPath(field.getBinding().getTargetPath()
              .extendPath(("evidenceID/" + evidenceID)
                  .toString()));

          fBuilder.setParameter("USE_BLANK", "true");
          fBuilder.setParameter("USE_DEFAULT", "false");

        }

        // Select-box cells get the same per-evidence target path but keep USE_BLANK and
        // USE_DEFAULT cleared.
        if (domainName.equals("SYNCHRONIZATION_SELECT_BOX")) {
          final String evidenceID = context.getDataAccessor().get(
              colDataPath.extendPath("/evidence/@evidenceID"));
          fBuilder.setTargetPath(field.getBinding().getTargetPath()
              .extendPath(("evidenceID/" + evidenceID)
                  .toString()));

        }

        final DocumentFragment fieldFragment = fragment.getOwnerDocument()
            .createDocumentFragment();
        context.render(fBuilder.getComponent(), fieldFragment,
            contract.createSubcontract());

        // create the cell
        final Element td = fragment.getOwnerDocument().createElement("td");

        // append field
        td.appendChild(fieldFragment);
        if (cellWidth.length() > "width:".length()) {
          td.setAttribute("style", cellWidth.toString());
        }
        // A single column gets single-field; otherwise the last-column test comes first, so 3
        // columns get 'field first-field', 'field', 'field last-field'.
        if ((1 == numberOfCols)) {
          td.setAttribute("class", "single-field");
        } else if (colNum == numberOfCols) {
          td.setAttribute("class", "field last-field");

        } else {
          if ((1 == colNum)) {
            td.setAttribute("class", "field first-field");
          } else {
            td.setAttribute("class", "field");
          }
        }
        tr.appendChild(td);

      }
    }

  }

  /**
   * Accepts only Field instances that the base renderer also accepts; the && skips the base check
   * for anything else.
   */
  @Override
  public boolean acceptData(final Object data) throws PlugInException {

    // This can be applied to any field
    return data instanceof Field && super.acceptData(data);
  }

}
