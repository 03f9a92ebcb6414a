/*
 * Stand-in of the Norvora web client (the host): the simple-XPath engine that
 * evaluates paths over a DOM. Steps: "name", "*", "@attr", "name()",
 * "text()"; predicates: a 1-based position, an open "[]" (all), and
 * "@attr=value" with the value bare or quoted.
 */
package norvora.util.common.path;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Evaluates simple XPaths over a DOM node.
 */
public class SimpleXPathEngine {

  private final Node root;

  public SimpleXPathEngine(Node root) {
    this.root = root;
  }

  /**
   * Selects from the context node; a leading "/" selects among the context's
   * children like no "/" does.
   *
   * @return the matches in document order: nodes, or strings for "name()".
   */
  public List<Object> selectSequence(Node context, String expr)
    throws DataAccessException {
    return select(context == null ? root : context, new DefaultPath(expr));
  }

  /**
   * Selects with a path whose first step matches the children of the context
   * (the root element when the context is a document).
   */
  public static List<Object> select(Node context, Path path) {
    List<Object> current = new ArrayList<Object>();
    current.add(context);
    for (int i = 0; i < path.size(); i++) {
      List<Object> next = new ArrayList<Object>();
      for (Object item : current) {
        if (item instanceof Node) {
          next.addAll(step((Node) item, path.getStep(i)));
        }
      }
      current = next;
    }
    return current;
  }

  private static List<Object> step(Node context, Step step) {
    String selector = step.getSelector();
    List<Object> matches = new ArrayList<Object>();
    if (selector.equals("name()")) {
      if (context instanceof Element) {
        matches.add(context.getNodeName());
      }
      return matches;
    }
    if (selector.startsWith("@")) {
      if (context instanceof Element) {
        Attr attr = ((Element) context).getAttributeNode(selector.substring(1));
        if (attr != null) {
          matches.add(attr);
        }
      }
      return filter(matches, step);
    }
    for (Node child = context.getFirstChild(); child != null;
      child = child.getNextSibling()) {
      if (selector.equals("text()") ? child.getNodeType() == Node.TEXT_NODE
        : child instanceof Element
          && (selector.equals("*") || selector.isEmpty()
            || selector.equals(child.getNodeName()))) {
        matches.add(child);
      }
    }
    return filter(matches, step);
  }

  private static List<Object> filter(List<Object> matches, Step step) {
    for (int p = 0; p < step.size(); p++) {
      String predicate = ((String) step.getPredicate(p)).trim();
      List<Object> kept = new ArrayList<Object>();
      if (predicate.isEmpty()) {
        continue;
      } else if (predicate.matches("\\d+")) {
        int position = Integer.parseInt(predicate);
        if (position >= 1 && position <= matches.size()) {
          kept.add(matches.get(position - 1));
        }
      } else if (predicate.startsWith("@") && predicate.contains("=")) {
        int eq = predicate.indexOf('=');
        String name = predicate.substring(1, eq).trim();
        String value = predicate.substring(eq + 1).trim();
        if (value.length() >= 2 && (value.charAt(0) == '\''
          || value.charAt(0) == '"')) {
          value = value.substring(1, value.length() - 1);
        }
        for (Object match : matches) {
          if (match instanceof Element
            && ((Element) match).hasAttribute(name)
            && ((Element) match).getAttribute(name).equals(value)) {
            kept.add(match);
          }
        }
      }
      matches = kept;
    }
    return matches;
  }

  /**
   * @return the string value of a match: an element's text, an attribute's
   *         value, or the string itself.
   */
  public static String stringValue(Object match) {
    if (match instanceof Node) {
      return ((Node) match).getTextContent();
    }
    return String.valueOf(match);
  }

  /**
   * @return true for an element holding elements: a structured value, whose
   *         raw value is its XML markup.
   */
  public static boolean isStructured(Object match) {
    if (match instanceof Element) {
      for (Node child = ((Element) match).getFirstChild(); child != null;
        child = child.getNextSibling()) {
        if (child instanceof Element) {
          return true;
        }
      }
    }
    return false;
  }
}
