/*
 * Stand-in of the Norvora web client (the host): the path implementation.
 * Parses and prints simple-XPath text such as "a/b[2]/@c", "x[]", "*[]",
 * "name()" and "X[@ID=v]".
 */
package norvora.util.common.path;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A path parsed from "/"-separated steps. A leading or trailing "/" and
 * empty parts add nothing; "/" inside "[...]" does not split.
 */
public class DefaultPath implements Path {

  private final List<DefaultStep> steps;

  public DefaultPath(String... parts) {
    this(parse(new ArrayList<DefaultStep>(), parts));
  }

  private DefaultPath(List<DefaultStep> steps) {
    this.steps = Collections.unmodifiableList(steps);
  }

  /**
   * A step: selector and predicates; an open predicate is "".
   */
  static final class DefaultStep implements Step {

    private final String selector;

    private final List<String> predicates;

    DefaultStep(String selector, List<String> predicates) {
      this.selector = selector;
      this.predicates = Collections.unmodifiableList(predicates);
    }

    public String getSelector() {
      return selector;
    }

    public int size() {
      return predicates.size();
    }

    public Object getPredicate(int i) {
      return i >= 0 && i < predicates.size() ? predicates.get(i) : null;
    }

    @Override
    public String toString() {
      StringBuilder text = new StringBuilder(selector);
      for (String predicate : predicates) {
        text.append('[').append(predicate).append(']');
      }
      return text.toString();
    }
  }

  private static List<DefaultStep> parse(List<DefaultStep> steps,
    String... parts) {
    if (parts == null) {
      return steps;
    }
    for (String part : parts) {
      if (part == null) {
        continue;
      }
      int depth = 0;
      int start = 0;
      for (int i = 0; i <= part.length(); i++) {
        char c = i < part.length() ? part.charAt(i) : '/';
        if (c == '[') {
          depth++;
        } else if (c == ']') {
          depth--;
        } else if (c == '/' && depth <= 0) {
          if (i > start) {
            steps.add(parseStep(part.substring(start, i)));
          }
          start = i + 1;
        }
      }
    }
    return steps;
  }

  private static DefaultStep parseStep(String text) {
    int open = text.indexOf('[');
    if (open < 0) {
      return new DefaultStep(text, new ArrayList<String>());
    }
    List<String> predicates = new ArrayList<String>();
    int depth = 0;
    int start = open + 1;
    for (int i = open; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '[') {
        if (depth++ == 0) {
          start = i + 1;
        }
      } else if (c == ']' && --depth == 0) {
        predicates.add(text.substring(start, i));
      }
    }
    return new DefaultStep(text.substring(0, open), predicates);
  }

  public Path extendPath(String... parts) {
    return new DefaultPath(parse(new ArrayList<DefaultStep>(steps), parts));
  }

  public Path extendPath(Path... paths) {
    List<DefaultStep> extended = new ArrayList<DefaultStep>(steps);
    for (Path path : paths) {
      extended.addAll(((DefaultPath) path).steps);
    }
    return new DefaultPath(extended);
  }

  public Path applyIndex(int k, int n, boolean b) {
    List<DefaultStep> applied = new ArrayList<DefaultStep>(steps);
    for (int i = 0; i < applied.size(); i++) {
      DefaultStep step = applied.get(i);
      int open = step.predicates.indexOf("");
      if (open >= 0) {
        List<String> predicates = new ArrayList<String>(step.predicates);
        predicates.set(open, String.valueOf(n));
        applied.set(i, new DefaultStep(step.selector, predicates));
        return new DefaultPath(applied);
      }
    }
    return this;
  }

  public int size() {
    return steps.size();
  }

  public boolean isEmpty() {
    return steps.isEmpty();
  }

  public Step getStep(int i) {
    return steps.get(i);
  }

  public Path pathTo(int n) {
    return new DefaultPath(new ArrayList<DefaultStep>(steps.subList(0, n)));
  }

  public Path pathFrom(int n) {
    return new DefaultPath(
      new ArrayList<DefaultStep>(steps.subList(n, steps.size())));
  }

  /**
   * @return true when this path starts with the steps of the other.
   */
  public boolean startsWith(Path other) {
    List<DefaultStep> head = ((DefaultPath) other).steps;
    return head.size() <= steps.size()
      && toString(steps.subList(0, head.size())).equals(toString(head));
  }

  private static String toString(List<DefaultStep> steps) {
    StringBuilder text = new StringBuilder();
    for (DefaultStep step : steps) {
      text.append('/').append(step);
    }
    return text.toString();
  }

  @Override
  public String toString() {
    return toString(steps);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof DefaultPath && other.toString().equals(toString());
  }

  @Override
  public int hashCode() {
    return toString().hashCode();
  }
}
