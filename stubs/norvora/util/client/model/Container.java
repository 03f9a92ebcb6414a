/*
 * Stand-in of the Norvora web client (the host): a component holding others.
 */
package norvora.util.client.model;

import java.util.List;

/**
 * A component holding other components, in order.
 */
public interface Container extends Component {

  List<Component> getComponents();
}
