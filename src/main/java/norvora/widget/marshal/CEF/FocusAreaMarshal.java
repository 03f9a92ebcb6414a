package norvora.widget.marshal.CEF;

import norvora.util.client.domain.marshal.MarshalException;
import norvora.util.client.domain.marshal.SimpleXPathADCMarshal;
import norvora.util.client.model.FormItem;
import norvora.util.common.path.Path;

import java.util.Iterator;
import java.util.Map;

public class FocusAreaMarshal extends SimpleXPathADCMarshal{

  /*
   *  Returns the value of the first form item, or null if there are no
   *  form items.
   */
  @Override
  public String assemble(Map<Path, FormItem> formItems)
    throws MarshalException {
    Iterator<Path> iterator = formItems.keySet().iterator();
    if (iterator.hasNext()) {
      Path key = iterator.next();
      FormItem item = formItems.get(key);
      return item.getValue();
    }
    return null;
  }

  
}
