package norvora.widget.render.evidenceflow;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls methods from variables that have been created. Effectively this allows
 * the inspection of an object and its available methods.
 */
public class JavaScriptFunctionInvoker {
  
  private List<String> functionCalls = new ArrayList<String>();
  
  /**
   * Add a function call on a JavaScript variable with the given parameters.
   * All the values for the parameters need to be formatted as they are to be
   * interpreted by JavaScript, this includes strings, integers etc.
   * @param variable the variable on which the call is to be made
   * @param functionName the name of the function to call on the variable
   * @param parameters the parameters to pass to the function
   */
  public void addFunctionCall(JavaScriptVariable variable, String functionName,
    List<String> parameters) {
    String functionCall = variable.getName() + "." + functionName + "(";
    
    for (String params : parameters) {
      functionCall += params + ", ";
    }
    
    if (parameters.size() > 0) {
      functionCall = functionCall.substring(0, functionCall.length() - 2);
    }
    
    functionCall += ");";
    functionCalls.add(functionCall);
  }
  
  /**
   * Add a function call on a JavaScript variable with no parameters.
   * @param variable the variable on which the call is to be made
   * @param functionName the name of the function to call on the variable
   */
  public void addFunctionCall(JavaScriptVariable variable, String functionName) {
    String functionCall = variable.getName() + "." + functionName + "();";
    functionCalls.add(functionCall);
  }
  
  /**
   * Add a function call to be executed. Note that the string passed in should
   * be a valid JavaScript string call. Therefore all the necessary formatting
   * for the string parameters and correct semi-colons should be added.
   * @param functionCall a call to be added to the list of function calls
   */
  public void addFunctionCall(String functionCall) {
    functionCalls.add(functionCall);
  }
  
  /**
   * @return All the requested function calls as a single string
   */
  public String toString() {
    String calls = "";
    
    for (String functionCall : functionCalls) {
      calls += functionCall + "\n";
    }
    return calls;
  }
}
