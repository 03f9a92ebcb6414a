/*
 * Stand-in of the Norvora web client (the host): an unknown domain.
 */
package norvora.util.common.domain;

import norvora.util.common.plugin.PlugInException;

/**
 * Thrown when a domain is not configured.
 */
public class DomainException extends PlugInException {

  public DomainException(String domainName) {
    super(-121717, new String[] {domainName}, null);
  }
}
