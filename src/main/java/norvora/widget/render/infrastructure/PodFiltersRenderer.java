/*
 * Renders a pod's list of filter settings as one "filters" div that holds a "filter" div for each
 * "pod-setting" entry under the field's source path. For each entry it copies the incoming field,
 * gives the copy its own ID and a source path pointing at that entry's "data" node, and renders
 * the copy into a separate fragment through a subcontract. It then wraps that output with a title
 * span, CSS classes chosen by the entry's position, and a label optionally looked up in a text
 * resource.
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

public class PodFiltersRenderer extends AbstractComponentRenderer {

  @Override
  public void render(final Component component, DocumentFragment fragment,
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

    Field field = (Field) component;
    // The "[]" suffix makes this a repeating path, so the data accessor can count the entries and
    // applyIndex can pick out one at a time.
    Path podSettingPath = field.getBinding().getSourcePath()
        .extendPath("pod-setting[]");
    String podTextResource = (String)field.getParameters().get("ResourcePath");
    int count = context.getDataAccessor()
        .count(podSettingPath);
    String podID = field.getID();

    Element podSettings = fragment.getOwnerDocument().createElement("div");
    podSettings.setAttribute("class", "filters");

    // Indexes are 1-based, so the loop runs from 1 to count inclusive; with zero entries, an empty
    // "filters" div is still appended.
    for (int i = 1; i <= count; i++) {
      FieldBuilder fieldBuilder = ComponentBuilderFactory.createFieldBuilder();
      fieldBuilder.copy(field);

      // Sets index i on the first repeating step of the path, turning the counted path into the
      // path of a single entry.
      Path currentPodSettingPath = podSettingPath.applyIndex(0, i, true);
      String filterId = context.getDataAccessor().get(
          currentPodSettingPath.extendPath("@filter-id"));
      // Joins the pod's ID and the entry's filter-id with a slash, e.g. "pod7" and "region" give
      // "pod7/region", so each rendered copy has a distinct ID.
      fieldBuilder.setID(podID + "/" + filterId);

      fieldBuilder.setSourcePath(currentPodSettingPath);

      // readDomainStyle runs while the builder's source path is still the entry itself; the source
      // path moves to the "data" node only on the next line.
      Utils.readDomainStyle(context, fieldBuilder, currentPodSettingPath
          .extendPath("data"));

      fieldBuilder.setSourcePath(currentPodSettingPath.extendPath("data"));
      DocumentFragment optionsTable = fragment.getOwnerDocument()
          .createDocumentFragment();

      context.render(fieldBuilder.getComponent(), optionsTable,
          contract.createSubcontract());

      String customCSSClasses = context.getDataAccessor().get(
          currentPodSettingPath.extendPath("@cssClasses"));
      Element filter = fragment.getOwnerDocument().createElement("div");
      String filterCssClasses;
      // With three entries, i=1 gets "filter-first", i=2 only the base classes, and i=3
      // "filter-last"; a lone entry gets "filter-last" and never "filter-first".
      if (count != 1) {
        if (i == 1) {
          // first filter
          filterCssClasses = "filter filter-font filter-first";
        } else if (i == count) {
          // last filter
          filterCssClasses = "filter filter-font filter-last";
        } else {
          filterCssClasses = "filter filter-font";
        }
      } else {
        filterCssClasses = "filter filter-font filter-last";
      }

      String cssClasses = filterCssClasses + SPACE + customCSSClasses;
      filter.setAttribute("class", cssClasses);

      Element labelSpan = fragment.getOwnerDocument().createElement("span");
      labelSpan.setAttribute("class", "filter-title");

      String labelPropertyName = context.getDataAccessor().get(
          currentPodSettingPath.extendPath("@label"));

      String label = labelPropertyName;

      // When a ResourcePath parameter is present, the @label value is treated as a key under that
      // resource; if the lookup throws DataAccessException, the raw @label value is shown instead.
      if (podTextResource != null) {
        Path textPath = ClientPaths.GENERAL_RESOURCES_PATH.extendPath(
            podTextResource);
        try {
          label = context.getDataAccessor().get(textPath.extendPath(label));
        }catch (DataAccessException e){
          label = labelPropertyName;
        }
      }

      // A null or empty label gets a comment node instead of text, so the span is never written
      // out empty.
      if (label == null || label.length() == 0) {
        HTMLUtils.appendComment(labelSpan, "filler");
      } else {
        HTMLUtils.appendTextNode(labelSpan, label);
      }

      // The title span goes in before the rendered options, so the label always comes first inside
      // each filter div.
      filter.appendChild(labelSpan);
      filter.appendChild(optionsTable);
      podSettings.appendChild(filter);
    }

    fragment.appendChild(podSettings);
  }

  private static final String SPACE = " ";

}
