/*
 * Joins the values of every form item in the map into one comma-separated string, in the map's key
 * iteration order, while get returns null for any data and path.
 */
package norvora.widget.marshal.CEF;

import norvora.util.client.domain.marshal.AbstractDomainMarshal;
import norvora.util.client.domain.marshal.MarshalException;
import norvora.util.client.model.FormItem;
import norvora.util.common.path.Path;

import java.util.Map;

public class AjaxSelectBoxMarshal extends AbstractDomainMarshal {
  final String SEPERATOR = ",";

  @Override
  public String assemble(Map<Path, FormItem> map) throws MarshalException {

    String widgetSelectBoxValues = "";
    FormItem formitem = null;

    for (Path path : map.keySet()) {
      formitem = map.get(path);
      String value = formitem.getValue();
      // Null values are skipped entirely, so they leave no empty slot between commas.
      if (value != null) {
        widgetSelectBoxValues = widgetSelectBoxValues.concat(SEPERATOR)
            .concat(formitem.getValue());
      }
    }
    // strip the leading separator
    if (widgetSelectBoxValues.trim().length() > 0) {
      // Each value was prefixed with a comma, so dropping the first character turns ,a,b into a,b.
      widgetSelectBoxValues = widgetSelectBoxValues.substring(1);
    }
    return widgetSelectBoxValues;
  }

  @Override
  public String get(Object data, Path path) throws MarshalException {

    return null;
  }

}
