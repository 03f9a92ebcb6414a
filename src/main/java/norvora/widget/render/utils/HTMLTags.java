package norvora.widget.render.utils;

/***
 * Html Constants common or used
 *
 */
public final class HTMLTags {

  public static final String DIV = "div";

  public static final String SPAN = "span";

  public static final String CLASS = "class";

  public static final String ID = "id";

  /**
   * The constructor is private to prevent instantiation.
   */
  private HTMLTags() {
  }

}
