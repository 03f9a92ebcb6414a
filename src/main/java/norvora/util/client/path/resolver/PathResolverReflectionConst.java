package norvora.util.client.path.resolver;

/**
 * Reflection constants for invoking methods from the server
 */
public final class PathResolverReflectionConst {

  // Prevent Instantiation
  private PathResolverReflectionConst() {

    // constants class
  }

  public static final String kSetFormattedProperty = "setFormattedProperty";

  public static final String kGetPropertyIndex = "getPropertyIndex";

  public static final String kCallServer = "callServer";

  public static final String kGetUntranslatedProperty = "getUntranslatedProperty";
}
