/*
 * Stand-in of the Norvora web client (the host): the data of one request and
 * the reads and writes of it by path. It serves:
 *   - the page's properties: a property's own path gives its raw value; a
 *     path below it is evaluated over the value parsed as XML (first step =
 *     root element), or handed to the marshal of the property's domain;
 *   - GENERAL_RESOURCES_PATH/bundle/key, CONFIG_RESOURCES_PATH/bundle/key and
 *     CDEJ_RESOURCES_PATH/key from the .properties bundles on the class path;
 *   - CODE_TABLE_PATH/table (codes) and CODE_TABLE_PATH/table/default;
 *   - PARAM_PATH/name, and PARAM_PATH/[] for the parameter names;
 *   - REQUEST_PATH_INFO_PATH/name and SCOPED_ATTRIBUTE_PATH/scope/name.
 */
package norvora.util.common.path;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.xml.transform.TransformerException;

import norvora.omega3.user.UserPreferences;
import norvora.util.client.domain.ClientDomain;
import norvora.util.client.domain.marshal.AbstractDomainMarshal;
import norvora.util.client.domain.marshal.MarshalException;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.common.JDEException;
import norvora.util.common.plugin.PlugInRegistry;
import norvora.util.common.util.CodeItem;
import norvora.util.common.util.CodeTable;
import norvora.util.common.util.xml.HTMLSerializer;
import norvora.util.resources.XMLParserCache;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads and writes the data of a request by path.
 */
public class DataAccessor {

  /** The bundle of the client's own texts (CDEJ_RESOURCES_PATH). */
  static final String CDEJ_BUNDLE = "norvora.util.client.i18n.CDEJResources";

  private static final ThreadLocal<DataAccessor> CURRENT =
    new ThreadLocal<DataAccessor>();

  private final Locale locale;

  private final Map<Path, Property> properties =
    new LinkedHashMap<Path, Property>();

  private final Map<String, String> parameters =
    new LinkedHashMap<String, String>();

  private final Map<String, String> requestInfo =
    new HashMap<String, String>();

  private final Map<String, Object> attributes = new HashMap<String, Object>();

  private final Map<String, CodeTable> codeTables =
    new HashMap<String, CodeTable>();

  private final Map<String, String> applicationProperties =
    new HashMap<String, String>();

  /**
   * A bound page property: its path, domain, raw value, and what is derived
   * from the value once (the parsed document or the marshal's context).
   */
  private static final class Property {

    private final Path path;

    private final String domainName;

    private Object value;

    private Object resolved;

    Property(Path path, String domainName, Object value) {
      this.path = path;
      this.domainName = domainName;
      this.value = value;
    }
  }

  /**
   * Makes the data of a request and makes it the current one of the thread.
   */
  public DataAccessor(Locale locale) {
    this.locale = locale;
    attributes.put("session/__o3uprefs", new UserPreferences());
    CURRENT.set(this);
  }

  /**
   * @return the data of the request the thread serves.
   */
  public static DataAccessor current() {
    return CURRENT.get();
  }

  public Locale getLocale() {
    return locale;
  }

  /**
   * Binds a page property: a value (an XML string or a Blob) under a path,
   * in a domain (or null).
   */
  public void addProperty(String path, String domainName, Object value) {
    Path propertyPath = new DefaultPath(path);
    properties.put(propertyPath,
      new Property(propertyPath, domainName, value));
  }

  public void setParameter(String name, String value) {
    parameters.put(name, value);
  }

  public void setRequestInfo(String name, String value) {
    requestInfo.put(name, value);
  }

  public void addCodeTable(CodeTable table) {
    codeTables.put(table.getName(), table);
  }

  /**
   * @return the code table of that name, or null.
   */
  public CodeTable getCodeTable(String name) {
    return codeTables.get(name);
  }

  public void setApplicationProperty(String name, String value) {
    applicationProperties.put(name, value);
  }

  /**
   * @return the application property, or null when it is not set.
   */
  public String getApplicationProperty(String name) {
    return applicationProperties.get(name);
  }

  /**
   * @return the string value of the first match; "" when nothing matches.
   */
  public String get(Path path) throws DataAccessException {
    if (marshalled(path)) {
      return fromMarshal(path, AbstractDomainMarshal::get);
    }
    List<Object> matches = select(path);
    return matches.isEmpty() ? "" : stringValue(matches.get(0));
  }

  /**
   * @return the raw value of the first match (an element holding elements
   *         as its XML markup); null when nothing matches.
   */
  public Object getRaw(Path path) throws DataAccessException {
    if (marshalled(path)) {
      return fromMarshal(path, AbstractDomainMarshal::getRaw);
    }
    List<Object> matches = select(path);
    if (matches.isEmpty()) {
      return null;
    }
    Object match = matches.get(0);
    if (SimpleXPathEngine.isStructured(match)) {
      try {
        return HTMLSerializer.toString((Node) match,
          HTMLSerializer.Method.XHTML);
      } catch (TransformerException e) {
        throw new DataAccessException(-121615, e);
      }
    }
    return match instanceof Node ? stringValue(match) : match;
  }

  /**
   * @return the number of matches; open "[]" predicates are ignored.
   */
  public int count(Path path) throws DataAccessException {
    if (marshalled(path)) {
      return fromMarshal(path, AbstractDomainMarshal::count);
    }
    return select(path).size();
  }

  /**
   * @return the string values of all matches, in document order.
   */
  public List<String> getList(Path path) throws DataAccessException {
    if (marshalled(path)) {
      return fromMarshal(path, AbstractDomainMarshal::getList);
    }
    List<String> values = new ArrayList<String>();
    for (Object match : select(path)) {
      values.add(stringValue(match));
    }
    return values;
  }

  /**
   * @return the raw values of all matches: codes as CodeItems, the rest as
   *         strings.
   */
  public List<Object> getRawList(Path path) throws DataAccessException {
    if (marshalled(path)) {
      return fromMarshal(path, AbstractDomainMarshal::getRawList);
    }
    List<Object> values = new ArrayList<Object>();
    for (Object match : select(path)) {
      values.add(match instanceof Node ? stringValue(match) : match);
    }
    return values;
  }

  /**
   * Writes a scoped attribute, or replaces the value of a property.
   */
  public void set(Path path, Object value) throws DataAccessException {
    if (path instanceof DefaultPath
      && ((DefaultPath) path).startsWith(ClientPaths.SCOPED_ATTRIBUTE_PATH)
      && path.size() == 3) {
      attributes.put(path.getStep(1) + "/" + path.getStep(2), value);
      return;
    }
    Property property = properties.get(path);
    if (property == null) {
      throw badPath(path);
    }
    property.value = value;
    property.resolved = null;
  }

  private List<Object> select(Path path) throws DataAccessException {
    DefaultPath full = (DefaultPath) path;
    List<Object> matches = new ArrayList<Object>();
    if (full.startsWith(ClientPaths.GENERAL_RESOURCES_PATH)
      || full.startsWith(ClientPaths.CONFIG_RESOURCES_PATH)) {
      if (path.size() != 3) {
        throw badPath(path);
      }
      matches.add(resource(path, path.getStep(1).toString(),
        path.getStep(2).toString()));
    } else if (full.startsWith(ClientPaths.CDEJ_RESOURCES_PATH)) {
      if (path.size() != 2) {
        throw badPath(path);
      }
      matches.add(resource(path, CDEJ_BUNDLE, path.getStep(1).toString()));
    } else if (full.startsWith(ClientPaths.CODE_TABLE_PATH)) {
      CodeTable table = path.size() < 2 ? null
        : codeTables.get(path.getStep(1).getSelector());
      if (table == null) {
        throw badPath(path);
      }
      if (path.size() == 3 && path.getStep(2).toString().equals("default")) {
        matches.add(table.getDefaultCode());
      } else {
        matches.addAll(table.getItems());
      }
    } else if (full.startsWith(ClientPaths.PARAM_PATH)) {
      if (path.size() == 2 && path.getStep(1).getSelector().isEmpty()) {
        matches.addAll(parameters.keySet());
      } else if (path.size() == 2
        && parameters.containsKey(path.getStep(1).toString())) {
        matches.add(parameters.get(path.getStep(1).toString()));
      }
    } else if (full.startsWith(ClientPaths.REQUEST_PATH_INFO_PATH)) {
      if (path.size() == 2 && requestInfo.containsKey(path.getStep(1)
        .toString())) {
        matches.add(requestInfo.get(path.getStep(1).toString()));
      }
    } else if (full.startsWith(ClientPaths.SCOPED_ATTRIBUTE_PATH)) {
      Object value = path.size() == 3
        ? attributes.get(path.getStep(1) + "/" + path.getStep(2)) : null;
      if (value != null) {
        matches.add(value);
      }
    } else {
      Property property = propertyAt(path);
      if (property == null) {
        throw badPath(path);
      }
      Path below = relative(path, property);
      if (below.isEmpty()) {
        if (property.value != null) {
          matches.add(property.value);
        }
      } else {
        Document document = document(property);
        if (document != null) {
          for (Object match : SimpleXPathEngine.select(document, below)) {
            matches.add(codeItemOf(match));
          }
        }
      }
    }
    return matches;
  }

  private String resource(Path path, String bundle, String key)
    throws DataAccessException {
    try {
      return ResourceBundle.getBundle(bundle, locale).getString(key);
    } catch (MissingResourceException e) {
      throw new DataAccessException(-121613,
        new String[] {path.toString(), e.getMessage()});
    }
  }

  /**
   * A choice option (a value of an options sequence whose domain has a code
   * table) stands for its code item; the selections keep their codes.
   */
  private Object codeItemOf(Object match) {
    if (match instanceof Element && ((Element) match).getTagName()
      .equals("value")
      && ((Node) match).getParentNode() instanceof Element
      && ((Element) ((Node) match).getParentNode()).hasAttribute("domain")
      && ((Node) match).getParentNode().getParentNode().getNodeName()
        .equals("options")) {
      String domainName =
        ((Element) ((Node) match).getParentNode()).getAttribute("domain");
      try {
        String tableName = PlugInRegistry.getInstance().getDomain(domainName)
          .getClientOptions().getCodeTableName();
        CodeTable table = tableName == null ? null : codeTables.get(tableName);
        CodeItem item = table == null ? null
          : table.getItem(((Node) match).getTextContent());
        if (item != null) {
          return item;
        }
      } catch (JDEException e) {
        return match;
      }
    }
    return match;
  }

  private static String stringValue(Object match) {
    if (match instanceof CodeItem) {
      return ((CodeItem) match).getDescription();
    }
    return SimpleXPathEngine.stringValue(match);
  }

  private Property propertyAt(Path path) {
    Property found = null;
    for (Property property : properties.values()) {
      if (((DefaultPath) path).startsWith(property.path)
        && (found == null || property.path.size() > found.path.size())) {
        found = property;
      }
    }
    return found;
  }

  private static Path relative(Path path, Property property) {
    return path.pathFrom(property.path.size());
  }


  private Document document(Property property) throws DataAccessException {
    if (property.resolved == null && property.value instanceof String
      && ((String) property.value).trim().length() > 0) {
      try {
        property.resolved = XMLParserCache.getDocumentBuilder().parse(
          new InputSource(new StringReader((String) property.value)));
      } catch (Exception e) {
        throw new DataAccessException(-121615, e);
      }
    }
    return (Document) property.resolved;
  }

  /**
   * A read of a marshal.
   */
  private interface MarshalRead<T> {

    T read(AbstractDomainMarshal marshal, Object context, Path relative)
      throws MarshalException;
  }

  /**
   * @return true for a path below a property whose domain has a marshal.
   */
  private boolean marshalled(Path path) {
    Property property = propertyAt(path);
    try {
      return property != null && property.domainName != null
        && !relative(path, property).isEmpty()
        && PlugInRegistry.getInstance().getDomain(property.domainName)
          .hasPlugIn("marshal");
    } catch (JDEException e) {
      return false;
    }
  }

  private <T> T fromMarshal(Path path, MarshalRead<T> read)
    throws DataAccessException {
    Property property = propertyAt(path);
    try {
      return read.read(marshal(property), marshalContext(property),
        relative(path, property));
    } catch (MarshalException e) {
      throw new DataAccessException(-121615, e);
    }
  }

  private static AbstractDomainMarshal marshal(Property property)
    throws DataAccessException {
    try {
      ClientDomain domain =
        PlugInRegistry.getInstance().getDomain(property.domainName);
      return (AbstractDomainMarshal) domain.getPlugIn("marshal");
    } catch (JDEException e) {
      throw new DataAccessException(-121615, e);
    }
  }

  private Object marshalContext(Property property)
    throws DataAccessException {
    if (property.resolved == null) {
      property.resolved = marshal(property).preResolve(
        property.value == null ? "" : property.value.toString());
    }
    return property.resolved;
  }

  private static DataAccessException badPath(Path path) {
    return new DataAccessException(-121613, new String[] {path.toString()});
  }
}
