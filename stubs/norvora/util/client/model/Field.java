/*
 * Stand-in of the Norvora web client (the host): a data-bound component.
 */
package norvora.util.client.model;

import norvora.util.client.domain.ClientDomain;

/**
 * A component bound to data, with a domain, parameters and an ID.
 */
public interface Field extends Component {

  Binding getBinding();

  ComponentParameters getParameters();

  String getID();

  ClientDomain getDomain();
}
