/*
 * Renders a choice field by delegating to a locally plugged-in DomainRenderer. The renderer reads
 * the choice's type and display-type from the field's source data. It builds a new field whose
 * source and options paths point at the choice node, and which carries the original target path,
 * domain and ID. The plug-in's output is rendered into a separate fragment, which is then appended
 * to the caller's fragment.
 */
package norvora.widget.render.infrastructure;

import norvora.util.client.ClientException;
import norvora.util.client.domain.render.DomainRenderer;
import norvora.util.client.domain.render.edit.AbstractEditRenderer;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;

import org.w3c.dom.DocumentFragment;

/**
 * Renders an alternate representation of a choice field using the
 * plugged in renderer that matches the given choice
 * representation.
 */
public class ChoiceRenderer extends AbstractEditRenderer {
  /**
   * Joins type and display-type into a fallback plug-in name; for example, "single" and "checkbox"
   * give "single-checkbox".
   */
  private static final String HYPHEN = "-";

  /**
   * Type and display-type are matched case-insensitively. Each branch hands the same built
   * component to its plug-in, along with a fresh subcontract.
   */
  @Override
  public void render(Field field, DocumentFragment documentFragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    // The builder is fully configured before any branch calls getComponent, so every plug-in
    // receives the same paths, domain and ID.
    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();

    // set the domain using the domain path in the view document
    String domain = context.getDataAccessor().get(
      field.getBinding().getSourcePath().extendPath(
        new String[] {"choice/options/sequence/@domain"}));

    // copy the options path
    fBuilder.setOptionsPath(field.getBinding().getSourcePath().extendPath(
      new String[] {"choice"}));

    // set the source path
    fBuilder.setSourcePath(field.getBinding().getSourcePath().extendPath(
      new String[] {"choice"}));
    // set target path
    fBuilder.setTargetPath(field.getBinding().getTargetPath());
    // The domain name read from choice/options/sequence/@domain is resolved to a domain object
    // through the context.
    fBuilder.setDomain(context.getDomain(domain));
    // set field id
    fBuilder.setID(field.getID());

    // obtain choice type and display-type
    String type = context.getDataAccessor().get(
      field.getBinding().getSourcePath().extendPath(
        new String[] {"choice/@type"}));
    // Display-type is only consulted for the "single" type and in the final fallback.
    String displayType = context.getDataAccessor().get(
      field.getBinding().getSourcePath().extendPath(
        new String[] {"choice/@display-type"}));

    // Plug-in output is collected in its own fragment from the same owner document and is attached
    // only after rendering completes.
    DocumentFragment choiceFragment = documentFragment.getOwnerDocument()
        .createDocumentFragment();
    // render renderer based on the plugIn name
    if (type.equalsIgnoreCase("multiple")) {
      ((DomainRenderer) getLocalPlugIn("multiple-choice")).render(
        fBuilder.getComponent(), choiceFragment, context,
        contract.createSubcontract());
    } else if (type.equalsIgnoreCase("single")) {
      // Three display types map to fixed plug-in names. Any other display type falls back to a
      // name built from type and display-type.
      if (displayType.equalsIgnoreCase("radio-button")) {
        ((DomainRenderer) getLocalPlugIn("single-choice")).render(
          fBuilder.getComponent(), choiceFragment, context,
          contract.createSubcontract());
      } else if (displayType.equalsIgnoreCase("dropdown")) {
        ((DomainRenderer) getLocalPlugIn("ct-single-dd-choice")).render(
          fBuilder.getComponent(), choiceFragment, context,
          contract.createSubcontract());
      } else if (displayType.equalsIgnoreCase("listdropdown")) {
        ((DomainRenderer) getLocalPlugIn("list-dropdown-choice")).render(
          fBuilder.getComponent(), choiceFragment, context,
          contract.createSubcontract());
      } else {
        ((DomainRenderer) getLocalPlugIn(type + HYPHEN + displayType)).render(
          fBuilder.getComponent(), choiceFragment, context,
          contract.createSubcontract());
      }
    } else if (type.equalsIgnoreCase("db-single")) {
      ((DomainRenderer) getLocalPlugIn("db-single-choice")).render(
        fBuilder.getComponent(), choiceFragment, context,
        contract.createSubcontract());
    } else {
      // The name uses the raw attribute values, so their case must match the registered plug-in
      // name, even though the earlier comparisons ignore case.
      String pluginName = type + HYPHEN + displayType;
      ((DomainRenderer) getLocalPlugIn(pluginName)).render(
        fBuilder.getComponent(), choiceFragment, context,
        contract.createSubcontract());
    }
    // Appending a DocumentFragment moves its children into the target and leaves choiceFragment
    // empty.
    documentFragment.appendChild(choiceFragment);
  }
}
