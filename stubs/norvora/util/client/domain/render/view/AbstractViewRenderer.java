/*
 * Stand-in of the Norvora web client (the host): the base of the domain
 * renderers that show a field's value.
 */
package norvora.util.client.domain.render.view;

import norvora.util.client.domain.render.AbstractFieldRenderer;

/**
 * A domain renderer that shows a field's value.
 */
public abstract class AbstractViewRenderer extends AbstractFieldRenderer {
}
