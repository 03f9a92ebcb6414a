/*
 * Stand-in of the Norvora web client (the host): builds fields. A builder is
 * reused after getComponent(), which hands out an independent snapshot.
 */
package norvora.util.client.model;

import java.util.LinkedHashMap;
import java.util.Map;

import norvora.util.client.domain.ClientDomain;
import norvora.util.client.view.Style;
import norvora.util.common.path.DefaultPath;
import norvora.util.common.path.Path;

/**
 * Builds a field from its binding, domain, style, ID and parameters.
 */
public class FieldBuilder {

  private Path sourcePath;

  private Path targetPath;

  private Path optionsPath;

  private ClientDomain domain;

  private Style style;

  private String id;

  private final Map<String, String> parameters =
    new LinkedHashMap<String, String>();

  FieldBuilder() {
  }

  /**
   * Copies binding, domain, style, ID and parameters of a component.
   */
  public void copy(Component component) {
    style = component.getStyle();
    if (component instanceof Field) {
      Field field = (Field) component;
      sourcePath = field.getBinding().getSourcePath();
      targetPath = field.getBinding().getTargetPath();
      optionsPath = field.getBinding().getOptionsPath();
      domain = field.getDomain();
      id = field.getID();
      parameters.putAll(field.getParameters().asMap());
    }
  }

  public void setDomain(ClientDomain domain) {
    this.domain = domain;
  }

  public void setStyle(Style style) {
    this.style = style;
  }

  public void setSourcePath(Path path) {
    sourcePath = path;
  }

  public void setSourcePath(String... parts) {
    sourcePath = new DefaultPath(parts);
  }

  public void setTargetPath(Path path) {
    targetPath = path;
  }

  public void setTargetPath(String... parts) {
    targetPath = new DefaultPath(parts);
  }

  public void setOptionsPath(Path path) {
    optionsPath = path;
  }

  public void setID(String id) {
    this.id = id;
  }

  public void setParameter(String name, String value) {
    parameters.put(name, value);
  }

  /**
   * @return a field of the builder's present state.
   */
  public Component getComponent() {
    final Binding binding = new Binding(sourcePath, targetPath, optionsPath);
    final ComponentParameters fieldParameters =
      new ComponentParameters(parameters);
    final ClientDomain fieldDomain = domain;
    final Style fieldStyle = style;
    final String fieldID = id;
    return new Field() {

      public Style getStyle() {
        return fieldStyle;
      }

      public Binding getBinding() {
        return binding;
      }

      public ComponentParameters getParameters() {
        return fieldParameters;
      }

      public String getID() {
        return fieldID;
      }

      public ClientDomain getDomain() {
        return fieldDomain;
      }
    };
  }
}
