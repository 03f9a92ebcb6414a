/*
 * Answers path lookups for a Gantt widget, either from a DOM evidence document or from a per-Gantt
 * configuration. A path whose first step selector is CONFIG is served from a GanttConfiguration
 * that is loaded from a classpath resource and cached by the @ID predicate. Any other path is
 * rewritten by processPath, evaluated with selectSequence, and its first hit is converted by
 * convertData. Date attributes are read as yyyy-MM-dd and returned as a Date, a locale long-format
 * string, or the number CalendarUtils.getJulianDay gives. Missing end dates on the listed elements
 * are generated from their start dates by getGeneratedDateValue, and some attributes are
 * translated through code tables.
 */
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

/**
 * Marshal to retrieve the data from the evidence for the CEF Gantt widget.
 *
 */
public class ISPSPGGanttMarshal extends SimpleXPathMarshal {
  /** selectors for requesting common attributes - strings must be upper case */
  private final static String NAME_ATTR = "@NAME";
  /**
   * STATUS_ATTR and UNIT_TYPE_ATTR, like NAME_ATTR, are the selectors that getCodeTableValue
   * checks before it translates a value through a code table.
   */
  private final static String STATUS_ATTR = "@STATUS";
  private final static String UNIT_TYPE_ATTR = "@UNIT_TYPE";
  /**
   * Serves two roles: it is the first-step selector that routes get and getRaw to the
   * configuration, and it is the property key whose value names the classpath resource read in
   * getConfig.
   */
  private final static String CONFIG_PROPERTY = "CONFIG";

  private final static String FORMATTED_POSTFIX = "_FORMATTED";
  /**
   * Asks for a date as the CalendarUtils.getJulianDay number: a Long when unformatted, a String
   * when formatted.
   */
  private final static String OFFSET_POSTFIX = "_OFFSET";
  /**
   * Only get recognises this suffix; it strips it and answers "true" when the attribute is missing
   * or empty and "false" when a stored value exists.
   */
  private final static String GENERATED_DATE_POSTFIX = "_GEN";

  /** Set of attributes in the evidence which are dates */
  private final static Set<String> DATE_ATTRIBS = new HashSet<String>();
  static {
    // isDate matches these case-sensitively against the unprocessed last step, so selectors must
    // arrive upper case.
    DATE_ATTRIBS.add("@TOP_START");
    DATE_ATTRIBS.add("@TOP_END");
    DATE_ATTRIBS.add("@BOTTOM_START");
    DATE_ATTRIBS.add("@BOTTOM_END");
    // Both parts are already upper case, so toUpperCase changes nothing; the suffixed entries let
    // isDate match a path before processPath strips the suffix.
    DATE_ATTRIBS.add(("@TOP_START" + FORMATTED_POSTFIX).toUpperCase());
    DATE_ATTRIBS.add(("@TOP_END" + FORMATTED_POSTFIX).toUpperCase());
    DATE_ATTRIBS.add(("@BOTTOM_START" + FORMATTED_POSTFIX).toUpperCase());
    DATE_ATTRIBS.add(("@BOTTOM_END" + FORMATTED_POSTFIX).toUpperCase());
    // @DATE belongs to DELIVERY elements, which getGeneratedDateValue handles apart from the nodes
    // listed in BASE_NODES.
    DATE_ATTRIBS.add("@DATE");
    DATE_ATTRIBS.add(("@DATE" + FORMATTED_POSTFIX).toUpperCase());
  }

  /** Local cache of Gantt configurations, indexed by GANTT id. */
  private final static Map<String, GanttConfiguration> CONFIGS = new ConcurrentHashMap<String, GanttConfiguration>();

  /** Evidence elements whose end dates can be generated from their start dates. */
  private final static Set<String> BASE_NODES = new HashSet<String>();
  static {
    // Compared with getNodeName of the element that owns the requested attribute; only for these
    // elements is a missing TOP_END or BOTTOM_END generated.
    BASE_NODES.add("INTEGRATEDSERVICEPLAN");
    BASE_NODES.add("SERVICEPLANGROUP");
    BASE_NODES.add("GOAL");
    BASE_NODES.add("SUBGOAL");
    BASE_NODES.add("PLAN_ITEM");
    BASE_NODES.add("PLAN_GROUP");
    BASE_NODES.add("MILESTONE");
  }

  /**
   * Returns typed values: a Date, a Long, or for CONFIG paths the whole GanttConfiguration object
   * rather than one setting.
   */
  public Object getRaw(Object context, Path path) throws MarshalException {
    if (CONFIG_PROPERTY.equals(path.getStep(0).getSelector())) {
      return getConfig(path);
    } else {
      // The processed path is evaluated, but the original path is kept so that its suffixes still
      // steer the checks below.
      @SuppressWarnings("unchecked")
      List<Object> sequence = selectSequence(
          (DOMContextHelper) context,
          processPath(path));

      // An attribute that is present but empty counts as missing; for example, TOP_END="" on a
      // GOAL falls through to date generation. The isEmpty test short-circuits, so
      // isEmptyAttribute never sees an empty list.
      if (sequence.isEmpty() || isEmptyAttribute(sequence)) {
        // A missing non-date selector yields null here, whereas get returns "" in the same case.
        if (isDate(path) || isOffsetDate(path)) {
          return getGeneratedDateValue(
              (DOMContextHelper) context,
              path, false);
        } else {
          return null;
        }
      } else {
        // Only the first hit is converted; any further matches are ignored.
        return convertData(path, context, sequence.get(0), false);
      }
    }
  }

  /**
   * String counterpart of getRaw; a CONFIG path returns a single named setting rather than the
   * configuration object.
   */
  public String get(Object context, Path pathIn) throws MarshalException {
    if (CONFIG_PROPERTY.equals(pathIn.getStep(0).getSelector())) {
      return getConfigValue(pathIn);
    } else {
      Path path;
      // For example, "@TOP_END_GEN" is rebuilt below as a path ending in "@TOP_END", and get then
      // reports whether that value would be generated instead of returning it.
      boolean isGeneratedDateIndicator = isGeneratedDateIndicator(pathIn);
      if (isGeneratedDateIndicator) {
        // Drops the last step and re-adds its selector minus the _GEN suffix.
        path = pathIn.pathTo(pathIn.size() - 1);
        String selector = pathIn.getStep(pathIn.size() - 1).getSelector();
        selector =
            selector.substring(0, selector.length()
                - GENERATED_DATE_POSTFIX.length());
        path = path.extendPath(selector);
      } else {
        path = pathIn;
      }
      @SuppressWarnings("unchecked")
      List<Object> sequence = selectSequence(
          (DOMContextHelper) context,
          processPath(path));

      if (sequence.isEmpty() || isEmptyAttribute(sequence)) {
        if (isDate(path) || isOffsetDate(path)) {
          // "true" only says no stored value exists; it does not check whether generation would
          // succeed.
          if (isGeneratedDateIndicator) {
            return "true";
          } else {
            Object dateValue = getGeneratedDateValue(
                (DOMContextHelper) context,
                path, true);

            // With format true the generated value is already a String or null; String.valueOf is
            // kept off null so the result is null rather than "null".
            return dateValue == null ? null : String.valueOf(dateValue);
          }
        } else {
          return "";
        }
      } else {
        if (isGeneratedDateIndicator) {
          // A stored, non-empty attribute means nothing is generated.
          return "false";

        } else {
          // The _GEN case has returned above, so pathIn equals path here and still carries any
          // _FORMATTED or _OFFSET suffix.
          return (String) convertData(pathIn, context, sequence.get(0), true);
        }
      }
    }
  }

  /**
   * Looks only at the first item: an attribute node with an empty value counts as empty, while
   * elements and non-Node values never do. The caller must ensure the list is not empty.
   */
  private boolean isEmptyAttribute(List<Object> nodeList) {
    Object tmpNodeObj = nodeList.get(0);
    if (tmpNodeObj instanceof Node) {
      Node tmpNode = (Node) tmpNodeObj;
      return tmpNode.getNodeType() == Node.ATTRIBUTE_NODE
          && "".equals(tmpNode.getNodeValue());
    } else {
      return false;
    }
  }

  /**
   * Get the formatted date value for the provided date field
   *
   * @param context
   *          Context used for selecting and xpath based on the supplied path
   * @param path
   *          The path of the date field
   * @param format
   *          Should the date be formatted
   *
   * @return The formatted date
   */
  private Object getGeneratedDateValue(
    DOMContextHelper context,
    Path path,
    boolean format)
    throws MarshalException {
    // The selector still carries _FORMATTED or _OFFSET, and these decide the output form below.
    Step lastStep = path.getStep(path.size() - 1);
    String selector = lastStep.getSelector();

    // A fresh instance per call, because SimpleDateFormat is not safe to share between threads.
    SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    // processPath keeps the step count, so dropping the last step selects the element that owns
    // the attribute.
    List<Object> sequence = selectSequence(context,
        processPath(path).pathTo(path.size() - 1));

    if (sequence.isEmpty()) {
      return null;
    }

    // The element name chooses the branch; a first hit that is not a DOM Node would fail this
    // cast.
    String localName = ((Node) sequence.get(0)).getNodeName();
    try {
      if (BASE_NODES.contains(localName)) {
        String startAttr = null;
        // A prefix test, so "@TOP_END", "@TOP_END_FORMATTED" and "@TOP_END_OFFSET" all take their
        // value from "@TOP_START". Start selectors leave startAttr null and return null.
        if (selector.indexOf("@TOP_END") == 0) {
          startAttr = "@TOP_START";
        } else if (selector.indexOf("@BOTTOM_END") == 0) {
          startAttr = "@BOTTOM_START";
        }

        if (startAttr != null) {
          // Through getRaw this yields a Date or null. A missing start re-enters this method with
          // a start selector, which returns null, so the recursion stops after one level.
          Object start = getRaw(context, path.pathTo(path.size() - 1)
              .extendPath(startAttr));

          if (start == null) {
            return null;
          }

          // get the type id
          String type = get(context, //
              new DefaultPath("CONFIG[@ID=" + getGanttId(path) + "]", "type"));

          Date date;
          // A TRACKING Gantt ends at today's date; any other type makes the missing end equal to
          // its start.
          if ("TRACKING".equals(type)) {
            // in Tracking we use current date as the end date
            date = new Date();
          } else {
            date = (Date) start;
          }

          // The date is rendered as yyyy-MM-dd so that the shared formatters can reparse it. A
          // formatted request always returns a locale string whatever the format flag is, and an
          // offset request returns the Julian number.
          if (isFormattedDate(path)) {
            return getFormattedDate(DATE_FORMAT.format(date));
          } else if (isOffsetDate(path)) {
            return getOffsetDate(DATE_FORMAT.format(date), format);
          } else if (format) {
            return getUserDateFormat().format(date);
          } else {
            return date;
          }
        } else {
          return null;
        }
      } else if ("DELIVERY".equals(localName)
          && selector.startsWith("@DATE")) {
        // A plain @DATE arrives here only when it is missing or empty, and that is reported as an
        // error.
        if (selector.equals("@DATE")) {
          throw new MarshalException(
              -121750,
              new String[] {
            String.valueOf(path)
          });
        }

        // If @DATE is missing, getRaw re-enters with "@DATE" and the error above is thrown, so
        // this cast never receives null.
        Date date = (Date) getRaw(context, path.pathTo(path.size() - 1)
            .extendPath("@DATE"));

        if (isOffsetDate(path)) {
          long julian = CalendarUtils.getJulianDay(date);
          return format ? String.valueOf(julian) : Long.valueOf(julian);
        } else if (isFormattedDate(path)) {
          return getUserDateFormat().format(date);
        } else {
          // shouldn't get here
          throw new MarshalException(
              -121750,
              new String[] {
            String.valueOf(path)
          });
        }
      }
    } catch (ParseException e) {
      // Any reparse failure is wrapped together with the requested path.
      throw new MarshalException(
          -121750, e,
          new String[] {
        String.valueOf(path)
      });
    }

    // Any other element name, or a DELIVERY selector not starting with @DATE, yields no generated
    // value.
    return null;
  }

  /**
   * List and count lookups are normalised by processPath in the same way as single lookups, so
   * GANTT ids and date suffixes resolve to the same XPath.
   */
  public List<String> getList(Object context, Path path)
    throws MarshalException {
    return super.getList(context, processPath(path));
  }

  public List<Object> getRawList(Object context, Path path)
    throws MarshalException {
    return super.getRawList(context, processPath(path));
  }

  public int count(Object context, Path path) throws MarshalException {
    return super.count(context, processPath(path));
  }

  /**
   * Get a configuration value from the GANTT configuration
   *
   * @param path Path to the item within the context the config is for
   * @return Configuration value
   * @throws MarshalException If an error occurs
   */
  private String getConfigValue(Path path) throws MarshalException {
    // The Gantt id and configuration are resolved first, so a path without an @ID predicate fails
    // before the size check.
    GanttConfiguration config = getConfig(path);

    // A second step must name the setting, as in "CONFIG[@ID=7]/height".
    if (path.size() < 2) {
      throw new MarshalException(
          -121750, new String[] {
        String.valueOf(path)
      });
    }

    // Matched exactly and case-sensitively against the names below.
    String selector = path.getStep(1).getSelector();

    try {
      if ("type".equals(selector)) {
        return config.getType();
      } else if ("height".equals(selector)) {
        return String.valueOf(config.getHeight());
      } else if ("heightOffset".equals(selector)) {
        return String.valueOf(config.getHeightOffset());
      } else if ("isOpenLinkInNewWindow".equals(selector)) {
        return String.valueOf(config.isOpenLinkInNewWindow());
      } else if ("deliveryHomePageId".equals(selector)) {
        return config.getDeliveryHomePageId();
      } else if ("deliveryPlanItemIdParamName".equals(selector)) {
        return config.getDeliveryPlanItemIdParamName();
      } else if ("deliveryDateParamName".equals(selector)) {
        return config.getDeliveryDateParamName();
      } else if ("subgoalHomePageId".equals(selector)) {
        return config.getSubgoalHomePageId();
      } else if ("subgoalIdParamName".equals(selector)) {
        return config.getSubgoalIdParamName();
      } else if ("planGroupHomePageId".equals(selector)) {
        return config.getPlanGroupHomePageId();
      } else if ("planGroupIdParamName".equals(selector)) {
        return config.getPlanGroupIdParamName();
      } else if ("planItemHomePageId".equals(selector)) {
        return config.getPlanItemHomePageId();
      } else if ("planItemIdParamName".equals(selector)) {
        return config.getPlanItemIdParamName();
      } else if ("milestoneHomePageId".equals(selector)) {
        return config.getMilestoneHomePageId();
      } else if ("milestoneIdParamName".equals(selector)) {
        return config.getMilestoneIdParamName();
      } else if ("integratedServicePlanHomePageId".equals(selector)) {
        return config.getIntegratedServicePlanHomePageId();
      } else if ("integratedServicePlanIdParamName".equals(selector)) {
        return config.getIntegratedServicePlanIdParamName();
      } else if ("servicePlanGroupHomePageId".equals(selector)) {
        return config.getServicePlanGroupHomePageId();
      } else if ("servicePlanGroupIdParamName".equals(selector)) {
        return config.getServicePlanGroupIdParamName();
      } else if ("goalHomePageId".equals(selector)) {
        return config.getGoalHomePageId();
      } else if ("goalIdParamName".equals(selector)) {
        return config.getGoalIdParamName();
      } else if ("activeInd".equals(selector)) {
        // The selector "activeInd" maps to the getter for the active indicator parameter name.
        return config.getActiveIndParamName();
      }
    } catch (JDEException e) {
      // A failure inside a configuration getter is wrapped together with the requested path.
      throw new MarshalException(
          -121750, e,
          new String[] {
        String.valueOf(path)
      });
    }

    // A setting name that matches none of the cases above is rejected.
    throw new MarshalException(
        -121750,
        new String[] {
      String.valueOf(path)
      });
  }

  /**
   * Inspect the path to see if any modifications are required in processing.
   *
   * @param path Original path
   * @return Either the original path or the processed one.
   */
  private Path processPath(Path path) {
    // The selector is taken from the original path; the GANTT rewrite below leaves the last step
    // unchanged whenever the path has more than one step.
    Step lastStep = path.getStep(path.size() - 1);
    String selector = lastStep.getSelector();
    Path processedPath = path;
    // Only the first predicate of the first step is examined here, whereas getGanttId scans all of
    // them.
    if (path.getStep(0).size() > 0) {
      Object predicate = path.getStep(0).getPredicate(0);
      if (predicate != null && predicate.toString().startsWith("@ID=")) {
        // The @ID predicate is dropped so the XPath is not filtered by it; getConfig still reads
        // the id from the unprocessed path.
        if ("GANTT".equals(path.getStep(0).getSelector())) {
          // drop the ID predicate from the GANTT step
          processedPath = new DefaultPath("GANTT")
              .extendPath(processedPath.pathFrom(1));
        }
      }
    }

    // For example, GANTT[@ID=7]/GOAL/@TOP_START_FORMATTED becomes GANTT/GOAL/@TOP_START.
    if (isFormattedDate(processedPath)) {
      return processedPath.pathTo(processedPath.size() - 1).extendPath(
          selector.substring(0,
              selector.length() - FORMATTED_POSTFIX.length()));
    } else if (isOffsetDate(processedPath)) {
      return processedPath.pathTo(processedPath.size() - 1).extendPath(
          selector.substring(0, selector.length()
              - OFFSET_POSTFIX.length()));
    }

    return processedPath;
  }

  /**
   * Get the configuration for the provided context path
   *
   * @param path Path to the item that the configuration is for
   * @return The configuration
   * @throws MarshalException If there are any errors reading the prop file,
   *           or determining the gantt ID
   */
  private GanttConfiguration getConfig(Path path) throws MarshalException {
    // No id means no configuration can be chosen, so this is an error rather than a null result.
    String ganttId = getGanttId(path);
    if (ganttId == null) {
      throw new MarshalException(
          -121750, new String[] {
        String.valueOf(path)
      });
    } else {
      // CONFIGS is static and shared by every instance, so a configuration loaded once is reused
      // for the same id.
      GanttConfiguration config = CONFIGS.get(ganttId);
      if (config == null) {
        try {
          // The resource name comes from this marshal's CONFIG property. Any failure, including
          // one from the GanttConfiguration constructor, becomes a MarshalException and nothing is
          // cached, so a later call tries the load again.
          InputStream in = getClass().getClassLoader()
              .getResourceAsStream(getProperty(CONFIG_PROPERTY));
          config = new GanttConfiguration(ganttId, in);
          CONFIGS.put(ganttId, config);
        } catch (Exception e) {
          throw new MarshalException(
              -121750, e,
              new String[] {
            String.valueOf(path)
            });
        }
      }

      return config;
    }
  }

  /**
   * Applies only to attribute selectors; charAt(0) requires a non-empty selector, and the same
   * holds for the two checks below.
   */
  private boolean isFormattedDate(Path path) {
    Step lastStep = path.getStep(path.size() - 1);
    String selector = lastStep.getSelector();
    return selector.charAt(0) == '@'
        && selector.endsWith(FORMATTED_POSTFIX);
  }

  private boolean isGeneratedDateIndicator(Path path) {
    Step lastStep = path.getStep(path.size() - 1);
    String selector = lastStep.getSelector();
    return selector.charAt(0) == '@'
        && selector.endsWith(GENERATED_DATE_POSTFIX);
  }

  private boolean isOffsetDate(Path path) {
    Step lastStep = path.getStep(path.size() - 1);
    String selector = lastStep.getSelector();
    return selector.charAt(0) == '@'
        && selector.endsWith(OFFSET_POSTFIX);
  }

  /**
   * Exact membership in DATE_ATTRIBS; _OFFSET selectors are absent from it and are detected by
   * isOffsetDate.
   */
  private boolean isDate(Path path) {
    return DATE_ATTRIBS
        .contains(path.getStep(path.size() - 1).getSelector());
  }

  /**
   * Get the gantt ID from the context path
   *
   * @param path Path of the field the configuration should be for
   * @return Gantt ID
   */
  private String getGanttId(Path path) {
    // Only the first step is searched, and the text after "@ID=" is returned as it stands; for
    // example, "@ID=12" gives "12". A step without such a predicate gives null.
    Step step = path.getStep(0);

    for (int i = 0; i < step.size(); i++) {
      String predicate = step.getPredicate(i).toString();
      if (predicate.startsWith("@ID=")) {
        return predicate.substring(4);
      }
    }

    return null;
  }

  protected Object convertData(Path path, Object context,
      Object nodeOrValue, boolean format) throws MarshalException {

    final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    // Code-table translation comes first, and only when formatting an attribute; a null result
    // lets the date checks run.
    if (format && nodeOrValue instanceof Attr) {
      String ctValue = getCodeTableValue(path, (Node) nodeOrValue);
      if (ctValue != null) {
        return ctValue;
      }
    }

    try {
      // Suffix checks come before isDate, because the _FORMATTED variants are also listed in
      // DATE_ATTRIBS.
      if (isFormattedDate(path)) {
        return getFormattedDate(nodeOrValue);
      } else if (isOffsetDate(path)) {
        return getOffsetDate(nodeOrValue, format);
      } else if (isDate(path)) {
        String dateValue = getAttrValue(nodeOrValue);
        // An empty stored date converts to null rather than raising a ParseException.
        if (dateValue == null || dateValue.length() == 0) {
          return null;
        }

        Date date = DATE_FORMAT.parse(dateValue);
        if (format) {
          return getUserDateFormat().format(date);
        } else {
          return date;
        }
      } else if (format
          && NAME_ATTR.equals(path.getStep(path.size() - 1).getSelector())) {

      }
    } catch (ParseException e) {
      // Parse failures carry the path and this class name.
      throw new MarshalException(
          -121751, e,
          new String[] {
        String.valueOf(path), getClass().getName()
          });
    }

    // Anything that is not a date, including formatted values with no code-table match, goes to
    // the parent conversion.
    return super.convertData(path, context, nodeOrValue, format);
  }

  /**
   * Get formatted date.
   *
   * @param nodeOrValue Node or value to format.
   * @return Formatted data.
   * @throws ParseException
   */
  private String getFormattedDate(Object nodeOrValue) throws ParseException {
    // Reparses the stored yyyy-MM-dd text and renders it in the user's long locale format; an
    // empty value gives null.
    final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    String val = getAttrValue(nodeOrValue);

    if (val == null || val.length() == 0) {
      return null;
    }

    return getUserDateFormat().format(DATE_FORMAT.parse(val));
  }

  /**
   * Get offset date
   *
   * @param nodeOrValue Node or value to format.
   * @param format Should the date be formatted.
   * @return Offset date
   * @throws ParseException
   */
  private Object getOffsetDate(Object nodeOrValue, boolean format)
    throws ParseException {
    final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    String val = getAttrValue(nodeOrValue);
    if (val == null || val.length() == 0) {
      return null;
    }

    // The parsed date is turned into the CalendarUtils.getJulianDay number.
    long offset = CalendarUtils
        .getJulianDay(DATE_FORMAT.parse(val));

    if (format) {
      return String.valueOf(offset);
    } else {
      // Raw callers get a Long, and formatted callers get its decimal text above.
      return new Long(offset);
    }

  }

  /**
   * Get the value of an attribute.
   *
   * @param attribute Attribute.
   * @return the value of the attribute.
   */
  private String getAttrValue(Object attribute) {
    String dateValue;
    // A DOM attribute gives its value; any other object, such as the yyyy-MM-dd string built in
    // getGeneratedDateValue, gives its toString.
    if (attribute instanceof Attr) {
      dateValue = ((Attr) attribute).getValue();
    } else {
      dateValue = attribute.toString();
    }
    return dateValue;
  }

  /**
   * Get the code table value form the given xml attribute
   *
   * @param path Path of the element the Node was selected from
   * @param node DOM Node
   * @return Code table value or null if one hasn't been found
   * @throws MarshalException If the value couldn't be retrieved.
   */
  private String getCodeTableValue(Path path, Node node)
    throws MarshalException {

    if (!(node instanceof Attr)) {
      return null;
    }
    // The owner element's name selects which configured code table applies.
    Node tag = ((Attr) node).getOwnerElement();

    String selector = path.getStep(path.size() - 1).getSelector();

    try {
      // NAME is translated only on SERVICEPLANGROUP, GOAL and SUBGOAL; any other owner ends with
      // null.
      if (NAME_ATTR.equals(selector)) {
        if ("SERVICEPLANGROUP".equals(tag.getNodeName())) {
          String domainName = DomainUtils.getCodeTableDomainName(
              getConfig(path).getServicePlanGroupCodetable());
          // The raw value is validated against the code-table domain, then formatted for display
          // in that domain.
          Object ctValue = DomainUtils.parseAndValidate(
              ((Attr) node).getValue(), domainName, false);

          return DomainUtils.format(ctValue, domainName);
        } else if ("GOAL".equals(tag.getNodeName())) {
          String domainName = DomainUtils.getCodeTableDomainName(
              getConfig(path).getGoalCodetable());
          Object ctValue = DomainUtils.parseAndValidate(
              ((Attr) node).getValue(), domainName, false);

          return DomainUtils.format(ctValue, domainName);
        } else if ("SUBGOAL".equals(tag.getNodeName())) {
          String domainName = DomainUtils.getCodeTableDomainName(
              getConfig(path).getSubgoalCodetable());
          return DomainUtils.format(DomainUtils.parseAndValidate(
              ((Attr) node).getValue(), domainName, false), domainName);
        }
      } else if (STATUS_ATTR.equals(selector)
          && ("STATEMENT".equals(getConfig(path).getType()) || "TRACKING"
              .equals(getConfig(path).getType()))) {

        String codeTable = null;

        if ("INTEGRATEDSERVICEPLAN".equals(tag.getNodeName())) {
          codeTable = getConfig(path)
              .getIntegratedServicePlanStatusCodetable();
        } else if ("SERVICEPLANGROUP".equals(tag.getNodeName())) {
          codeTable = getConfig(path).getServicePlanGroupStatusCodetable();
        } else if ("GOAL".equals(tag.getNodeName())) {
          codeTable = getConfig(path).getGoalStatusCodetable();
        } else if ("SUBGOAL".equals(tag.getNodeName())) {
          codeTable = getConfig(path).getSubgoalStatusCodetable();
        } else if ("PLAN_GROUP".equals(tag.getNodeName())) {
          codeTable = getConfig(path).getPlanGroupStatusCodetable();
        } else if ("PLAN_ITEM".equals(tag.getNodeName())) {
          codeTable = getConfig(path).getPlanItemStatusCodetable();
        }

        // Any other owner element, or a missing specific table, falls back to the goal status
        // table.
        if (codeTable == null) {
          codeTable = getConfig(path).getGoalStatusCodetable();
        }

        // With no table at all, the value cannot be translated and an error is raised.
        if (codeTable == null) {
          throw new MarshalException(
              -121751,
              new String[] {
            String.valueOf(path), getClass().getName()
              });
        }

        String domainName = DomainUtils
            .getCodeTableDomainName(codeTable);

        return DomainUtils.format(DomainUtils.parseAndValidate(
            ((Attr) node).getValue(), domainName, false), domainName);

      } else if ("PLAN_ITEM".equals(tag.getNodeName())
          && !"STATEMENT".equals(getConfig(path).getType())
          && UNIT_TYPE_ATTR.equals(selector)) {
        String domainName = DomainUtils.getCodeTableDomainName(getConfig(
            path).getServiceUnitTypeCodetable());
        return DomainUtils.format(DomainUtils.parseAndValidate(
            ((Attr) node).getValue(), domainName, false), domainName);
      }
    } catch (MarshalException e) {
      // An existing MarshalException is rethrown as is so it is not wrapped a second time.
      throw e;
    } catch (Exception e) {
      throw new MarshalException(
          -121751, e, new String[] {
        String.valueOf(path), getClass().getName()
        });
    }

    // No rule matched, so convertData goes on with its date and parent handling.
    return null;
  }

  /**
   * Generate a suitable date format for the current user
   *
   * @return DateFormat object
   */
  private SimpleDateFormat getUserDateFormat() {
    // Long date style for the marshal's locale; the cast relies on getDateInstance returning a
    // SimpleDateFormat.
    return (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.LONG,
        getLocale());
  }
}
