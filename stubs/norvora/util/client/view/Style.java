/*
 * Stand-in of the Norvora web client (the host): a configured style, naming
 * the component renderer that renders components of that style.
 */
package norvora.util.client.view;

import java.util.Collections;

import norvora.util.common.plugin.PlugInException;
import norvora.util.common.plugin.PlugInRegistry;

/**
 * A named component-renderer plug-in.
 */
public class Style {

  private final String name;

  private final String className;

  private AbstractComponentRenderer renderer;

  public Style(String name, String className) {
    this.name = name;
    this.className = className;
  }

  /**
   * @return the style's renderer, made once and shared.
   */
  public synchronized AbstractComponentRenderer getRenderer()
    throws PlugInException {
    if (renderer == null) {
      renderer = (AbstractComponentRenderer) PlugInRegistry.newPlugIn(
        className, name, null, Collections.<String, String>emptyMap());
    }
    return renderer;
  }
}
