/*
 * Stand-in of the Norvora web client (the host): builds a container.
 */
package norvora.util.client.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import norvora.util.client.view.Style;

/**
 * Builds a container of the components added, in order.
 */
public class ContainerBuilder {

  private final List<Component> components = new ArrayList<Component>();

  ContainerBuilder() {
  }

  public void add(Component component) {
    components.add(component);
  }

  public Component getComponent() {
    final List<Component> held =
      Collections.unmodifiableList(new ArrayList<Component>(components));
    return new Container() {

      public Style getStyle() {
        return null;
      }

      public List<Component> getComponents() {
        return held;
      }
    };
  }
}
