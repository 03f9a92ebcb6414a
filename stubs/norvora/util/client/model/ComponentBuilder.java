/*
 * Stand-in of the Norvora web client (the host): builds a component that is
 * not bound to data.
 */
package norvora.util.client.model;

import norvora.util.client.view.Style;

/**
 * Builds a plain component of a style.
 */
public class ComponentBuilder {

  private Style style;

  ComponentBuilder() {
  }

  public void setStyle(Style style) {
    this.style = style;
  }

  public Component getComponent() {
    final Style componentStyle = style;
    return new Component() {

      public Style getStyle() {
        return componentStyle;
      }
    };
  }
}
