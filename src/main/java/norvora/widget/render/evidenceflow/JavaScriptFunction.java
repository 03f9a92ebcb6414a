package norvora.widget.render.evidenceflow;

import java.util.ArrayList;
import java.util.List;

/**
 * A JavaScript function. This has with it some variables, assignments and
 * possibly JavaScriptFunctionInvoker's which perform the calls to native
 * JavaScript functions.
 */
public class JavaScriptFunction {
  
  private String name;
  private JavaScriptFunctionInvoker functionInvoker;
  private List<JavaScriptVariable> variables =
    new ArrayList<JavaScriptVariable>();
  
  private List<JavaScriptAssignment> assignments =
    new ArrayList<JavaScriptAssignment>();
  
  private List<String> parameters = new ArrayList<String>();
  
  private JavaScriptVariable returnValue;
  
  /**
   * Set the name of the JavaScript function
   * @param name The name to be given to the function
   */
  public void setName(String name) {
    this.name = name;
  }
  
  /**
   * Declare a variable that should should be used within the JavaScript
   * function. Such that it is created when the string is returned from the
   * toString() method.
   * @param variable The variable to add to the function
   */
  public void declareVariable(JavaScriptVariable variable) {
    variables.add(variable);
  }
  
  /**
   * Declare assignments within this JavaScript function. This allows a value
   * to be assigned to a variable, and this will be correctly formatted as
   * required
   * @param assignment The variable to be assigned and what its value is to be
   */
  public void declareAssignment(JavaScriptAssignment assignment) {
    assignments.add(assignment);
  }
  
  /**
   * See {@link JavaScriptFunctionInvoker}
   * @param functionInvoker The calls to JavaScript functions to add to the
   * function
   */
  public void declareFunctionInvocations(JavaScriptFunctionInvoker
    functionInvoker) {
    this.functionInvoker = functionInvoker;
  }
  
  /**
   * Declare a parameter required by the function
   * @param value The name of the paramter
   */
  public void declareParameter(String value) {
    parameters.add(value);
  }
  
  /**
   * Assigns the return value of the function
   * @param value The variable whose value the function returns
   */
  public void returnValue(JavaScriptVariable value) {
    returnValue = value;
  }
  
  /**
   * @return The function, its parameters, assignments and the function
   * invocations as a string
   */
  public String toString() {
    
    String javascript = "function " + name + "(";
    
    for (String param : parameters) {
      javascript += param + ",";
    }
    if (parameters.size() > 0) {
      javascript = javascript.substring(0, javascript.length() - 1);
    }
    
    javascript += "){\n";
    
    for (JavaScriptVariable var : variables) {
      javascript += var.toString() + "\n";
    }
    
    for (JavaScriptAssignment assignment : assignments) {
      javascript += assignment.toString() + "\n";
    }
    
    if (functionInvoker != null) {
      javascript += functionInvoker.toString() + "\n";
    }
    
    if (returnValue != null) {
      javascript +=
        "return " + returnValue.getName() + ";\n}\n" + "\n";
    } else {
      javascript += "}\n" + "\n";
    }
    
    return javascript;
  }
}
