/*
 * Reads one chart configuration out of an XML stream. The constructor parses the stream, picks the
 * CONFIG element whose ID attribute matches the requested id, and copies that element's attributes
 * into a map. Getters answer from one of two places: flat settings come from the attribute map,
 * some with fixed defaults, while per-section settings are looked up by XPath under the chosen
 * element through getString. The constructor must complete first, since every getter relies on the
 * fields it sets.
 */
package norvora.widget.marshal.CEF;

import norvora.util.client.ClientException;
import norvora.util.common.JDEException;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.SimpleXPathEngine;
import norvora.util.resources.XMLParserCache;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class GanttConfiguration {
  
  /**
   * Defaults used when the root element omits TYPE, HEIGHT or HEIGHT_OFFSET, or when the numeric
   * ones do not parse, and when OPEN_LINK_IN_NEW_WINDOW is absent.
   */
  private static final String TYPE_DEFAULT="TRACKING";

  private static final int HEIGHT_DEFAULT=94;

  private static final int HEIGHT_OFFSET_DEFAULT=120;

  private static final boolean OPEN_LINK_IN_NEW_WINDOW_DEFAULT=true;
  
  // The CONFIG node matching the requested ID.
  private Node config;
  
  // The attributes for the root (CONFIG) node from the parsed XML document.
  private Map<String, String> rootAttributes;
  
  /**
   * Built over the parsed document's first node and reused by getString for every section lookup.
   */
  private SimpleXPathEngine xPathEngine;
  
  /**
   * Returned by getServiceUnitTypeCodetable when the delivery section gives no unit type codetable
   * or an empty one.
   */
  protected static final String UNIT_TYPE_CODETABLE_DEFAULT = "UnitType";

  public GanttConfiguration(String id, InputStream in) throws ClientException {

    try {

      // The document's first child is taken as the root, so the stream must start with that
      // element rather than with a comment or processing instruction.
      Node ganttConfig = XMLParserCache.getDocumentBuilder().parse(in)
      .getFirstChild();

      xPathEngine = new SimpleXPathEngine(ganttConfig);
      
      // Selects CONFIG elements whose ID attribute equals id; when several match, only the first
      // is kept.
      List<Object> nodes = xPathEngine.selectSequence(ganttConfig,
          "/CONFIG[@ID='" + id + "']");

      if (nodes.isEmpty()) {
        // This is itself caught below and wrapped again with the same code, so callers see the
        // wrapping exception whatever went wrong.
        throw new ClientException(-132000);
      }

      config = (Node)nodes.get(0);
      // Must follow the assignment of config, and fills the map that the attribute-backed getters
      // read; skipping it leaves them with a null map.
      getRootAttributes();

    } catch (Exception e) {

      throw new ClientException(-132000, e);

    }

  }
  
  // Loads all XML attributes of the Root node in to a map 
  private void getRootAttributes() {
    
    rootAttributes = new HashMap<String, String>();
    NamedNodeMap attribs = config.getAttributes();

    for (int i = 0; i < attribs.getLength(); i++) {
      Attr att = (Attr) attribs.item(i);
      // Stores each attribute of the selected CONFIG element by name, so later lookups are a plain
      // map get.
      rootAttributes.put(att.getName(), String.valueOf(att.getValue()));
    }
    
  }

  public String getType() {
    
    String type=rootAttributes.get("TYPE");
    
    if (type == null) {
      return TYPE_DEFAULT; // default type if not defined.
    } else {
      // Upper-cased so a value of tracking still yields TRACKING.
      return type.toUpperCase();
    }
    
  }

  /**
   * Reads the root attribute directly, so a missing value comes back as null, unlike the section
   * getters, which return an empty string.
   */
  public String getGoalCodetable() throws JDEException {

    return rootAttributes.get("GOAL_CODETABLE");
    
  }

  public String getSubgoalCodetable() throws JDEException {

    return rootAttributes.get("SUB_GOAL_CODETABLE");
    
  }

  public String getGoalStatusCodetable() throws JDEException {

    return getString("/GOAL/@STATUS_CODETABLE");
    
  }

  public int getHeight() {

    int height;
    
    try{
      // Integer.parseInt throws NumberFormatException on null too, so a missing HEIGHT and a value
      // like abc both give 94, while 200 gives 200.
      height=Integer.parseInt(rootAttributes.get("HEIGHT"));
    }catch(NumberFormatException nfe){
       height=HEIGHT_DEFAULT;
    }
    
    return height;
    
  }
  
  public int getHeightOffset() {

    int heightOffset;
    
    try{
      // Same fallback as getHeight: a missing or non-numeric HEIGHT_OFFSET gives 120.
      heightOffset=Integer.parseInt(rootAttributes.get("HEIGHT_OFFSET"));
    }catch(NumberFormatException nfe){
      heightOffset=HEIGHT_OFFSET_DEFAULT;
    }
    
    return heightOffset;

  }

  
  public boolean isOpenLinkInNewWindow(){
    
    String newWindow = rootAttributes.get("OPEN_LINK_IN_NEW_WINDOW");
    
    if(newWindow==null){
      return OPEN_LINK_IN_NEW_WINDOW_DEFAULT;
    }else{
      // Boolean.valueOf is true only for true in any letter case, so yes yields false while an
      // absent attribute yields true.
      return Boolean.valueOf(newWindow);
    }
    
  }

  public String getPlanGroupHomePageId() throws DOMException,
      DataAccessException {

    return getString("/PLAN_GROUP/@HOME_PAGE_ID");
    
  }

  public String getPlanGroupIdParamName() throws DOMException,
      DataAccessException {

    return getString("/PLAN_GROUP/@ID_PARAM_NAME");
    
  }

  private String getString(String path) throws DOMException,
    DataAccessException {
    // Evaluates path from the selected CONFIG node and returns the first match's value, or an
    // empty string when nothing matches, so a missing attribute and an empty one look the same to
    // callers.
    List<Object> result = xPathEngine.selectSequence(config, path);
    if(result.isEmpty()){
      return "";
    }
    return ((Node)result.get(0)).getNodeValue();
  }

  public String getPlanGroupStatusCodetable() throws JDEException {

    return getString("/PLAN_GROUP/@STATUS_CODETABLE");

  }

  public String getPlanItemHomePageId() throws DOMException, DataAccessException {
    
    return getString("/PLAN_ITEM/@HOME_PAGE_ID");
    
  }

  public String getPlanItemIdParamName() throws DOMException, DataAccessException {

    return getString("/PLAN_ITEM/@ID_PARAM_NAME");
    
  }

  public String getPlanItemStatusCodetable() throws JDEException {

    return getString("/PLAN_ITEM/@STATUS_CODETABLE");

  }
  public String getServiceUnitTypeCodetable() throws JDEException {
    String unitTypeCodeTableName = getString("/DELIVERY/@SERVICE_UNIT_TYPE_CODETABLE");
    // An empty result covers both a missing and an empty attribute, and either one is replaced by
    // UnitType.
    if (unitTypeCodeTableName.isEmpty()) {
    return UNIT_TYPE_CODETABLE_DEFAULT;
  }else {

    return unitTypeCodeTableName;
    }

  }


  public String getSubgoalHomePageId() throws JDEException {
    
    return getString("/SUBGOAL/@HOME_PAGE_ID");
    
  }

  public String getSubgoalIdParamName() throws JDEException {

    return getString("/SUBGOAL/@ID_PARAM_NAME");
    
  }

  public String getSubgoalStatusCodetable() throws JDEException {

    return getString("/SUBGOAL/@STATUS_CODETABLE");

  }

  public String getDeliveryHomePageId() throws JDEException {
    
    return getString("/DELIVERY/@HOME_PAGE_ID");
    
  }

  public String getDeliveryPlanItemIdParamName() throws JDEException {

    return getString("/DELIVERY/@PLAN_ITEM_ID_PARAM_NAME");
    
  }

  public String getDeliveryDateParamName() throws JDEException {

    return getString("/DELIVERY/@DATE_PARAM_NAME");
    
  }

  public String getMilestoneHomePageId() throws JDEException {
    
    return getString("/MILESTONE/@HOME_PAGE_ID");
    
  }

  public String getMilestoneIdParamName() throws JDEException {

    return getString("/MILESTONE/@ID_PARAM_NAME");
    
  }

  public String getIntegratedServicePlanHomePageId() throws DOMException,
      DataAccessException {
    
    return getString("/INTEGRATEDSERVICEPLAN/@HOME_PAGE_ID");
    
  }

  public String getIntegratedServicePlanIdParamName() throws DOMException,
      DataAccessException {
    
    return getString("/INTEGRATEDSERVICEPLAN/@ID_PARAM_NAME");
    
  }

  public String getIntegratedServicePlanStatusCodetable() throws JDEException {

    return getString("/INTEGRATEDSERVICEPLAN/@STATUS_CODETABLE");

  }

  public String getServicePlanGroupHomePageId() throws DOMException,
      DataAccessException {
    
    return getString("/SERVICEPLANGROUP/@HOME_PAGE_ID");
    
  }

  public String getServicePlanGroupIdParamName() throws DOMException,
      DataAccessException {
    
    return getString("/SERVICEPLANGROUP/@ID_PARAM_NAME");
    
  }

  public String getServicePlanGroupStatusCodetable() throws JDEException {

    return getString("/SERVICEPLANGROUP/@STATUS_CODETABLE");

  }
  
  // Codetable used to load service plan group codes.
  public String getServicePlanGroupCodetable() throws JDEException {

    return rootAttributes.get("SERVICEPLANGROUP_CODETABLE");

  }
  
  public String getActiveIndParamName() throws JDEException {
    return getString("/SERVICEPLANGROUP/@ACTIVE_IND_NAME");
  }
  /**
   * Retrieves the goal home page ID from the configuration XML.
   */
  public String getGoalHomePageId() throws DOMException, DataAccessException {
    
    return getString("/GOAL/@HOME_PAGE_ID");
    
  }

  public String getGoalIdParamName() throws DOMException, DataAccessException {
    return getString("/GOAL/@ID_PARAM_NAME");
  }
}
