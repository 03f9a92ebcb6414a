/*
 * Stand-in of the Norvora web client (the host): the marshal of XML values,
 * read with simple XPaths whose first step is the root element.
 */
package norvora.util.client.domain.marshal;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;

import norvora.util.client.model.FormItem;
import norvora.util.common.path.Path;
import norvora.util.common.path.SimpleXPathEngine;
import norvora.util.common.util.xml.HTMLSerializer;
import norvora.util.resources.XMLParserCache;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads an XML value by simple XPath.
 */
public class SimpleXPathMarshal extends AbstractDomainMarshal {

  /**
   * The parsed value that the reads of one value share.
   */
  public static class DOMContextHelper {

    private final Document document;

    public DOMContextHelper(Document document) {
      this.document = document;
    }

    /**
     * @return the parsed value, or null when it was empty or not XML.
     */
    public Document getDocument() {
      return document;
    }
  }

  /**
   * @return the value parsed, in a DOMContextHelper.
   */
  @Override
  public Object preResolve(String xml) {
    try {
      return new DOMContextHelper(XMLParserCache.getDocumentBuilder()
        .parse(new InputSource(new StringReader(xml))));
    } catch (Exception e) {
      return new DOMContextHelper(null);
    }
  }

  /**
   * Not reached: every marshal that a page submits to overrides it.
   */
  @Override
  public String assemble(Map<Path, FormItem> items) throws MarshalException {
    throw new MarshalException(-132000);
  }

  /**
   * @return the matches of the path in the value: nodes, or strings for
   *         "name()"; empty when nothing matches.
   */
  protected List<Object> selectSequence(DOMContextHelper context, Path path)
    throws MarshalException {
    if (context.getDocument() == null) {
      return new ArrayList<Object>();
    }
    return SimpleXPathEngine.select(context.getDocument(), path);
  }

  @Override
  public Object getRaw(Object context, Path path) throws MarshalException {
    List<Object> sequence = selectSequence((DOMContextHelper) context, path);
    if (!sequence.isEmpty() && SimpleXPathEngine.isStructured(sequence.get(0))) {
      try {
        return HTMLSerializer.toString((Node) sequence.get(0),
          HTMLSerializer.Method.XHTML);
      } catch (TransformerException e) {
        throw new MarshalException(-121615, e, new String[] {});
      }
    }
    return sequence.isEmpty() ? null
      : convertData(path, context, sequence.get(0), false);
  }

  @Override
  public String get(Object context, Path path) throws MarshalException {
    List<Object> sequence = selectSequence((DOMContextHelper) context, path);
    return sequence.isEmpty() ? ""
      : (String) convertData(path, context, sequence.get(0), true);
  }

  @Override
  public List<String> getList(Object context, Path path)
    throws MarshalException {
    List<String> values = new ArrayList<String>();
    for (Object match : selectSequence((DOMContextHelper) context, path)) {
      values.add((String) convertData(path, context, match, true));
    }
    return values;
  }

  @Override
  public List<Object> getRawList(Object context, Path path)
    throws MarshalException {
    List<Object> values = new ArrayList<Object>();
    for (Object match : selectSequence((DOMContextHelper) context, path)) {
      values.add(convertData(path, context, match, false));
    }
    return values;
  }

  @Override
  public int count(Object context, Path path) throws MarshalException {
    return selectSequence((DOMContextHelper) context, path).size();
  }

  /**
   * @return the value of a match: the text of a node, or the string itself.
   */
  protected Object convertData(Path path, Object context, Object nodeOrValue,
    boolean format) throws MarshalException {
    return SimpleXPathEngine.stringValue(nodeOrValue);
  }
}
