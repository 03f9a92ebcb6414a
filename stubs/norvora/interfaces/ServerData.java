/*
 * Stand-in of the Norvora application server's database: the data its
 * transaction handlers (the *_TH classes) read and write, by name. The
 * example's page file gives it (<server-data name="...">); each page starts
 * with an empty store.
 */
package norvora.interfaces;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server's data: text (often XML) by name.
 */
public final class ServerData {

  private static final Map<String, String> DATA =
    new LinkedHashMap<String, String>();

  private static int lastID;

  private ServerData() {
  }

  /**
   * Empties the store and restarts its IDs.
   */
  public static synchronized void clear() {
    DATA.clear();
    lastID = 0;
  }

  public static synchronized void put(String name, String value) {
    DATA.put(name, value);
  }

  /**
   * @return the value, or null when there is none.
   */
  public static synchronized String get(String name) {
    return DATA.get(name);
  }

  public static synchronized String remove(String name) {
    return DATA.remove(name);
  }

  /**
   * @return the entries whose names start with the prefix, in the order
   *         they were first put.
   */
  public static synchronized Map<String, String> startingWith(String prefix) {
    Map<String, String> entries = new LinkedHashMap<String, String>();
    DATA.forEach((name, value) -> {
      if (name.startsWith(prefix)) {
        entries.put(name, value);
      }
    });
    return entries;
  }

  /**
   * @return a new key, unique in the store.
   */
  public static synchronized String nextID() {
    return String.valueOf(++lastID);
  }
}
