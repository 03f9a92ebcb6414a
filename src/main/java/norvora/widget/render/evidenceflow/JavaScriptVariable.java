package norvora.widget.render.evidenceflow;

/**
 * A JavaScript variable. Essentially this
 * handles the creation of the variable and the storage of that in a variable
 * such that additional functions can be called on the variable in the correct
 * format by {@link JavaScriptFunctionInvoker}
 */
public class JavaScriptVariable {
  
  private String name;
  private String initialValue;
  
  /**
   * Constructor for a JavaScript variable that has a name and an initial value.
   * @param name The name to be given to the variable when it is created
   * @param initialValue The initial value of the variable. This needs to be
   * correctly formatted as a JavaScript value. For example, a String should be
   * passed in with surrounding quotes, integer without
   */
  public JavaScriptVariable(String name, String initialValue) {
    this.name = name;
    this.initialValue = initialValue;
  }
  
  /**
   * @return The name of the JavaScript variable
   */
  public String getName() {
    return this.name;
  }
  
  /**
   * @return The value assigned to the JavaScript if at the point of creation,
   * this may have changed since then.
   */
  public String getValue() {
    return this.initialValue;
  }
  
  /**
   * @return The creation of the JavaScript variable, with its initial value.
   * This can then be appended to the JavaScript string to actually execute
   * the creation of the variable in the browser.
   */
  public String toString() {
    return "var " + name + " = " + initialValue + ";";
  }
}
