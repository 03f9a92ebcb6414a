/*
 * Renders a BI report as a single iframe. It reads the report's name, URL, description, size,
 * scrolling, frame border and tab index from attributes of the bi_report child of the bound
 * source, and sets them on the iframe, whose source is the report URL exactly as read. The title
 * comes from a localised bundle. A comment holding the report name, plus the description when one
 * is present, is placed inside the frame element.
 */
package norvora.widget.render.CEF;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.Field;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.dom.html2.HTMLUtils;
import norvora.util.resources.StringUtil;
import norvora.widget.render.infrastructure.AbstractComponentRenderer;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Class to render a BI report in an iframe.
 *
 */
public class BIReportRenderer extends AbstractComponentRenderer {

  /**
   * Bundle under the general resources path that holds the frame's localised title.
   */
  private static final String INF_RESOURCE_PROPERTY_FILE = "norvora.widget.render.CEF.i18n.BIReporting";

  private static final String IFRAME_TITLE = "iframe.title";

  public void render(final Component component,
    final DocumentFragment fragment, final RendererContext context,
    final RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    // The component must be a Field; any other component type fails this cast.
    Field field = (Field) component;
    Element iframe = fragment.getOwnerDocument().createElement("iframe");

    // All report attributes are read as strings relative to this bi_report path and are copied
    // onto the iframe without further checks.
    Path reportPath = field.getBinding().getSourcePath()
      .extendPath(new String[] { "bi_report" });

    Path reportNamePath = reportPath
      .extendPath(new String[] { "@name" });
    Path reportURLPath = reportPath
      .extendPath(new String[] { "@path" });
    Path reportDescriptionPath = reportPath
      .extendPath(new String[] { "@description" });

    Path reportWidthPath = reportPath
      .extendPath(new String[] { "@width" });
    Path reportHeightPath = reportPath
      .extendPath(new String[] { "@height" });
    Path reportScrollingPath = reportPath
      .extendPath(new String[] { "@scrolling" });
    Path reportFrameborderPath = reportPath
      .extendPath(new String[] { "@frameborder" });
    Path reportTabindexPath = reportPath
      .extendPath(new String[] { "@tabindex" });

    String reportName = context.getDataAccessor().get(reportNamePath);
    String reportURL = context.getDataAccessor().get(reportURLPath);
    String reportDescription = context.getDataAccessor()
      .get(reportDescriptionPath);

    String reportWidth = context.getDataAccessor()
      .get(reportWidthPath);
    String reportHeight = context.getDataAccessor()
      .get(reportHeightPath);
    String reportScrolling = context.getDataAccessor()
      .get(reportScrollingPath);
    String reportFrameborder = context.getDataAccessor()
      .get(reportFrameborderPath);
    String reportTabindex = context.getDataAccessor()
      .get(reportTabindexPath);

    // A non-empty description is joined to the name with one space, so name "Sales" and
    // description "Q1 totals" give "Sales Q1 totals"; otherwise the comment holds the name alone.
    if (reportDescription.length() > 0) {
      HTMLUtils.appendComment(iframe, reportName + " " + reportDescription);
    } else {
      HTMLUtils.appendComment(iframe, reportName);
    }
    iframe.setAttribute("src", reportURL);
    iframe.setAttribute("title", getProperty(context, IFRAME_TITLE));
    iframe.setAttribute("border", "0");
    iframe.setAttribute("frameborder", reportFrameborder);
    iframe.setAttribute("width", reportWidth);
    iframe.setAttribute("height", reportHeight);
    iframe.setAttribute("page-id", "frame");
    iframe.setAttribute("scrolling", reportScrolling);

    // tabindex is written only when the value is neither null nor empty, so frames without one
    // keep the browser's default tab order.
    if (!StringUtil.isNullOrEmpty(reportTabindex)) {
      iframe.setAttribute("tabindex", reportTabindex);
    }
    fragment.appendChild(iframe);
  }

  /**
   * Retrieves the property from the resource bundle specified.
   *
   * @param propertyKey
   *          property key
   * @return propertyValue value of the given key
   * @throws DataAccessException
   *           data access exception
   */
  private String getProperty(final RendererContext context,
    final String propertyKey) throws DataAccessException {
    // Looks the key up in the BIReporting bundle through the same data accessor that supplies the
    // report data.
    Path textPath = ClientPaths.GENERAL_RESOURCES_PATH
      .extendPath(new String[] { INF_RESOURCE_PROPERTY_FILE });
    return context.getDataAccessor()
      .get(textPath.extendPath(new String[] { propertyKey }));
  }
}
