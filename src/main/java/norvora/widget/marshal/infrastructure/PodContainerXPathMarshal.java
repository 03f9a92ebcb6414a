/*
 * Turns form values keyed by path into one of three strings, checked in order: the reset flag, a
 * single-pod update, or a full page layout document. A first scan of the keys chooses between the
 * first two. When neither applies, a second scan sorts the paths into selected pods, per-pod
 * setting maps, tab selections and column contents. Later passes build one pod-config element per
 * selected pod and record it by pod id. They then attach tab-config children and col and row
 * attributes to those recorded elements, so the pod pass must run before the tab and column
 * passes.
 */
package norvora.widget.marshal.infrastructure;

import norvora.util.client.domain.marshal.MarshalException;
import norvora.util.client.domain.marshal.SimpleXPathADCMarshal;
import norvora.util.client.domain.util.DomainUtils;
import norvora.util.client.model.FormItem;
import norvora.util.common.JDEException;
import norvora.util.common.path.Path;
import norvora.util.common.util.xml.HTMLSerializer;
import norvora.util.resources.StringUtil;
import norvora.util.resources.XMLParserCache;
import norvora.util.type.StringList;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * Marshals the pod container page data into the user page configuration.<br />
 * <br />
 * A selected "page/config/reset" path yields "reset". A selected
 * "pod/config/<i>[pod type]</i>" path yields "podUpdate," followed by the
 * pod-config XML of that pod, built from its
 * "choice/<i>[pod type]</i>/<i>[filter]</i>/selected-options" values.
 * Otherwise the pods chosen under "choice/config-console", their list sizes,
 * filter selections, tab selections and column positions are serialized as
 * a user-page-config document.<br />
 * <br />
 */
public class PodContainerXPathMarshal extends SimpleXPathADCMarshal {

  public final String assemble(Map<Path, FormItem> data) throws MarshalException {
    // Setting the debug property to true, in any case, dumps each map entry with a running index
    // to standard output before any other work.
    String debug = getProperty("debug");
    if(debug != null && debug.equalsIgnoreCase("true")) {
      System.out.println("CustomXPathMarshaller.assemble(Map<Path, FormItem> data)");
      System.out.println("Map contents...");
      Set entries = data.entrySet();
      Iterator iterator = entries.iterator();
      int i =0 ;
      while(iterator.hasNext())
      {
        Map.Entry entry = (Map.Entry) iterator.next();
        System.out.println("[" + i + ", " + entry.getKey() + " : " + entry.getValue() +"]");
        i++;
      }
    }
    
    String configSettings;
    Document configDocument = null;

    // Any failure getting the cached builder or creating the document is rethrown as
    // MarshalException -132000, so no partial result is returned.
    try {
        // Get XML parser and create XML document
        DocumentBuilder docBuilder = XMLParserCache.getDocumentBuilder();
        configDocument = docBuilder.newDocument();
      }
      catch (Exception pce)
      {
        pce.printStackTrace();
        // Could not create XML document
        throw new MarshalException(
            -132000,
            pce,
            new String[]{"Failed to complete this action"});
      }    
      // create the top level element
      Element userPageConfig = configDocument.createElement("user-page-config");
      configDocument.appendChild( userPageConfig );
      // Map to setup layout configuration
      Map<Path, FormItem> selectedPods = new HashMap<Path, FormItem>();
      Map<Path, FormItem> tabSettings = new HashMap<Path, FormItem>();  
      Map<Path, FormItem> columnContents = new HashMap<Path, FormItem>();  
      List<String> selectedPodIDs = new ArrayList<String>();  
      Map<String, HashMap<String, String>> podsConfigsMap = 
        new HashMap<String, HashMap<String, String>>();
      
      // pod type of a single pod update, empty for a full layout update
      String podType = new String(); 
      // Only values equal to true, ignoring case, trigger a reset or a pod update. Which of the
      // two wins depends on map iteration order, because the loop returns on reset and stops at
      // the first pod-config path with three or more steps.
      for(Path p: data.keySet())
      {
        System.out.println(p.toString());
        if(matchSelector(p, 0, "page") && matchSelector(p, 1, "config") && matchSelector(p, 2, "reset"))
        {
          if(data.get(p).getValue() != null && data.get(p).getValue().equalsIgnoreCase("true"))
          {  
            configSettings = "reset";
            return configSettings;
          }
        }
        
        if(matchSelector(p, 0, "pod") && matchSelector(p, 1, "config"))
		{
          if(data.get(p).getValue() != null && data.get(p).getValue().equalsIgnoreCase("true"))
  		  {
  			// A pod/config path with only two steps names no pod type and is skipped.
  			if(p.size() > 2)
  			{
  			  podType = p.getStep(2).getSelector();
  			  System.out.println("PodType: " + podType); 
  			  // A null selector at the third step ends the call with a null result instead of a
  			  // string.
  			  if(podType == null)
  				return null;
              break;
  			}
          }
        }
      }
        // if pod type is set then indicate this is a pod update
      if (podType.length() > 0)
      {
        StringBuffer encodedUpdates = new StringBuffer("podUpdate,");
        String values;
        Map<String, String> podConfigsMap = new HashMap<String, String>();
        for(Path p: data.keySet())
        {
          // Example: paths choice/news/region/selected-options with values EU and US give the
          // entry region mapped to EU,US. That entry becomes one filter pod-setting with two value
          // elements, in map iteration order.
          if(matchSelector(p, 0, "choice") && matchSelector(p, 1, podType) 
              && matchSelector(p, 3, "selected-options"))
          {
            String filterId = p.getStep(2).getSelector();
            String value = data.get(p).getValue();
            // Null values are dropped so they never add empty items to the joined list.
            if(value != null)
            {
              if(podConfigsMap.containsKey(filterId))
              {
                values = podConfigsMap.get(filterId);
                values = values + "," + value;
              }
              else
              {
                values = value;
              }
              podConfigsMap.put(filterId, values);
            }
          }
        }
        
        StringBuilder podConfigXML = new StringBuilder();
        podConfigXML.append("<pod-config id=\"");
        podConfigXML.append(escapeXML(podType));
        podConfigXML.append("\">");
        podConfigXML.append(createPodSettingXML(podConfigsMap));
        podConfigXML.append("</pod-config>");
        encodedUpdates.append(podConfigXML);
        
        return encodedUpdates.toString();
      }
    
      for(Path p: data.keySet())
      {
       
        // The pod id is the selector of the fourth step. Empty or null values leave the pod out of
        // the layout entirely, along with its settings, tabs and column placement.
        if(matchSelector(p, 0, "choice") && matchSelector(p, 1, "config-console"))
        {
          // if no pod selected by the user then do not add
          if(data.get(p).getValue() != null && data.get(p).getValue().length() != 0)
          {  
            selectedPods.put(p, data.get(p));
            selectedPodIDs.add(p.getStep(3).getSelector());
          }
        }
        // pick up the pod list size settings
        else if(matchSelector(p, 0, "choice") && matchSelector(p, 2, "size"))
        {
          String podId = p.getStep(1).getSelector();
          String listId = p.getStep(3).getSelector();
          String value = data.get(p).getValue();
          
          HashMap<String, String> podConfigsMap;
          // The per-pod map is created on first use and shared by the list sizes and filters of
          // that pod, so list ids and filter ids share one key space.
          if(podsConfigsMap.containsKey(podId))
          {
            podConfigsMap = podsConfigsMap.get(podId);
          }
          else
          {
            podConfigsMap = new HashMap<String, String>();
          }
          
          if(value != null)
          {
          // list:3
            podConfigsMap.put(listId, value);
          }
          // The pod is registered even when the value is null, so a pod with only null settings
          // still gets an empty pod-config from createPodConfigXML.
          podsConfigsMap.put(podId, podConfigsMap);
        }
        // pick up the pod filter settings
        else if(matchSelector(p, 0, "choice") && matchSelector(p, 3, "selected-options"))
        {
          String podId = p.getStep(1).getSelector(); 
          String filterId = p.getStep(2).getSelector();
          String value = data.get(p).getValue();
          
          HashMap<String, String> podConfigsMap;
          if(podsConfigsMap.containsKey(podId))
          {
            podConfigsMap = podsConfigsMap.get(podId);
          }
          else
          {
            podConfigsMap = new HashMap<String, String>();
          }
          
          if(value != null)
          {
            String values;
            // Repeated selected-options paths for the same pod and filter are joined with commas
            // in map iteration order, as in the single-pod case.
            if(podConfigsMap.containsKey(filterId))
            {
              values = podConfigsMap.get(filterId);
              values = values + "," + value;
            }
            else
            {
              values = value;
            }
            podConfigsMap.put(filterId, values);
          }
          podsConfigsMap.put(podId, podConfigsMap);
        }
        else if(matchSelector(p, 0, "col"))
        {
          // Column values are comma-separated pod ids in display order, applied only after all
          // pod-config elements exist.
          columnContents.put(p, data.get(p));
        }
        else if(matchSelector(p, 0, "pod") && matchSelector(p, 2, "tab-config"))
        {
          // Tab paths have the form pod/podId/tab-config/containerId. They are kept even for
          // unselected pods and filtered later.
          tabSettings.put(p, data.get(p));
        }        
      }
      
      
      // Links pod ids to their pod-config elements so the tab and column passes modify the same
      // nodes already placed in the document.
      Map<String, Element> podConfigElementsMap = new HashMap<String, Element>();

      for( Path p : selectedPods.keySet())
      {
        String podID = p.getStep(3).getSelector().toString();
        // Get any config related to the pod
        Map podConfigsMap = podsConfigsMap.get(podID);
        Element podConfig;
        // Pods with settings are built as markup text, then parsed and adopted into this document;
        // escapeXML keeps quotes, ampersands and angle brackets in ids and values from breaking
        // that markup. Pods without settings get a bare element.
        if(podConfigsMap != null)
        {
          String podConfigXML = createPodConfigXML(podID, podConfigsMap);
          podConfig = (Element)appendStringXMLToNode(podConfigXML,userPageConfig );
        } 
        else  
        {
          podConfig = configDocument.createElement( "pod-config" );
          podConfig.setAttribute( "id" ,  podID);
          userPageConfig.appendChild(podConfig);
        }
        podConfigElementsMap.put(podID, podConfig);
      }

      for(Path p: tabSettings.keySet())
      {
        String podID = p.getStep(1).getSelector().toString();
        
        // Only selected pods get tab settings. All containers of one pod share a single tab-config
        // element, which is created on first use.
        if(selectedPodIDs.contains(podID))
        {
          Element podElement = podConfigElementsMap.get(podID);
          NodeList tabConfigList = podElement.getElementsByTagName("tab-config");
          Element tabConfig = (Element) tabConfigList.item(0);
          if(tabConfig == null)
          {
            tabConfig = configDocument.createElement("tab-config");
            podElement.appendChild(tabConfig);
          }
          String tabSelectionStr = data.get(p).getValue();
          String tabContainerID = p.getStep(3).getSelector().toString();
          if(tabSelectionStr != null && tabContainerID != null)
          {
            // Each container id becomes an element name holding the selected tab as text, so ids
            // must be valid XML names or createElement throws a DOMException.
            Element tabContainerElementID = configDocument.createElement(tabContainerID);
            Text valueText = configDocument.createTextNode(tabSelectionStr);
            tabContainerElementID.appendChild(valueText);
            tabConfig.appendChild(tabContainerElementID);
          }
        }
      }

      for(Path p: columnContents.keySet())
      {
        String colID = p.getStep(1).getSelector().toString();
        String columnContentsStr = data.get(p).getValue();
        if(columnContentsStr != null && columnContentsStr.length() != 0)
        {
          // Example: value a,x,b for column 2, where x is not a selected pod, gives a col 2 row 0
          // and b col 2 row 1, since row only advances for placed pods. A selected pod listed in
          // no column gets no col or row.
          String[] podIDs = columnContentsStr.split(","); 
          int row = 0;
          for(String podID : podIDs)
          {
            if(podConfigElementsMap.containsKey(podID))
            {
              Element podElement = podConfigElementsMap.get(podID);
              podElement.setAttribute("col", colID);
              podElement.setAttribute("row", ((Integer)row).toString());
              row++;
            }
          }
        }
      }
     
      try 
      {
        // Serialization failure is reported with the same -132000 code as document creation.
        configSettings = HTMLSerializer.toString(configDocument, 
            HTMLSerializer.Method.XHTML);
      } 
      catch (Exception e)
      {
        e.printStackTrace();
        // Could not serialize the XML document
        throw new MarshalException(-132000, e, 
            new String[]{"Failed to complete this action"});       
      } 
    
    return configSettings;
  }


  /**
   * Compares the selector of the zero-based step with the id and returns false instead of failing
   * when the path is too short, so callers can test any step index.
   */
  private boolean matchSelector(Path p, int step, String id)
  {
    
    if(p.size() > step)
    {
        return p.getStep(step).getSelector().equals(id);
    }
    else
      return false;
  }
  
  /**
   * Wraps the settings of one pod in a pod-config element with the escaped id; the same text is
   * built inline for single-pod updates.
   */
  private String createPodConfigXML(String podType, Map<String, String> podConfigMap) 
  {
    StringBuilder podFilterXML = new StringBuilder();
    podFilterXML.append("<pod-config id=\"");
    podFilterXML.append(escapeXML(podType));
    podFilterXML.append("\">");
    podFilterXML.append(createPodSettingXML(podConfigMap));
    podFilterXML.append("</pod-config>");

    return podFilterXML.toString();
  }
  
  
  /**
   * Each key becomes one pod-setting. A value starting with list: is a list size, and anything
   * else is a comma list of filter values.
   */
  private String createPodSettingXML(Map<String, String> podConfigMap) 
  {
    Set<String> keys = podConfigMap.keySet();
    StringBuilder podSettingXML = new StringBuilder();
    for(String key : keys) 
    {   
      podSettingXML.append("<pod-setting id=\"");
      podSettingXML.append(escapeXML(key));
      podSettingXML.append("\" ");
      String valuesString = podConfigMap.get(key);
      if(valuesString.startsWith("list:"))
      {
        // Drops the five-character list: prefix, so list:3 gives list size 3.
        String size = valuesString.substring(5, valuesString.length());
        podSettingXML.append("type=\"list\"");
        podSettingXML.append(">");
        podSettingXML.append("<list size=\"");
        podSettingXML.append(escapeXML(size));
        podSettingXML.append("\"/>");
      }
      else
      {
        podSettingXML.append("type=\"filter\"");
        podSettingXML.append(">");
        podSettingXML.append("<sequence>");
        // Splits the joined filter string back into one value element per item.
        StringList values = StringUtil.delimitedText2StringList(valuesString, ',');
        for(String value : values)
        {

        podSettingXML.append("<value>");
        podSettingXML.append(escapeXML(value));
        podSettingXML.append("</value>");
        }
        podSettingXML.append("</sequence>");
      }
      podSettingXML.append("</pod-setting>");
    }

    return podSettingXML.toString();
  }
  
  /**
   * Escapes the characters that are special in XML text and attribute values.
   * A null input is returned unchanged.
   */
  private static String escapeXML(String text)
  {
    if(text == null)
    {
      return text;
    }
    StringBuilder escaped = new StringBuilder(text.length());
    // Apostrophes pass through unchanged, which works for the callers because every attribute they
    // build is in double quotes. For example, a&b becomes a&amp;b.
    for(char c : text.toCharArray())
    {
      switch(c)
      {
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }

  
  @Override
  protected final Object convertData(Path path, Object context, Object nodeOrValue, boolean format) throws MarshalException {

    // The parent marshal converts first; this override only reworks String results that came from
    // an Element.
    Object obj = super.convertData(path, context, nodeOrValue, format);

    
    Object result = obj;
    if (obj != null && obj instanceof String && nodeOrValue instanceof Element) {

      // The domain attribute name comes from the adc-domain-attribute property and falls back to
      // domain when unset or empty.
      String domainAttrName = getProperty("adc-domain-attribute");
      if (domainAttrName == null || domainAttrName.length() == 0) {

        domainAttrName = "domain";
      }

      // use the parent's domain when the element has none of its own
      if (!((Element)nodeOrValue).hasAttribute(domainAttrName) &&
          ((Element)((Element)nodeOrValue).getParentNode()).hasAttribute(domainAttrName)) {

        String domainName = ((Element)((Element)nodeOrValue).getParentNode()).getAttribute(domainAttrName);
        try
        {

          // The raw string is parsed and validated against the parent's domain, then formatted for
          // display only when format is set. A domain error becomes MarshalException -121751
          // carrying the path and this class name.
          result = DomainUtils.parseAndValidateGeneric((String)obj, domainName);
          if (format) {

            result = DomainUtils.format(result, domainName);
          }
        } catch (JDEException e) {

          throw new MarshalException(-121751, e, new String[] { String.valueOf(path), getClass().getName() });
        }
      } 
    }
    return result;
  }
  
  /**
   * Parses the string based xml and appends its root element to a node.<br />
   * <br />
   * @param xml String representation of xml to append to the node as a child
   * element.<br />
   * @param node The node to append the string xml to.<br />
   * <br />
   * @return The appended element, or null if the xml could not be parsed.<br />
   * <br />
   */
  private Node appendStringXMLToNode( String xml, Node node )
  {
    Document tempDocument = null;
    try {
      DocumentBuilder docBuilder = XMLParserCache.getDocumentBuilder();
      tempDocument = docBuilder.parse(new InputSource(new StringReader(xml)));
    } catch (Exception e) {
      return null;
    }
  
    // The parsed root belongs to a temporary document, so it must be adopted into the target's
    // owner document before appendChild will accept it.
    Node newNode = node.getOwnerDocument().adoptNode(tempDocument.getDocumentElement());
    node.appendChild(newNode);
    return newNode;
  }

}
