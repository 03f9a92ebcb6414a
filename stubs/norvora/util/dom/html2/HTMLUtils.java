/*
 * Stand-in of the Norvora web client (the host): DOM helpers for building
 * HTML.
 */
package norvora.util.dom.html2;

import java.util.concurrent.atomic.AtomicLong;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helpers for building HTML with the DOM.
 */
public final class HTMLUtils {

  private static final AtomicLong IDS = new AtomicLong();

  private HTMLUtils() {
  }

  /**
   * @return an ID unique in the page, of letters, digits and "_".
   */
  public static String getUniqueID() {
    return "u_" + IDS.incrementAndGet();
  }

  public static void appendComment(Element element, String comment) {
    element.appendChild(element.getOwnerDocument().createComment(comment));
  }

  /**
   * Appends a non-breaking space.
   */
  public static void appendNbsp(Element element) {
    element.appendChild(element.getOwnerDocument().createTextNode("\u00a0"));
  }

  /**
   * Appends text, escaped when the page is written.
   */
  public static void appendText(Node node, String text) {
    node.appendChild(node.getOwnerDocument().createTextNode(text));
  }

  /**
   * Appends a text node.
   */
  public static void appendTextNode(Node node, String text) {
    appendText(node, text);
  }

  /**
   * @return a new element of the fragment's document, not yet appended.
   */
  public static Element createElement(DocumentFragment fragment, String name) {
    return fragment.getOwnerDocument().createElement(name);
  }
}
