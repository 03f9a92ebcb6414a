/*
 * Stand-in of the Norvora application server's facade: the base of its
 * transaction handlers, the *_TH classes that the client loads by name
 * (PathResolverReflection). The client sets the input fields by name as
 * text, calls the server, and reads the result fields back by name.
 */
package norvora.interfaces;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import norvora.util.common.util.xml.HTMLSerializer;
import norvora.util.resources.XMLParserCache;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A server call: named fields, and the work done on them.
 */
public abstract class AbstractTH {

  private final List<String> names;

  private final Object[] values;

  /**
   * @param names the names of the input and result fields
   */
  protected AbstractTH(String... names) {
    this.names = Arrays.asList(names);
    values = new Object[names.length];
  }

  /**
   * @return the index of the field; an unknown name fails.
   */
  public int getPropertyIndex(String name) {
    int index = names.indexOf(name);
    if (index < 0) {
      throw new IllegalArgumentException(getClass().getName()
        + " has no field " + name);
    }
    return index;
  }

  public void setFormattedProperty(int index, String value) {
    values[index] = value;
  }

  public Object getUntranslatedProperty(int index) {
    return values[index];
  }

  /**
   * Does the server's work: reads the input fields, sets the result fields.
   */
  public abstract void callServer() throws Exception;

  protected String get(String name) {
    return (String) values[getPropertyIndex(name)];
  }

  protected void set(String name, Object value) {
    values[getPropertyIndex(name)] = value;
  }

  public static Document parse(String xml) throws Exception {
    return XMLParserCache.getDocumentBuilder().parse(
      new InputSource(new StringReader(xml)));
  }

  public static String serialise(Node node) throws Exception {
    return HTMLSerializer.toString(node, HTMLSerializer.Method.XHTML);
  }
}
