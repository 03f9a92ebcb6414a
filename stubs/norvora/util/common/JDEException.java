/*
 * Stand-in of the Norvora web client (the host): the checked exception at the
 * root of the host's exception tree. An error code, its message arguments and
 * the chain of earlier exceptions that later ones are added to.
 */
package norvora.util.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A coded error of the web client.
 */
public class JDEException extends Exception {

  private final int code;

  private final MessageObject messageObject;

  private final List<JDEException> chain = new ArrayList<JDEException>();

  /**
   * The code of the error and its message arguments.
   */
  public static class MessageObject {

    private final String[] arguments;

    MessageObject(String[] arguments) {
      this.arguments = arguments == null || arguments.length == 0
        ? new String[] {""} : arguments.clone();
    }

    /**
     * Replaces the first argument of the message.
     */
    public void setZeroArgument(String argument) {
      arguments[0] = argument;
    }
  }

  public JDEException(int code, String[] args, Throwable cause) {
    super(cause);
    this.code = code;
    this.messageObject = new MessageObject(args);
  }

  public JDEException(int code, String[] args) {
    this(code, args, null);
  }

  public JDEException(int code) {
    this(code, null, null);
  }

  public JDEException(int code, Throwable cause) {
    this(code, null, cause);
  }

  /**
   * @return the message object holding the message arguments.
   */
  public MessageObject getMessageObject() {
    return messageObject;
  }

  /**
   * Adds an exception: the one added heads the chain from now on, carrying
   * this one and all this one carried.
   *
   * @return the exception added, the new head of the chain.
   */
  public JDEException addException(JDEException e) {
    e.chain.addAll(chain);
    e.chain.add(this);
    chain.clear();
    return e;
  }

  /**
   * @return the exceptions carried by this one, the earliest first.
   */
  public List<JDEException> getExceptions() {
    return new ArrayList<JDEException>(chain);
  }

  /**
   * @return the class, code and arguments, then the reason of the first
   *         cause that gives one (a failed reflective call gives none).
   */
  @Override
  public String getMessage() {
    String text = getClass().getSimpleName() + " " + code + " "
      + Arrays.toString(messageObject.arguments);
    Throwable cause = getCause();
    while (cause != null && cause.getMessage() == null) {
      cause = cause.getCause();
    }
    if (cause != null) {
      text += ": " + cause.getMessage();
    }
    return text;
  }
}
