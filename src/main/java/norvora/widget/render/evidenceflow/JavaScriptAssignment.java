package norvora.widget.render.evidenceflow;

/**
 * An assignment for a JavaScript variable. Essentially this handles the correct
 * layout of an assignment statement for a previously defined variable.
 */
public class JavaScriptAssignment {
  
  private JavaScriptVariable variable;
  private String value;
  
  /**
   * Constructor that requires the variable to be used, and the value that is
   * to be assigned to the variable. Note that the value has no formatting
   * applied to it. Therefore it is up to the user to correctly format the value
   * if it is to used as a string, or object type etc.
   * @param variable The previously defined variable to be used in the assignment
   * @param value The value to be assigned to the given variable
   */
  public JavaScriptAssignment(JavaScriptVariable variable, String value) {
    this.variable = variable;
    this.value = value;
  }
  
  /**
   * The string representation of the assignment needed by JavaScript in order
   * to correctly assign a value to the variable. This will need to be appended
   * to the JavaScript function so that it is created.
   * @return JavaScript assignment as a string
   */
  public String toString() {
    return variable.getName() + " = " + value + ";";
  }
}
