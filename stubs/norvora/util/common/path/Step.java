/*
 * Stand-in of the Norvora web client (the host): one step of a path.
 */
package norvora.util.common.path;

/**
 * A step of a path: a selector and its predicates.
 */
public interface Step {

  /**
   * @return the step text without predicates.
   */
  String getSelector();

  /**
   * @return the number of predicates.
   */
  int size();

  /**
   * @return the text of the 0-based predicate, or null when there is none.
   */
  Object getPredicate(int i);
}
