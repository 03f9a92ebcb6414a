/*
 * Stand-in of the Norvora web client (the host): makes the model builders.
 */
package norvora.util.client.model;

/**
 * Makes builders of fields, containers and plain components.
 */
public final class ComponentBuilderFactory {

  private ComponentBuilderFactory() {
  }

  public static FieldBuilder createFieldBuilder() {
    return new FieldBuilder();
  }

  public static ContainerBuilder createContainerBuilder() {
    return new ContainerBuilder();
  }

  public static ComponentBuilder createComponentBuilder() {
    return new ComponentBuilder();
  }
}
