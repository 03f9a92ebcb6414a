package norvora.widget.marshal.CEF;

import norvora.util.client.domain.marshal.MarshalException;
import norvora.util.client.domain.marshal.SimpleXPathMarshal;
import norvora.util.client.domain.util.DomainUtils;
import norvora.util.common.JDEException;
import norvora.util.common.path.DefaultPath;
import norvora.util.common.path.Path;
import norvora.util.common.path.Step;
import norvora.util.common.util.CalendarUtils;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;

public class GanttMarshal extends SimpleXPathMarshal {

  // ___________________________________________________________________________
  // Constants
  private static final String NAME_ATTR = "@NAME"; //$NON-NLS-1$

  private static final String STATUS_ATTR = "@STATUS"; //$NON-NLS-1$

  private static final String UNIT_TYPE_ATTR = "@UNIT_TYPE"; //$NON-NLS-1$

  private static final String CONFIG_PROPERTY = "CONFIG"; //$NON-NLS-1$

  private static final String FORMATTED_POSTFIX = "_FORMATTED"; //$NON-NLS-1$

  private static final String OFFSET_POSTFIX = "_OFFSET"; //$NON-NLS-1$

  private static final String GENERATED_DATE_POSTFIX = "_GEN"; //$NON-NLS-1$

  /**
   * Holds the plain date attributes and their _FORMATTED forms. _OFFSET forms are recognised
   * separately by isOffsetDate.
   */
  private static final Set<String> DATE_ATTRIBS = new HashSet<String>();

  /**
   * This caches the configurations per gantt ID. Two threads missing at the same time may both
   * load one, and the later put replaces the earlier.
   */
  private static final Map<String, GanttConfiguration> CONFIGS = new ConcurrentHashMap<String, GanttConfiguration>();

  static {
    DATE_ATTRIBS.add("@TOP_START"); //$NON-NLS-1$
    DATE_ATTRIBS.add("@TOP_END"); //$NON-NLS-1$
    DATE_ATTRIBS.add("@BOTTOM_START"); //$NON-NLS-1$
    DATE_ATTRIBS.add("@BOTTOM_END"); //$NON-NLS-1$
    DATE_ATTRIBS.add("@TOP_START" //$NON-NLS-1$
      + FORMATTED_POSTFIX);
    DATE_ATTRIBS.add("@TOP_END" //$NON-NLS-1$
      + FORMATTED_POSTFIX);
    DATE_ATTRIBS.add("@BOTTOM_START" //$NON-NLS-1$
      + FORMATTED_POSTFIX);
    DATE_ATTRIBS.add("@BOTTOM_END" //$NON-NLS-1$
      + FORMATTED_POSTFIX);
    DATE_ATTRIBS.add("@DATE"); //$NON-NLS-1$
    DATE_ATTRIBS.add("@DATE" //$NON-NLS-1$
      + FORMATTED_POSTFIX);
  }

  /**
   * Element names whose *_END dates can be derived from the matching *_START.
   */
  private static final Set<String> BASE_NODES;
  static {
    BASE_NODES = new HashSet<String>();
    BASE_NODES.add("GOAL"); //$NON-NLS-1$
    BASE_NODES.add("SUBGOAL"); //$NON-NLS-1$
    BASE_NODES.add("PLAN_ITEM"); //$NON-NLS-1$
    BASE_NODES.add("PLAN_GROUP"); //$NON-NLS-1$
    BASE_NODES.add("MILESTONE"); //$NON-NLS-1$
  }

  // ___________________________________________________________________________
  // Overridden methods from SimpleXPathMarshal

  public Object getRaw(Object context, Path path)
    throws MarshalException {

    // For CONFIG paths getRaw returns the GanttConfiguration object itself, while get returns a
    // single property as a string.
    if (CONFIG_PROPERTY.equals(path.getStep(0).getSelector())) {
      // Config. info.
      // Return the value as read from the props. file
      return getConfig(path);
    } else {
      // Other properties
      List<Object> sequence = selectSequence((DOMContextHelper) context,
        processPath(path));
      // Only the first node is tested. An attribute that exists with an empty value counts as
      // missing, the same as no node at all.
      if (sequence.isEmpty() || isEmptyAttribute(sequence)) {
        if (isDate(path) || isOffsetDate(path)) {
          return getGeneratedDateValue((DOMContextHelper) context, path, false);
        }
        return null;
      } else {
        // The original path, with its postfix, is passed so convertData can choose formatted,
        // offset or plain output. Node selection uses the stripped path.
        return convertData(path, context, sequence.get(0), false);
      }
    }
  }

  public String get(Object context, Path path) throws MarshalException {

    if (CONFIG_PROPERTY.equals(path.getStep(0).getSelector())) {
      // Config. info.
      // Return the value as read from the props. file
      return getConfigValue(path);
    } else {
      // Other properties
      boolean isGeneratedDateIndicator = isGeneratedDateIndicator(path);
      Path tmpPath;
      // A selector ending in _GEN asks whether the date would be generated. For example
      // "@TOP_END_GEN" becomes "@TOP_END". The answer is "true" when the stored value is missing
      // and "false" when it is present.
      if (isGeneratedDateIndicator) {
        // Trim off the _GEN attribute
        tmpPath = path.pathTo(path.size() - 1);
        // Strip off the GENERATED_DATE_POSTFIX, giving us 
        // the matching date attribute
        String selector = path.getStep(path.size() - 1).getSelector();
        selector = selector.substring(0, selector.length()
          - GENERATED_DATE_POSTFIX.length());

        tmpPath = tmpPath.extendPath(new String[] { selector });
      } else {
        tmpPath = path;
      }

      List<Object> sequence = selectSequence((DOMContextHelper) context,
        processPath(tmpPath));
      if (sequence.isEmpty() || isEmptyAttribute(sequence)) {
        if (isDate(tmpPath) || isOffsetDate(tmpPath)) {
          if (isGeneratedDateIndicator) {
            return "true"; //$NON-NLS-1$
          } else {
            Object dateValue = getGeneratedDateValue((DOMContextHelper) context,
              tmpPath, true);

            // A generated null stays null rather than becoming the text "null".
            return dateValue == null ? null : String.valueOf(dateValue);
          }
        }
        // A missing non-date value gives "" here, while getRaw gives null.
        return ""; //$NON-NLS-1$
      } else {
        if (isGeneratedDateIndicator) {
          return "false"; //$NON-NLS-1$
        } else {
          return (String) convertData(path, context, sequence.get(0), true);
        }
      }
    }
  }

  private boolean isEmptyAttribute(List<Object> nodeList) {
    Object tmpNodeObj = nodeList.get(0);
    if (tmpNodeObj instanceof Node) {
      Node tmpNode = (Node) tmpNodeObj;
      if (tmpNode.getNodeType() == Node.ATTRIBUTE_NODE
        && "".equals(tmpNode.getNodeValue())) { //$NON-NLS-1$
        return true;
      }
    }
    return false;
  }

  @SuppressWarnings({ "boxing" })
  private Object getGeneratedDateValue(DOMContextHelper context, Path path,
    boolean format) throws MarshalException {

    // SimpleDateFormat keeps mutable parse state, so each call builds its own instance instead of
    // sharing a static one.
    SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$
    Step lastStep = path.getStep(path.size() - 1);
    String selector = lastStep.getSelector();

    // Now, get the node we're looking up
    List<Object> sequence = selectSequence(context,
      processPath(path).pathTo(path.size() - 1));
    if (sequence.isEmpty()) {
      return null;
    }
    String localName = ((Node) sequence.get(0)).getNodeName();

    try {
      if (BASE_NODES.contains(localName)) {
        // Check to see if we need to look for a start date, otherwise return
        // null.
        // For base start date attributes, i.e., TOP_START etc, we won't have
        // a corresponding end date. If, however, we
        // do have a generated end date, then maybe we can generate it and
        // return it, otherwise return null.

        String startAttr = null;
        // indexOf == 0 works as startsWith, so the _FORMATTED and _OFFSET variants of an end date
        // also qualify. Start dates are never generated.
        if (selector.indexOf("@TOP_END") == 0) { //$NON-NLS-1$
          startAttr = "@TOP_START"; //$NON-NLS-1$
        } else if (selector.indexOf("@BOTTOM_END") == 0) { //$NON-NLS-1$
          startAttr = "@BOTTOM_START"; //$NON-NLS-1$
        }

        if (startAttr != null) {
          // Resolving the start goes back through getRaw, and when the start is missing too,
          // generation for a *_START selector returns null, so the recursion ends after one level.
          Object start = getRaw(context, path.pathTo(path.size() - 1)
            .extendPath(new String[] { startAttr }));
          if (start == null) {
            return null;
          }
          // Use current date if gantt chart is TRACKING type
          String type = get(
            context,
            new DefaultPath(new String[] {
              "CONFIG[@ID=" + getGanttId(path) + "]", "type" })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
          Date date;
          // In a TRACKING chart a missing end date becomes today. Otherwise it falls back to the
          // start date.
          if ("TRACKING".equals(type)) { //$NON-NLS-1$
            date = new Date();
          } else {
            date = (Date) start;
          }
          if (isFormattedDate(path)) {
            // The date is written back as yyyy-MM-dd because both helpers take the ISO string and
            // parse it again.
            return getFormattedDate(DATE_FORMAT.format(date));
          } else if (isOffsetDate(path)) {
            return getOffsetDate(DATE_FORMAT.format(date), format);
          } else {
            if (format) {
              return getUserDateFormat().format(date);
            } else {
              return date;
            }
          }
        } else {
          return null;
        }
      } else if ("DELIVERY".equals(localName) && selector.startsWith("@DATE")) { //$NON-NLS-1$ //$NON-NLS-2$
        // Plain @DATE on a DELIVERY cannot be generated; only its _OFFSET and _FORMATTED forms
        // derive from it.
        if (selector.equals("@DATE")) { //$NON-NLS-1$
          throw new MarshalException(-121750,
            new String[] { String.valueOf(path) });
        }
        // When the DELIVERY element has no @DATE, this lookup generates for the plain "@DATE"
        // selector and throws. So a missing delivery date always ends in -121750, never null.
        Date date = (Date) getRaw(context, path.pathTo(path.size() - 1)
          .extendPath(new String[] { "@DATE" })); //$NON-NLS-1$

        if (isOffsetDate(path)) {
          // With format the Julian day comes back as a String, otherwise as a Long.
          long julian = CalendarUtils.getJulianDay(date);
          return format ? String.valueOf(julian) : new Long(julian);
        } else if (isFormattedDate(path)) {
          return getUserDateFormat().format(date);
        } else {
          throw new MarshalException(-121750,
            new String[] { String.valueOf(path) });
        }
      } else {
        // Nothing else supports automated date generation
        return null;
      }
    } catch (ParseException e) {
      throw new MarshalException(-121750, e,
        new String[] { String.valueOf(path) });
    }
  }

  @Override
  public List<String> getList(Object context, Path path)
    throws MarshalException {

    return super.getList(context, processPath(path));
  }

  @Override
  public List<Object> getRawList(Object context, Path path)
    throws MarshalException {

    return super.getRawList(context, processPath(path));
  }

  @Override
  public int count(Object context, Path path) throws MarshalException {

    return super.count(context, processPath(path));
  }

  // ___________________________________________________________________________
  // Private methods

  /**
   * Gets the string value of the gantt config.
   * 
   * @param path
   *          Path to the config property.
   * @return The string value of the config property
   */
  private String getConfigValue(Path path) throws MarshalException {

    GanttConfiguration config = getConfig(path);
    // getConfig runs first, so a path without an ID fails there before this size check.
    if (path.size() < 2) {
      // This is strange. There should be the name of the config property
      throw new MarshalException(-121750,
        new String[] { String.valueOf(path) });
    }
    String selector = path.getStep(1).getSelector();
    try {
      if ("type".equals(selector)) { //$NON-NLS-1$
        return config.getType();
      } else if ("height".equals(selector)) { //$NON-NLS-1$
        return String.valueOf(config.getHeight());
      } else if ("heightOffset".equals(selector)) { //$NON-NLS-1$
        return String.valueOf(config.getHeightOffset());
      } else if ("isOpenLinkInNewWindow".equals(selector)) { //$NON-NLS-1$
        return String.valueOf(config.isOpenLinkInNewWindow());
      } else if ("deliveryHomePageId".equals(selector)) { //$NON-NLS-1$
        return config.getDeliveryHomePageId();
      } else if ("deliveryPlanItemIdParamName".equals(selector)) { //$NON-NLS-1$
        return config.getDeliveryPlanItemIdParamName();
      } else if ("deliveryDateParamName".equals(selector)) { //$NON-NLS-1$
        return config.getDeliveryDateParamName();
      } else if ("subgoalHomePageId".equals(selector)) { //$NON-NLS-1$
        return config.getSubgoalHomePageId();
      } else if ("subgoalIdParamName".equals(selector)) { //$NON-NLS-1$
        return config.getSubgoalIdParamName();
      } else if ("planGroupHomePageId".equals(selector)) { //$NON-NLS-1$
        return config.getPlanGroupHomePageId();
      } else if ("planGroupIdParamName".equals(selector)) { //$NON-NLS-1$
        return config.getPlanGroupIdParamName();
      } else if ("planItemHomePageId".equals(selector)) { //$NON-NLS-1$
        return config.getPlanItemHomePageId();
      } else if ("planItemIdParamName".equals(selector)) { //$NON-NLS-1$
        return config.getPlanItemIdParamName();
      } else if ("milestoneHomePageId".equals(selector)) { //$NON-NLS-1$
        return config.getMilestoneHomePageId();
      } else if ("milestoneIdParamName".equals(selector)) { //$NON-NLS-1$
        return config.getMilestoneIdParamName();
      }
    } catch (JDEException e) {
      throw new MarshalException(-121750, e,
        new String[] { String.valueOf(path) });
    }
    // An unrecognised property name is an error rather than an empty value.
    throw new MarshalException(-121750,
      new String[] { String.valueOf(path) });
  }

  /**
   * Check for the special "GANTT[@ID=x]" path and convert this to just
   * "GANTT", then strip any formatted or offset postfix from the last step.
   * 
   * @param path
   *          Path of gantt elements.
   * @return Extracted path.
   */
  private Path processPath(Path path) {

    Step lastStep = path.getStep(path.size() - 1);
    String selector = lastStep.getSelector();
    Path processedPath = path;

    // Only the first predicate of the first step is checked for @ID=, so the rewrite needs the ID
    // as the leading predicate. getGanttId, by contrast, scans them all.
    if (path.getStep(0).size() > 0) {
      Object predicate = path.getStep(0).getPredicate(0);
      if (predicate != null && predicate.toString().startsWith("@ID=") //$NON-NLS-1$
        && "GANTT".equals(path.getStep(0).getSelector())) { //$NON-NLS-1$
        // Yes, so reformat the path to just extract the Gantt node
        processedPath = new DefaultPath(new String[] { "GANTT" }).extendPath( //$NON-NLS-1$
          new Path[] {path.pathFrom(1)});
      }
    }

    // Example: "GANTT[@ID=7]/GOAL/@TOP_END_FORMATTED" becomes "GANTT/GOAL/@TOP_END". _GEN is not
    // stripped here; get removes it beforehand.
    if (isFormattedDate(processedPath)) {
      // Strip off the FORMATTED_POSTFIX, giving us the matching date
      // attribute
      return processedPath.pathTo(processedPath.size() - 1).extendPath(
        new String[] { selector.substring(0, selector.length()
          - FORMATTED_POSTFIX.length()) });
    } else if (isOffsetDate(processedPath)) {
      // Strip off the OFFSET_POSTFIX, giving us the matching date
      // attribute
      return processedPath.pathTo(processedPath.size() - 1).extendPath(
        new String[] { selector.substring(0, selector.length()
          - OFFSET_POSTFIX.length()) });
    } else {
      return processedPath;
    }
  }

  /**
   * Returns the config info for the gantt.
   * 
   * @param path
   *          Path of the gantt element.
   * @return The config information as configured in the properties file.
   */
  private GanttConfiguration getConfig(Path path) throws MarshalException {

    String ganttId = getGanttId(path);
    if (ganttId == null) {
      throw new MarshalException(-121750,
        new String[] { String.valueOf(path) });
    } else {
      GanttConfiguration config = CONFIGS.get(ganttId);
      if (config == null) {
        try {
          // The resource name comes from the CONFIG property, so every gantt ID reads the same
          // file, parsed once per ID. Any failure is wrapped as -121750.
          InputStream in = getClass().getClassLoader().getResourceAsStream(
            getProperty(CONFIG_PROPERTY));
          config = new GanttConfiguration(ganttId, in);
          CONFIGS.put(ganttId, config);
        } catch (Exception e) {
          throw new MarshalException(-121750, e,
            new String[] { String.valueOf(path) });
        }
      }
      return config;
    }
  }

  /**
   * Checks for formatted date path.
   * 
   * @param path
   *          Path of gantt elements.
   * @return true if path contains FORMATTED_POSTFIX
   */
  private boolean isFormattedDate(Path path) {

    Step lastStep = path.getStep(path.size() - 1);
    String selector = lastStep.getSelector();
    return selector.charAt(0) == '@'
      && selector.endsWith(FORMATTED_POSTFIX);
  }

  /**
   * Checks for generated date indicator path.
   * 
   * @param path
   *          Path of gantt elements.
   * @return true if path contains GENERATED_DATE_POSTFIX
   */
  private boolean isGeneratedDateIndicator(Path path) {

    Step lastStep = path.getStep(path.size() - 1);
    String selector = lastStep.getSelector();
    return selector.charAt(0) == '@'
      && selector.endsWith(GENERATED_DATE_POSTFIX);
  }

  /**
   * Checks for offset date path.
   * 
   * @param path
   *          Path of gantt elements.
   * @return true if path contains OFFSET_POSTFIX
   */
  private boolean isOffsetDate(Path path) {

    Step lastStep = path.getStep(path.size() - 1);
    String selector = lastStep.getSelector();
    return selector.charAt(0) == '@'
      && selector.endsWith(OFFSET_POSTFIX);
  }

  /**
   * Checks for date attribute path.
   * 
   * @param path
   *          Path of gantt elements.
   * @return true if value is a date attribute
   */
  private boolean isDate(Path path) {

    return DATE_ATTRIBS.contains(path.getStep(path.size() - 1).getSelector());
  }

  /**
   * Get gantt ID.
   * 
   * @param path
   *          Path of gantt elements.
   * @return The ID of the gantt, or null if the first step has none.
   */
  private String getGanttId(Path path) {

    Step step = path.getStep(0);
    for (int i = 0; i < step.size(); i++) {
      String predicate = step.getPredicate(i).toString();
      if (predicate.startsWith("@ID=")) { //$NON-NLS-1$
        // Drops the four characters of "@ID=": "@ID=12" gives "12". The rest is kept as written,
        // so it can be put back into a CONFIG[@ID=...] path.
        return predicate.substring(4);
      }
    }
    return null;
  }

  /**
   * Converts data from XML format to the required format.
   * 
   * @param path
   *          Path of gantt elements.
   * @param context
   *          XML document.
   * @param nodeOrValue
   *          XML node with formatted value.
   * @param format
   *          Flag determines whether value should be formatted as string.
   * 
   * @return The converted data.
   */
  @SuppressWarnings({ "boxing", "unchecked" })
  @Override
  protected Object convertData(Path path, Object context, Object nodeOrValue,
    boolean format) throws MarshalException {

    SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$

    // Code table translation runs first and only when formatting an attribute node. A null result
    // falls through to the date handling.
    if (format && nodeOrValue instanceof Attr) {
      String ctValue = getCodeTableValue(path, (Node) nodeOrValue);
      if (ctValue != null) {
        return ctValue;
      }
    }

    try {

      if (isFormattedDate(path)) {
        // This is a formatted date attribute, so format according to
        // locale
        return getFormattedDate(nodeOrValue);
      } else if (isOffsetDate(path)) {
        // This is a Julian day offset date attribute
        return getOffsetDate(nodeOrValue, format);
      } else if (isDate(path)) {

        // An empty date attribute converts to null, not to a parse error.
        String dateValue = getAttrValue(nodeOrValue);
        if (dateValue == null || dateValue.length() == 0) {
          return null;
        }
        Date date = DATE_FORMAT.parse(dateValue);

        if (format) {
          return getUserDateFormat().format(date);
        } else {
          return date;
        }
      } else if (format && NAME_ATTR.equals(path.getStep(path.size() - 1)
        .getSelector())) {
      }
    } catch (ParseException e) {
      throw new MarshalException(-121751, e, new String[] {
        String.valueOf(path), getClass().getName() });
    }
    // Anything that is not a date falls back to the base conversion.
    return super.convertData(path, context, nodeOrValue, format);
  }

  /**
   * Converts string representation of date to Date object, then converts Date
   * object to the string representation of date corresponding user's locale.
   * 
   * @param nodeOrValue
   *          ISO format date.
   * @return date converted to the locale date format.
   */
  private String getFormattedDate(Object nodeOrValue) throws ParseException {

    String val = getAttrValue(nodeOrValue);
    SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$

    if (val == null || val.length() == 0) {
      return null;
    }
    return getUserDateFormat().format(DATE_FORMAT.parse(val));
  }

  /**
   * Gets the Julian day number of the specified date.
   * 
   * @param nodeOrValue
   *          Date is string representation of a date in format YYYY-MM-DD.
   * @param format
   *          Flag determines whether number of days should be returned as a
   *          String
   * @return The Julian day as a String or a Long, or null if there is no date.
   */
  @SuppressWarnings({ "boxing" })
  private Object getOffsetDate(Object nodeOrValue, boolean format)
    throws ParseException {

    String val = getAttrValue(nodeOrValue);
    SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$

    if (val == null || val.length() == 0) {
      return null;
    }
    long offset = CalendarUtils.getJulianDay(DATE_FORMAT.parse(val));
    if (format) {
      return String.valueOf(offset);
    } else {
      return new Long(offset);
    }
  }

  private String getAttrValue(Object attribute) {
    
    if (attribute instanceof Attr) {
      return ((Attr) attribute).getValue();
    } else {
      // A value that is not an attribute node is used through its toString.
      return attribute.toString();
    }
  }
  /**
   * Obtain a format translated code table value.
   * 
   * Only attribute nodes are translated; any other node gives null.
   * 
   * @param path Path of gantt elements.
   * @param node Node for data
   * @return formatted code table value
   */
  private String getCodeTableValue(Path path, Node node)
    throws MarshalException {

    if (!(node instanceof Attr)) {
      return null;
    }
    Node tag = ((Attr) node).getOwnerElement();
    String selector = path.getStep(path.size() - 1).getSelector();
    try {
      if (NAME_ATTR.equals(selector)) {
        if ("GOAL".equals(tag.getNodeName())) { //$NON-NLS-1$
          
          String domainName = DomainUtils.getCodeTableDomainName(
            getConfig(path).getGoalCodetable());
          Object ctValue = DomainUtils.parseAndValidate(((Attr) node)
            .getValue(), domainName, false);
          return DomainUtils.format(ctValue, domainName);
          
        } else if ("SUBGOAL".equals(tag.getNodeName())) { //$NON-NLS-1$
          
          String domainName = DomainUtils.getCodeTableDomainName(
            getConfig(path).getSubgoalCodetable());
          return DomainUtils.format(DomainUtils.parseAndValidate(
            ((Attr) node).getValue(), domainName, false), domainName);
        } else {
          return null;         
        }
      } else if (STATUS_ATTR.equals(selector) 
        && "STATEMENT".equals(getConfig(path).getType())) { //$NON-NLS-1$
        
        String codeTable = null;
        if ("GOAL".equals(tag.getNodeName())) { //$NON-NLS-1$
          codeTable = getConfig(path).getGoalStatusCodetable();
        } else if ("SUBGOAL".equals(tag.getNodeName())) { //$NON-NLS-1$
          codeTable = getConfig(path).getSubgoalStatusCodetable();
        } else if ("PLAN_GROUP".equals(tag.getNodeName())) { //$NON-NLS-1$
          codeTable = getConfig(path).getPlanGroupStatusCodetable();
        } else if ("PLAN_ITEM".equals(tag.getNodeName())) { //$NON-NLS-1$
          codeTable = getConfig(path).getPlanItemStatusCodetable();
        }
        
        // A node type without its own status code table falls back to the goal status code table.
        // It fails only when that is missing too.
        if (codeTable == null) {
          codeTable = getConfig(path).getGoalStatusCodetable();
        }
        if (codeTable == null) {
          throw new MarshalException(
            -121751,
            new String[] { String.valueOf(path), getClass().getName() });
        }
        String domainName = DomainUtils.getCodeTableDomainName(codeTable);
        return DomainUtils.format(DomainUtils.parseAndValidate(((Attr) node)
          .getValue(), domainName, false), domainName);
      } else if ("PLAN_ITEM".equals(tag.getNodeName()) //$NON-NLS-1$
        && !("STATEMENT".equals(getConfig(path).getType())) //$NON-NLS-1$
        && UNIT_TYPE_ATTR.equals(selector)) {

        String domainName = DomainUtils.getCodeTableDomainName(
            getConfig(path).getServiceUnitTypeCodetable());
        return DomainUtils.format(DomainUtils.parseAndValidate(
            ((Attr) node).getValue(), domainName, false), domainName);
      } else {
        return null;        
      }
    } catch (MarshalException e) {
      // Rethrown as is so a MarshalException is not wrapped a second time.
      throw e;
    } catch (Exception e) {
      throw new MarshalException(-121751, e, new String[] {
        String.valueOf(path), getClass().getName() });
    }
  }

  /**
   * Gets SimpleDateFormat object for user's locale.
   * 
   * @return The SimpleDateFormat object for user's locale.
   */
  private SimpleDateFormat getUserDateFormat() {

    // This uses the LONG date style of the marshal's locale. The cast relies on the platform
    // returning a SimpleDateFormat.
    return (SimpleDateFormat) DateFormat.getDateInstance(
      DateFormat.LONG, getLocale());
  }
  
}
