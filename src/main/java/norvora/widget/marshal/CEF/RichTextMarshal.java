package norvora.widget.marshal.CEF;

import norvora.util.client.domain.marshal.MarshalException;
import norvora.util.client.domain.marshal.SimpleXPathADCMarshal;
import norvora.util.client.model.FormItem;
import norvora.util.common.path.Path;

import java.util.Iterator;
import java.util.Map;

/**
 * A form marshal that passes the value of a single form item through
 * unchanged.
 */
public class RichTextMarshal extends SimpleXPathADCMarshal {

  /**
   * Returns the value of the first form item, or null if there are none.
   */

  public String assemble(Map<Path, FormItem> formItems)
    throws MarshalException {

    Iterator<Path> tor = formItems.keySet().iterator();

    if (tor.hasNext()) {
      Path key = tor.next();
      FormItem item = formItems.get(key);

      return item.getValue();
    }
    return null;

  }

}
