/*
 * Stand-in of the Norvora web client (the host): a data path.
 */
package norvora.util.common.path;

/**
 * An immutable path of steps into the page's data. Every method that changes
 * the path returns a new one.
 */
public interface Path {

  /**
   * Appends steps given as text, each string holding one or more
   * "/"-separated steps.
   */
  Path extendPath(String... parts);

  /**
   * Appends the steps of other paths.
   */
  Path extendPath(Path... paths);

  /**
   * Fills the first open "[]" predicate with the 1-based index n.
   */
  Path applyIndex(int k, int n, boolean b);

  /**
   * @return the number of steps.
   */
  int size();

  /**
   * @return true when the path has no steps.
   */
  boolean isEmpty();

  /**
   * @return the step at the 0-based index.
   */
  Step getStep(int i);

  /**
   * @return the first n steps.
   */
  Path pathTo(int n);

  /**
   * @return the steps from the 0-based index n on.
   */
  Path pathFrom(int n);
}
