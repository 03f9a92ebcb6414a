/*
 * Stand-in of the Norvora web client (the host): the base of the domain
 * renderers that show a field's value for editing.
 */
package norvora.util.client.domain.render.edit;

import norvora.util.client.domain.ClientDomain;
import norvora.util.client.domain.render.AbstractFieldRenderer;
import norvora.util.common.domain.DomainException;

/**
 * A domain renderer that shows a field's value for editing.
 */
public abstract class AbstractEditRenderer extends AbstractFieldRenderer {

  /**
   * @return the domain this renderer is configured under.
   */
  public ClientDomain getDomain() throws DomainException {
    return getPlugInDomain();
  }
}
