package norvora.widget.render.utils;

import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.util.JavaScriptEscaper;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Data access helper utility for Widget objects.
 *
 */
public class DataAccessUtils {

  /**
   * Get the spell check codetable items.
   *
   * @param rendererContext
   * @param codetableName
   * @return
   * @throws DataAccessException
   */
  @SuppressWarnings("rawtypes")
  public static Map<String, String> obtainSpellcheckCodetableItems(
      RendererContext rendererContext, String codetableName)
      throws DataAccessException {
    // Get the ct raw codes and descriptions
    final Path ctPath =
        ClientPaths.CODE_TABLE_PATH.extendPath(
            new String[] {codetableName + "[]" });
    final List codeList =
        rendererContext.getDataAccessor().getRawList(ctPath);
    final List<String> descList =
        rendererContext.getDataAccessor().getList(ctPath);
    final Map<String, String> valueMap = new LinkedHashMap<String, String>();
    final Iterator it1 = codeList.iterator();
    final Iterator it2 = descList.iterator();
    // Codes and descriptions are paired by position. The code list drives the loop, so a shorter
    // description list makes next() throw. A duplicate code keeps its first position in the map
    // but takes the later description.
    while (it1.hasNext()) {
      valueMap.put(it1.next().toString(), (String) it2.next());
    }
    return valueMap;
  }

  /**
   * Get the spell check default code table item.
   *
   * @param rendererContext
   * @param codetableName
   * @return
   * @throws DataAccessException
   */
  public static String obtainSpellcheckDefaultCodetableItem(
      RendererContext rendererContext, String codetableName)
      throws DataAccessException {
    return rendererContext.getDataAccessor().get(
              ClientPaths.CODE_TABLE_PATH.extendPath(
                  new String[] {codetableName, "default" }));
  }

  /**
   * Retrieves the corresponding code table code table label for a code table
   * code.
   *
   * @param ctCode
   * @param codetableItems
   * @return
   */
  public static String getLabelForCodetableItem(String ctCode,
      Map<String, String> codetableItems) {
    // A null code returns null without looking in the map.
    if (ctCode != null) {
      return codetableItems.get(ctCode);
    }
    return null;
  }

  /**
   * Each entry is written as [key, value, value], so the value appears twice; values come from
   * localesMap.get(key) and are escaped the same way as keys.
   */
  public static String formatLocalesMapToJavascriptArray(
      Map<String, String> localesMap) {
    String javascriptArray = "[";
    Set<String> keySet = localesMap.keySet();
    if ((keySet != null) && !keySet.isEmpty()) {
      for (String key : keySet) {
        javascriptArray += "['" + JavaScriptEscaper.escapeText(key, true)
            + "','" + JavaScriptEscaper.escapeText(localesMap.get(key), true)
            + "','" + JavaScriptEscaper.escapeText(localesMap.get(key), true)
            + "']," ;
      }
      // Removes the comma after the last entry, e.g. {"en"="English"} gives
      // "[['en','English','English']]".
      javascriptArray = javascriptArray.substring(0,
          (javascriptArray.length() -1)) + "]";
    } else {
      // An empty map gives "[]".
      javascriptArray = javascriptArray + "]";
    }
    return javascriptArray;
  }
}
