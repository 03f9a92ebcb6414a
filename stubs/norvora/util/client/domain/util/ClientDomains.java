/*
 * Stand-in of the Norvora web client (the host): the configured domains by
 * name.
 */
package norvora.util.client.domain.util;

import norvora.util.client.domain.ClientDomain;
import norvora.util.common.domain.DomainException;
import norvora.util.common.plugin.PlugInRegistry;

/**
 * Looks domains up by name.
 */
public final class ClientDomains {

  private ClientDomains() {
  }

  public static ClientDomain getClientDomain(String name)
    throws DomainException {
    return PlugInRegistry.getInstance().getDomain(name);
  }
}
