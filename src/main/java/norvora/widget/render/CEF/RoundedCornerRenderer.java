package norvora.widget.render.CEF;

import org.w3c.dom.Node;

/**
 * Strategy interface for adding rounded corner elements to a DOM Node.
 */
public interface RoundedCornerRenderer {

  /**
   * Adds rounded corner elements to the supplied node
   * 
   * @param wrappedNode
   *          to add rounded corner elements to
   */
  public Node addRoundedCorners(Node wrappedNode);

}
