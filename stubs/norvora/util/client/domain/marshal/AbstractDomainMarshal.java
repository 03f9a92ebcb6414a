/*
 * Stand-in of the Norvora web client (the host): the base of the domain
 * marshals, which read the parts of a field's value by path and assemble a
 * new value from the posted form items.
 */
package norvora.util.client.domain.marshal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import norvora.util.client.model.FormItem;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugIn;

/**
 * Reads a domain's values by path and assembles them from form items.
 */
public abstract class AbstractDomainMarshal extends PlugIn {

  /**
   * @param items
   *          the posted form items by their path below the field's property,
   *          in the order they were registered.
   * @return the new value of the property.
   */
  public abstract String assemble(Map<Path, FormItem> items)
    throws MarshalException;

  /**
   * @return the string value at the path below the property.
   */
  public abstract String get(Object context, Path relPath)
    throws MarshalException;

  /**
   * @return what the reads of one value start from; the value itself unless
   *         overridden.
   */
  public Object preResolve(String rawValue) {
    return rawValue;
  }

  public Object getRaw(Object context, Path relPath) throws MarshalException {
    return get(context, relPath);
  }

  public List<String> getList(Object context, Path relPath)
    throws MarshalException {
    List<String> values = new ArrayList<String>();
    String value = get(context, relPath);
    if (value != null && value.length() > 0) {
      values.add(value);
    }
    return values;
  }

  public List<Object> getRawList(Object context, Path relPath)
    throws MarshalException {
    return new ArrayList<Object>(getList(context, relPath));
  }

  public int count(Object context, Path relPath) throws MarshalException {
    return getList(context, relPath).size();
  }
}
