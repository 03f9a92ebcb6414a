/*
 * Stand-in of the Norvora web client (the host): a plug-in that cannot be
 * found, made or run.
 */
package norvora.util.common.plugin;

import norvora.util.common.JDEException;

/**
 * Thrown when a configured plug-in fails.
 */
public class PlugInException extends JDEException {

  public PlugInException(int code, String[] args, Throwable cause) {
    super(code, args, cause);
  }
}
