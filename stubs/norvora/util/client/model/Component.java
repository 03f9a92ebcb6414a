/*
 * Stand-in of the Norvora web client (the host): a component of the page
 * model.
 */
package norvora.util.client.model;

import norvora.util.client.view.Style;

/**
 * A component of the page model; rendered by its style's renderer.
 */
public interface Component {

  /**
   * @return the style, or null.
   */
  Style getStyle();
}
