/*
 * Builds an XML list table from form values keyed by path: the keys are sorted by the number in
 * the first predicate of their second step, and each value then becomes one row holding one entry
 * element. The entry's text is the value and its domain attribute is the item's domain name. The
 * DOM document is serialized with a default JAXP Transformer, and any serialization failure yields
 * an empty string instead of an exception.
 */
package norvora.widget.marshal.infrastructure;

import norvora.util.client.domain.marshal.MarshalException;
import norvora.util.client.domain.marshal.SimpleXPathADCMarshal;
import norvora.util.client.model.FormItem;
import norvora.util.common.path.Path;
import norvora.util.resources.XMLParserCache;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EditListXPathMarshal extends SimpleXPathADCMarshal {

  public  String assemble(Map<Path,FormItem> map) throws MarshalException
  {
    // Keys are copied into a list because the map's own iteration order cannot be sorted in place.
    List<Path> paths = new ArrayList<Path>();
    for(Path path : map.keySet())
    {
        paths.add(path);
    }
    // order the rows by the numeric predicate of the second step
    Collections.sort(paths, new Comparator<Path>() {

		@Override
		public int compare(Path lhs, Path rhs) {
			// Compares numerically, so predicates 9 and 10 give row 9 then row 10, where a string
			// compare would put 10 first. Each key needs a second step whose first predicate is a
			// String holding an integer, or the sort throws.
			return Integer.valueOf((String)lhs.getStep(1).getPredicate(0)).compareTo
					(Integer.valueOf((String)rhs.getStep(1).getPredicate(0)));
		}
	});
    Document doc = null;
    String stringXML = null;
    DocumentBuilder docBuilder = null;
    try 
    {
    docBuilder = XMLParserCache.getDocumentBuilder();
    } 
    catch (Exception e) 
    {
    e.printStackTrace();
    }
    doc = docBuilder.newDocument();
    Element listRoot = doc.createElement("list");
    doc.appendChild(listRoot);
    Element tbodyElement = doc.createElement("tbody");
    listRoot.appendChild(tbodyElement);
    // Keys with equal predicates keep map iteration order because Collections.sort is stable.
    for(Path pathKey : paths)
    {
    	Element rowElement = doc.createElement("row");
    	tbodyElement.appendChild(rowElement);
        Element entryElement = doc.createElement("entry");
        FormItem fItem = map.get(pathKey);
        Node textNode = doc.createTextNode(fItem.getValue());
        entryElement.appendChild(textNode);
        entryElement.setAttribute("domain", fItem.getDomainName());
        rowElement.appendChild(entryElement);
    }
    if (doc != null) 
    {
      TransformerFactory tFactory = TransformerFactory.newInstance();
      try 
      {
    	  Transformer trans = tFactory.newTransformer();
    	  DOMSource source = new DOMSource(doc);
    	  StringWriter sw = new StringWriter();
    	  StreamResult result = new StreamResult(sw);
    	  trans.transform(source, result);
    	  stringXML = sw.toString();
        } 
      catch (TransformerConfigurationException e) 
        {
    	  e.printStackTrace();
      } 
      catch (TransformerException e) 
        {
    	  e.printStackTrace();
      }
    }
    if (stringXML != null) 
    {
      return stringXML;
    }
    else
    {
      return "";
    }
  }
}
