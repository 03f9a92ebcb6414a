package norvora.util.render.address;

import norvora.omega3.config.appconfig.NorvoraConfig;
import norvora.util.client.ClientException;
import norvora.util.client.domain.render.edit.AbstractEditRenderer;
import norvora.util.client.model.Field;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.DataAccessor;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.dom.html2.HTMLUtils;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Edit renderer for addresses.
 * <p>
 * Renders a form of the address elements, row by row as the layout places
 * them, each with its label, and keeps the address header in a hidden input;
 * the form items are those that AddressMarshal assembles. Under the name
 * "view-renderer" it shows the address as text instead, one line per row.
 */
public class AddressEditRenderer extends AbstractEditRenderer {

  /**
   * Name of the bundle of the element labels.
   */
  static final String ADDRESS_BUNDLE = "norvora.util.render.address.i18n.Address";

  /**
   * Returns the layout of the address: the names of the elements on each
   * row. Here one row for each element of the address format.
   *
   * @param formatName
   *          the name of the format that the address names
   * @return the rows of element names
   */
  protected String[][] getLayout(String formatName) {
    List<String> names = NorvoraConfig.getInstance().getAddressConfig()
      .getAddressFormat(formatName).getElementNames();
    String[][] rows = new String[names.size()][];
    for (int i = 0; i < rows.length; i++) {
      rows[i] = new String[] {names.get(i)};
    }
    return rows;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void render(Field field, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    DataAccessor da = context.getDataAccessor();
    Path source = field.getBinding().getSourcePath();
    Document doc = fragment.getOwnerDocument();
    boolean view = "view-renderer".equals(getName());

    Element address = doc.createElement("div");
    address.setAttribute("class", "address");
    fragment.appendChild(address);

    if (!view) {
      createInput(address, "hidden", context.addFormItem(field, null,
        "header"), initialValue(field, context, "header"));
    }
    for (String[] row : getLayout(da.get(source.extendPath("format")))) {
      Element line = doc.createElement("div");
      line.setAttribute("class", "address-line");
      StringBuilder text = new StringBuilder();
      for (String name : row) {
        String extraPath = "element[" + name + "]";
        if (view) {
          String value = da.get(source.extendPath(extraPath));
          if (value.length() > 0) {
            text.append(text.length() > 0 ? " " : "").append(value);
          }
        } else {
          String label = getLabel(da, name);
          String id = context.addFormItem(field, label, extraPath);
          Element labelElement = doc.createElement("label");
          labelElement.setAttribute("for", id);
          HTMLUtils.appendText(labelElement, label);
          line.appendChild(labelElement);
          createInput(line, "text", id,
            initialValue(field, context, extraPath));
        }
      }
      if (view) {
        if (text.length() == 0) {
          continue;
        }
        HTMLUtils.appendText(line, text.toString());
      }
      address.appendChild(line);
    }
  }

  /**
   * @return the value posted for the part of the address, else its value in
   *         the address.
   */
  private String initialValue(Field field, RendererContext context,
    String extraPath) throws ClientException, DataAccessException {
    String value = context.getFormItemInitialValue(field, false, extraPath);
    return value != null ? value : context.getDataAccessor().get(
      field.getBinding().getSourcePath().extendPath(extraPath));
  }

  /**
   * @return the label of the element, or its name when it has none.
   */
  private String getLabel(DataAccessor da, String name) {
    try {
      return da.get(ClientPaths.GENERAL_RESOURCES_PATH.extendPath(
        ADDRESS_BUNDLE, name));
    } catch (DataAccessException e) {
      return name;
    }
  }

  private void createInput(Element parent, String type, String id,
    String value) {
    Element input = parent.getOwnerDocument().createElement("input");
    input.setAttribute("type", type);
    input.setAttribute("id", id);
    input.setAttribute("name", id);
    input.setAttribute("value", value);
    parent.appendChild(input);
  }
}
