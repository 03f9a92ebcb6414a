/*
 * Stand-in of the Norvora web client (the host): the base of the domain
 * renderers that offer a field's options.
 */
package norvora.util.client.domain.render.select;

import norvora.util.client.domain.render.AbstractFieldRenderer;

/**
 * A domain renderer that offers a field's options.
 */
public abstract class AbstractSelectRenderer extends AbstractFieldRenderer {
}
