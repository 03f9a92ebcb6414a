/*
 * Calls a server TH class by reflection: each overload loads the class named by thName, creates it
 * through its no-argument constructor, sets each input through setFormattedProperty after mapping
 * the key to an index with getPropertyIndex, and then runs callServer. The overloads differ only
 * in what they read back afterwards: one response field as a String, nothing at all, or every key
 * of a caller-supplied map through getUntranslatedProperty. Any reflection failure, including an
 * exception thrown inside the TH's own methods, is rethrown as a DataAccessException with code
 * -121615.
 */
package norvora.util.client.path.resolver;

import norvora.util.common.path.DataAccessException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * The common code for resolving paths by calling TH of the server code
 * using reflection.
 */
public class PathResolverReflection {

  /**
   * Facade pass through, with response fields.
   * 
   * @param thName name of TH
   * @param parameters parameters map
   * @param responseField response field
   * @return result - result object in the .TH's response where response field is the key.
   * @throws DataAccessException
   */
  public static String invokeFacadeMethod(final String thName,
    final Map<String, String> parameters, final String responseField)
      throws DataAccessException {

    // Replaced on every path that reaches the return, so the empty string is never what a caller
    // gets back.
    String result = "";

    try {

      // thName must be a fully qualified class name, for example AdvicePathResolverConst.kPingTH;
      // newInstance needs an accessible no-argument constructor, or else it throws
      // InstantiationException or IllegalAccessException.
      Class<?> thClass = Class.forName(thName);
      Object thObject = thClass.newInstance();
      // getMethod matches parameter types exactly, so the TH must declare
      // setFormattedProperty(int, String) with a primitive int; an Integer parameter would give
      // NoSuchMethodException.
      Method setFieldMethod = thClass
        .getMethod(PathResolverReflectionConst.kSetFormattedProperty,
          int.class, String.class);
      Method getFieldIndex = thClass
        .getMethod(PathResolverReflectionConst.kGetPropertyIndex, String.class);

      // Entries are set in the map's iteration order, which a HashMap does not fix.
      for (Map.Entry<String, String> entry : parameters.entrySet()) {

        // A key such as "key$timeStamp" is turned into a property index; invoke unboxes the
        // Integer into the int parameter of setFormattedProperty.
        Integer index = (Integer) getFieldIndex.invoke(thObject, entry.getKey());
        setFieldMethod.invoke(thObject, index, entry.getValue());

      }

      Method callServerMethod = thClass
        .getMethod(PathResolverReflectionConst.kCallServer);
      // The request is sent only after every input property is set, and response properties are
      // read only after it returns.
      callServerMethod.invoke(thObject);

      Method getField = thClass
        .getMethod(PathResolverReflectionConst.kGetUntranslatedProperty, int.class);
      // The response key, for example "result$adviceXML", goes through the same getPropertyIndex
      // lookup as the inputs.
      Integer index = (Integer) getFieldIndex.invoke(thObject, responseField);
      result = (String) getField.invoke(thObject, index);

    } catch (ClassNotFoundException e) {
      throw new DataAccessException(
        -121615, e);
    } catch (InstantiationException e) {
      throw new DataAccessException(
        -121615, e);
    } catch (IllegalAccessException e) {
      throw new DataAccessException(
        -121615, e);
    } catch (SecurityException e) {
      throw new DataAccessException(
        -121615, e);
    } catch (NoSuchMethodException e) {
      throw new DataAccessException(
        -121615, e);
    } catch (IllegalArgumentException e) {
      throw new DataAccessException(
        -121615, e);
    } catch (InvocationTargetException e) {
      // InvocationTargetException wraps whatever the invoked TH method threw, callServer included,
      // so server-side failures also surface as code -121615.
      throw new DataAccessException(
        -121615, e);
    }

    return result;

  }

  /**
   * Facade pass through, without response fields.
   * 
   * @param thName name of TH
   * @param parameters parameters map
   * @throws DataAccessException
   */
  public static void invokeFacadeMethod(final String thName,
    final Map<String, String> parameters) throws DataAccessException {

    try {

      Class<?> thClass = Class.forName(thName);
      Object thObject = thClass.newInstance();
      Method setFieldMethod = thClass
        .getMethod(PathResolverReflectionConst.kSetFormattedProperty,
          int.class, String.class);
      Method getFieldIndex = thClass
        .getMethod(PathResolverReflectionConst.kGetPropertyIndex, String.class);

      for (Map.Entry<String, String> entry : parameters.entrySet()) {

        Integer index = (Integer) getFieldIndex.invoke(thObject, entry.getKey());
        setFieldMethod.invoke(thObject, index, entry.getValue());

      }

      Method callServerMethod = thClass
        .getMethod(PathResolverReflectionConst.kCallServer);
      // This overload sends the request and reads nothing back.
      callServerMethod.invoke(thObject);

    } catch (ClassNotFoundException e) {
      throw new DataAccessException(
        -121615, e);
    } catch (InstantiationException e) {
      throw new DataAccessException(
        -121615, e);
    } catch (IllegalAccessException e) {
      throw new DataAccessException(
        -121615, e);
    } catch (SecurityException e) {
      throw new DataAccessException(
        -121615, e);
    } catch (NoSuchMethodException e) {
      throw new DataAccessException(
        -121615, e);
    } catch (IllegalArgumentException e) {
      throw new DataAccessException(
        -121615, e);
    } catch (InvocationTargetException e) {
      throw new DataAccessException(
        -121615, e);
    }

  }

  /**
   * Facade pass through.
   * 
   * @param thName name of TH
   * @param parameters parameters map
   * @param returnParametersMap return parameters map
   * @return returnParametersMap - returned parameters map
   * @throws DataAccessException
   */
  public static Map<String, String> invokeFacadeMethod(final String thName,
    final Map<String, String> parameters,
    final Map<String, String> returnParametersMap) throws DataAccessException {

    try {

      Class<?> thClass = Class.forName(thName);
      Object thObject = thClass.newInstance();
      Method setFieldMethod = thClass
        .getMethod(PathResolverReflectionConst.kSetFormattedProperty,
          int.class, String.class);
      Method getFieldIndex = thClass
        .getMethod(PathResolverReflectionConst.kGetPropertyIndex, String.class);

      for (Map.Entry<String, String> entry : parameters.entrySet()) {

        Integer index = (Integer) getFieldIndex
          .invoke(thObject, entry.getKey());
        setFieldMethod.invoke(thObject, index, entry.getValue());

      }

      Method callServerMethod = thClass
        .getMethod(PathResolverReflectionConst.kCallServer);
      callServerMethod.invoke(thObject);

      Method getField = thClass
        .getMethod(PathResolverReflectionConst.kGetUntranslatedProperty,
          int.class);

      // Only the keys of the caller's map matter; each value is overwritten in place with the
      // toString of the matching response property.
      for (Map.Entry<String, String> returnEntry : returnParametersMap.entrySet()) {

        Integer index = (Integer) getFieldIndex
          .invoke(thObject, returnEntry.getKey());
        returnEntry.setValue(getField.invoke(thObject, index).toString());

      }

    } catch (ClassNotFoundException e) {
      throw new DataAccessException(
        -121615, e);
    } catch (InstantiationException e) {
      throw new DataAccessException(
        -121615, e);
    } catch (IllegalAccessException e) {
      throw new DataAccessException(
        -121615, e);
    } catch (SecurityException e) {
      throw new DataAccessException(
        -121615, e);
    } catch (NoSuchMethodException e) {
      throw new DataAccessException(
        -121615, e);
    } catch (IllegalArgumentException e) {
      throw new DataAccessException(
        -121615, e);
    } catch (InvocationTargetException e) {
      throw new DataAccessException(
        -121615, e);
    }

    // Returns the same map instance the caller passed in, now holding the response values.
    return returnParametersMap;

  }

}
