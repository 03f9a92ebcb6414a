package norvora.widget.render.CEF;

import norvora.omega3.config.appconfig.NorvoraConfig;
import norvora.omega3.request.RequestException;
import norvora.omega3.request.RequestUtils;
import norvora.omega3.taglib.TagLibUtil;
import norvora.omega3.user.UserPreferences;
import norvora.util.client.ClientException;
import norvora.util.client.domain.render.view.AbstractViewRenderer;
import norvora.util.client.domain.util.ClientDomains;
import norvora.util.client.domain.util.DomainUtils;
import norvora.util.client.model.Field;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.JDEException;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.DataAccessor;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.CalendarUtils;
import norvora.util.common.util.JavaScriptEscaper;
import norvora.util.dom.html2.HTMLUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.DOMException;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *
 * Gantt chart view renderer.
 *
 */
public class GanttChartViewRenderer extends

  AbstractViewRenderer {

  /** Session path for secure URL username info attribute used in CDEJ pages */
  protected final static Path SECURE_URL_USERNAME_INFO = ClientPaths.SCOPED_ATTRIBUTE_PATH.extendPath("session",
    "secureURLsUsernameInfo");

  /**
   * Starting value for the earliest-date search. Any real date is compared against it and replaces
   * it.
   */
  public static final String EARLIEST_DATE_INITIAL = "2300-01-01";

  /**
   * Starting value for the latest-date search. Any real date is compared against it and replaces
   * it.
   */
  public static final String LATEST_DATE_INITIAL = "1900-01-01";

  /**
   * Name of the properties bundle.
   */
  static final String GANTT_CHART_BUNDLE = "norvora.widget.render.CEF.i18n.GanttChart";

  /**
   * The four date attributes read from every base node to set the visible range.
   */
  static final String DATE_ATTRIBS[] = {
    "TOP_START",
    "TOP_END",
    "BOTTOM_START",
    "BOTTOM_END"
  };

  static final String GOAL = "GOAL";


  static final String SUBGOAL = "SUBGOAL";


  static final String PLAN_GROUP = "PLAN_GROUP";


  static final String PLAN_ITEM = "PLAN_ITEM";


  static final String MILESTONE = "MILESTONE";


  static final String DATE_DOMAIN = "SVR_DATE";


  /**
   * Only children with these element names become chart rows; any other child is skipped along
   * with its subtree.
   */
  static final Set<String> BASE_NODES = new HashSet<String>();
  static {
    BASE_NODES.add(GOAL);
    BASE_NODES.add(SUBGOAL);
    BASE_NODES.add(PLAN_ITEM);
    BASE_NODES.add(PLAN_GROUP);
    BASE_NODES.add(MILESTONE);
  }

  /**
   * Shared by all renders; only generateId advances it.
   */
  private static int idCounter = 1;

  /**
   * The longest run of days drawn by one image. At 17 px per day, one image is at most 16320 px
   * wide.
   */
  private final static int MAX_IMAGE_WIDTH = 960;


  /**
   * returns the current id counter
   *
   * @return id counter
   */
  protected static int getIdCounter() {

    return idCounter;

  }


  /**
   * Sets the current id counter
   *
   * @param id
   */
  protected static void setIdCounter(int id) {

    idCounter = id;
  }

  /**
   * Inner class for Gantt chart container.
   */

  @SuppressWarnings("boxing")
  public class GanttChartContainer {

    private String dataWidth;

    private DocumentFragment doc;

    private Element leftHeader;

    private Element rightHeader;

    private Element leftData;

    private Element rightData;

    private RendererContext context;

    private Path basePath;

    // just to map IDs to generated IDs
    private Map<String, String> nodeIdMap = new HashMap<String, String>();

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private Date earliest;

    private Date latest;

    private String viewType;

    private String viewStatus;

    private String id;

    private String staticContentServerUrl;

    private String imageDir;

    private Integer endDateYear;

    private Integer endDateMonth;

    private Long endDateOffset;

    private Integer startDateYear;

    private Integer startDateMonth;

    private Long startDateOffset;

    private Long currentDateOffset;

    private String urlParams;


    /**
     * Renders the gantt chart.
     *
     * @param field
     * @param fragment
     * @param context
     * @param contract
     * @throws ClientException
     * @throws DataAccessException
     * @throws PlugInException
     */
    public void render(final Field field, final DocumentFragment fragment,
      final RendererContext context, final RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

      final DataAccessor da = context.getDataAccessor();

      final Path sp = field.getBinding().getSourcePath();

      this.basePath = sp;
      this.context = context;
      this.doc = fragment;

      final String data = context.getDataAccessor().get(
        field.getBinding().getSourcePath());

      // With no bound data, nothing is appended and no scripts are included.
      if ((data == null) || data.equals("")) {
        return;
      }

      try {

        // The sentinels are inverted: earliest starts far in the future and latest far in the
        // past. The first real date that processDates finds therefore replaces each one.
        // getEarliestDate and getLatestDate return null while a sentinel is still in place.
        this.earliest = this.dateFormat.parse(EARLIEST_DATE_INITIAL);
        this.latest = this.dateFormat.parse(LATEST_DATE_INITIAL);

        this.viewStatus = da.get(sp.extendPath("GANTT/@VIEW"));

        this.id = (String) field.getParameters().get("CONFIG");

        this.viewType = getConfigValue("type");

        final Path spWithConfig = sp.extendPath("GANTT[@ID=" + this.id + "]");

        // The STATEMENT view loads images from the configured static content server; other views
        // use the relative "..".
        if (this.viewType.equals("STATEMENT")) {
          this.staticContentServerUrl = NorvoraConfig.getInstance()
            .getStaticContentServer().getUrl();
        } else {
          this.staticContentServerUrl = "..";
        }

        this.imageDir = this.staticContentServerUrl
          + "/themes/classic/images/gantt/";

        if (isAppInHighContrastMode(context)) {
          this.imageDir += "highcontrast/";
        }

        // Create a data island fragment

        this.urlParams = getUrlParameters(context);

        final DocumentFragment dataIslandFragment = fragment.getOwnerDocument()
          .createDocumentFragment();

        // Must come before the row, bar and statement builders. It fills nodeIdMap with the
        // generated IDs they look up, and it widens earliest and latest through processDates,
        // which initializeDates then reads.
        createDataIsland(createElementId(dataIslandFragment, "div",
          "xmlDataIsland"), spWithConfig);

        initializeDates();

        // Needs the offsets from initializeDates for the initial scroll position.
        createInitialJS(sp, this.viewStatus);

        // Appended ahead of the chart frame, so the data island comes before the "gantt" div in
        // the output.
        fragment.appendChild(dataIslandFragment);

        // Assigns the header and data containers that the following calls fill; until then they
        // are null.
        initFrame(fragment);

        createRightHeader(this.viewType);

        this.leftData.appendChild(createRowHeaders(spWithConfig,
          spWithConfig.size()));

        // STATEMENT shows status, estimated cost and actual cost columns instead of bars, in the
        // same order as createStatementHeaders.
        if ("STATEMENT".equals(this.viewType)) {
          this.rightData.appendChild(createStatement(spWithConfig));
        } else {
          this.rightData.appendChild(createGantt(spWithConfig));
        }

        context.includeScriptURIs("text/javascript",
          new String[] {
            "../CDEJ/jscript/ganttHtml.js"
          });

        context.includeScriptURIs("text/javascript",
          new String[] {
            "../CDEJ/jscript/CEFUtils.js"
          });

        context.includeScripts("text/javascript",
          new String[] {
            "dojo.addOnLoad(function(){initGantt(true)});"
          });

      } catch (final JDEException e) {
        throw new ClientException(
          -132000, getClass().getName(),
          e);
      } catch (final ParseException e) {
        throw new ClientException(
          -132000, getClass().getName(),
          e);
      }
    }


    private DocumentFragment createStatement(final Path path)
      throws DataAccessException {

      final DocumentFragment fragment = this.doc.getOwnerDocument()
        .createDocumentFragment();

      final DataAccessor da = this.context.getDataAccessor();

      final int count = da.count(path.extendPath("*[]"));

      for (int i = 1; i <= count; i++) {

        final Path childPath = path.extendPath("*[" + i + "]");

        final String name = da.get(childPath.extendPath("name()"));
        if (!BASE_NODES.contains(name)) {
          continue;
        }
        final String id = da.get(childPath.extendPath("@ID"));
        final String generatedID = this.nodeIdMap.get(id);

        String goalClass;

        if (GOAL.equals(name)) {
          goalClass = "goal";
        } else if (SUBGOAL.equals(name)) {
          goalClass = "subgoal";
        } else {
          goalClass = "";
        }

        final Element stmtDiv = createElement(fragment, "div",
          generatedID + "b", "statement-row", null);

        // The three cells follow the header order: status, estimated cost, actual cost. The costs
        // are prefixed with the localized currency symbol.
        stmtDiv.appendChild(createStatementRow(childPath, "statement-item-status "
          + goalClass,
          "statement-text", da.get(childPath.extendPath("@STATUS"))));

        stmtDiv.appendChild(createStatementRow(childPath, "statement-item "
          + goalClass,
          "statement-text",
          getGanttProperty("currency.symbol")
            + da.get(childPath.extendPath("@ESTIMATED_COST"))));

        stmtDiv.appendChild(createStatementRow(childPath, "statement-item "
          + goalClass,
          "statement-text",
          getGanttProperty("currency.symbol")
            + da.get(childPath.extendPath("@ACTUAL_COST"))));

        fragment.appendChild(createStatement(childPath));
      }

      return fragment;
    }


    private Element createStatementRow(final Path path,
      final String statusDivClass, final String statusSpanClass,
      final String statusText) throws DataAccessException {

      Element spacerImg = createElement(null, "img");
      spacerImg.setAttribute("alt", "");
      spacerImg.setAttribute("src", this.imageDir + "spacer_18px.gif");

      Element statusDiv = createElementClass(null, "div", statusDivClass);
      Element statusSpan = createElementClass(statusDiv, "span",
        statusSpanClass);
      statusSpan.setAttribute("title", statusText);

      HTMLUtils.appendText(statusSpan, statusText);
      statusDiv.appendChild(spacerImg);

      return statusDiv;
    }


    private DocumentFragment createGantt(final Path path) throws DOMException,
      JDEException {

      final DocumentFragment fragment = this.doc.getOwnerDocument()
        .createDocumentFragment();

      final DataAccessor da = this.context.getDataAccessor();

      final int count = da.count(path.extendPath("*[]"));

      for (int i = 1; i <= count; i++) {
        final Path childPath = path.extendPath("*[" + i + "]");
        final String name = da.get(childPath.extendPath("name()"));

        if (BASE_NODES.contains(name)) {
          final String id = da.get(childPath.extendPath("@ID"));
          final String generatedID = this.nodeIdMap.get(id);

          if (generatedID == null) {
            System.out.println("No generatedId for " + id);
          }

          String goalClass;

          if (GOAL.equals(name)) {
            goalClass = "goal";
          } else if (SUBGOAL.equals(name)) {
            goalClass = "subgoal";
          } else {
            goalClass = "";
          }

          final String currentDateStyle = this.getCurrentDateStyle(name);

          // The "b" and "c" suffixes on the generated ID name the expected and actual rows of the
          // same node. createRowHeaders uses "a" for that node's header.
          final Element div1 = createElement(fragment, "div",
            generatedID + "b", "bar-top " + goalClass, currentDateStyle);

          // Null when the attribute is missing or empty, which means the row has no expected bar.
          final String topStartOffset = getAttribute(childPath,
            "TOP_START_OFFSET");

          // Does this bar exist?
          if (topStartOffset != null) {
            // Yes.
            final String topStartFormatted = getAttribute(childPath,
              "TOP_START_FORMATTED");
            final String topEndOffset = getAttribute(childPath,
              "TOP_END_OFFSET");
            final String topEndFormatted = getAttribute(childPath,
              "TOP_END_FORMATTED");

            // Holds either the string 'true' or null.
            final String topEndGen = getAttribute(childPath, "TOP_END_GEN");

            // Create blank from nothing to start offset of the first bar
            // within the row
            div1.appendChild(createBlank(this.startDateOffset,
              Integer.valueOf(topStartOffset)));

            // The bar covers both of its end days (to − from + 1). The blank before it, the bar
            // and the blank after it therefore add up to endDateOffset − startDateOffset + 1 days,
            // the same width as the header. A missing bar is drawn as one blank of that same
            // length.
            div1.appendChild(createBar(childPath, Long.valueOf(topStartOffset),
              Long.valueOf(topEndOffset), topStartFormatted, topEndFormatted,
              "expected", "true".equals(topEndGen)));

            // Create a blank row from end date offset of first bar to
            // end offset of the longest bar
            div1.appendChild(createBlank(Long.valueOf(topEndOffset),
              this.endDateOffset));

          } else {
            // No.
            div1.appendChild(createBlank(this.startDateOffset,
              this.endDateOffset + 1));
          }

          final Element div2 = createElement(fragment, "div",
            generatedID + "c", "bar-bottom " + goalClass, currentDateStyle);

          // A value of -1 means the attribute is missing or empty, which the check below treats as
          // no actual bar.
          final long bottomStartOffset = getNumericAttribute(childPath,
            "BOTTOM_START_OFFSET");

          // Does this bar exist?
          if (bottomStartOffset > -1) {

            final String bottomStartFormatted = getAttribute(childPath,
              "BOTTOM_START_FORMATTED");
            final long bottomEndOffset = getNumericAttribute(childPath,
              "BOTTOM_END_OFFSET");
            final String bottomEndFormatted = getAttribute(childPath,
              "BOTTOM_END_FORMATTED");

            // If this attribute exists it holds the string 'true'. Otherwise it
            // is null.
            final String bottomEndGen = getAttribute(childPath,
              "BOTTOM_END_GEN");

            // Create blank from nothing to start offset of the first bar
            // within the row
            div2.appendChild(createBlank(this.startDateOffset,
              bottomStartOffset));

            div2.appendChild(createBar(childPath, bottomStartOffset,
              bottomEndOffset, bottomStartFormatted, bottomEndFormatted,
              "actual", "true".equals(bottomEndGen)));

            // Create a blank row from end date offset of first bar to
            // end offset of the longest bar
            div2.appendChild(createBlank(bottomEndOffset, this.endDateOffset));

          } else {
            // No
            div2.appendChild(createBlank(this.startDateOffset,
              this.endDateOffset + 1));
          }

          final String authUnits = getAttribute(childPath, "AUTHORIZED_UNITS");

          // Delivery icons and the received/authorized summary are added only to plan item rows
          // with a positive authorized unit count. They go in the actual (bottom) row only.
          if (PLAN_ITEM.equals(name) && (authUnits != null)
            && (Long.valueOf(authUnits) > 0)) {
            div2.appendChild(createDelivery(childPath));
            div2.appendChild(createDeliverySummary(childPath));
          }

          // Child rows follow their parent depth first, in document order. Nodes not in BASE_NODES
          // are skipped together with their subtrees.
          fragment.appendChild(createGantt(childPath));
        }
      }

      return fragment;
    }


    private DocumentFragment createDeliverySummary(final Path path)
      throws DataAccessException {

      final DocumentFragment fragment = this.doc.getOwnerDocument()
        .createDocumentFragment();

      final DataAccessor da = this.context.getDataAccessor();

      final Path deliveryPath = path.extendPath("DELIVERY[]");
      final int count = da.count(deliveryPath);

      long lastDelivery = Long.MIN_VALUE;

      final long bottomEndOffset = getNumericAttribute(path,
        "BOTTOM_END_OFFSET");
      final String receivedUnits = getAttribute(path, "RECEIVED_UNITS");
      final String authUnits = getAttribute(path, "AUTHORIZED_UNITS");
      final String unitType = getAttribute(path, "UNIT_TYPE");

      for (int i = 1; i <= count; i++) {
        final long dateOffset = getNumericAttribute(
          deliveryPath.applyIndex(0, i, true), "DATE_OFFSET");

        lastDelivery = Math.max(lastDelivery, dateOffset);

      }

      // The summary goes one day to the right of whichever is later, the last delivery or the end
      // of the actual bar. With no deliveries, lastDelivery stays Long.MIN_VALUE and the bar end
      // decides. The left position is 17 × (days from start + 1) + 6 px, so 10 days after the
      // start gives 193 px.
      final long summaryPosition = Math.max(lastDelivery, bottomEndOffset);

      final Element div = createElement(
        fragment,
        "div",
        null,
        "delivery-summary",
        "left:"
          + (17 * (summaryPosition - this.startDateOffset + 1) + 6)
          + "px");

      HTMLUtils.appendText(div, receivedUnits + "/" + authUnits + " "
        + unitType);

      return fragment;
    }


    private DocumentFragment createDelivery(final Path path)
      throws JDEException {

      final DocumentFragment fragment = this.doc.getOwnerDocument()
        .createDocumentFragment();

      final DataAccessor da = this.context.getDataAccessor();

      final Path deliveryPath = path.extendPath("DELIVERY[]");
      final int count = da.count(deliveryPath);

      for (int i = 1; i <= count; i++) {
        final Path childPath = deliveryPath.applyIndex(0, i, true);
        final long dateOffset = getNumericAttribute(childPath, "DATE_OFFSET");
        final Object dateObj = getRawAttribute(childPath, "DATE");
        norvora.util.type.Date deliveryDate = norvora.util.type.Date.kZeroDate;

        if (dateObj != null) {
          deliveryDate = norvora.util.type.Date.getFromJavaUtilDate((Date) dateObj);
        }
        // A missing delivery date leaves the date parameter empty in the link.
        final String dateStr = dateObj == null ? ""
          : DomainUtils.format(deliveryDate, ClientDomains.getClientDomain(
            DATE_DOMAIN));
        final String units = getAttribute(childPath, "UNITS");
        final String unitType = getAttribute(path, "UNIT_TYPE");
        final String dateFormatted = getAttribute(childPath, "DATE_FORMATTED");

        // Each delivery icon is placed 17 px per day from the start plus a 6 px inset, so 10 days
        // after the start gives left:176px.
        final Element div = createElement(
          fragment,
          "div",
          null,
          "delivery",
          "left:" + String.valueOf(
            17 * (dateOffset - this.startDateOffset) + 6) + "px");
        final Element anchor = createElement(div, "a");
        String hrefValue = getConfigValue("deliveryHomePageId") + "Page.do?"
          + getConfigValue("deliveryPlanItemIdParamName") + "="
          + getAttribute(path, "ID") + "&"
          + getConfigValue("deliveryDateParamName") + "=" + dateStr;
        // Adds or replaces the URL hash token, using the secure-URL username info from the
        // session.
        hrefValue = RequestUtils.replaceOrAddURLHashToken(hrefValue, (String) this.context.getDataAccessor().getRaw(
          GanttChartViewRenderer.SECURE_URL_USERNAME_INFO));
        setAttr(
          anchor,
          "target",
          "true".equals(getConfigValue("isOpenLinkInNewWindow")) ? "_blank"
            : "_self",
          "href", hrefValue);

        final Element img = createElementClass(anchor, "img", "actual");
        setAttr(
          img,
          "src",
          this.imageDir + "delivery.gif",
          "alt",
          units + " " + unitType + " "
            + getGanttProperty("tooltip.delivery.on") + " " + dateFormatted);

      }

      return fragment;
    }


    private String getConfigValue(final String key)
      throws DataAccessException {

      return JavaScriptEscaper.escapeText(this.context.getDataAccessor().get(
        this.basePath.extendPath("CONFIG[@ID=" + this.id + "]", key)), true);
    }


    private DocumentFragment createBar(final Path path, final long from,
      final long to, final String fromFormatted, final String toFormatted,
      final String barType, final boolean impliedEnd)
      throws DataAccessException {

      final DocumentFragment fragment = this.doc.getOwnerDocument()
        .createDocumentFragment();

      final DataAccessor da = this.context.getDataAccessor();

      // A reversed range renders nothing.
      if (to < from) {
        return fragment;
      }
      // The tooltip holds the node name and the date span, then either the in-progress text or the
      // end date and the inclusive day count (offsets 10 to 12 give 3). Units and frequency are
      // added when present.
      String altTitle = da.get(path.extendPath("@NAME")) + "; "
        + fromFormatted + " - ";

      if (("BASELINE".equals(this.viewType)) && impliedEnd) {
        altTitle += getGanttProperty("tooltip.in.progress");
      } else {
        altTitle += toFormatted + "; " + (to - from + 1) + " "
          + getGanttProperty("tooltip.duration.quantifier");
      }

      final String authUnits = getAttribute(path, "AUTHORIZED_UNITS");

      if (authUnits != null) {
        altTitle += "; " + authUnits + " " + getAttribute(path, "UNIT_TYPE");
      }

      final String frequency = getAttribute(path, "FREQUENCY");

      if (frequency != null) {
        altTitle += "; "
          + TagLibUtil.translateFrequencyPattern(frequency, getLocale());
      }

      // An in-progress baseline bar and a milestone are each a single 17 px image, one day wide.
      // Other bars are an end cap, a body sized by createSubBar, and another end cap.
      if (("BASELINE".equals(this.viewType)) && impliedEnd) {
        final Element img = createElementClass(fragment, "img", barType);
        setAttr(img, "alt", altTitle, "height", "12", "width", "17", "src",
          this.imageDir + barType + "_rectangle.gif", "title", altTitle);
      } else if (MILESTONE.equals(da.get(path.extendPath("name()")))) {
        final Element img = createElementClass(fragment, "img", barType);
        setAttr(img, "alt", altTitle, "height", "12", "width", "17", "src",
          this.imageDir + barType + "_diamond.gif", "title", altTitle);

      } else {

        final Element img = createElementClass(fragment, "img", barType);
        setAttr(img, "alt", "", "height", "12", "width", "1", "src",
          this.imageDir + barType + "_end.gif");
        fragment.appendChild(createSubBar(altTitle, to - from + 1, barType));
        final Element img2 = createElementClass(fragment, "img", barType);
        setAttr(img2, "alt", "", "height", "12", "width", "1", "src",
          this.imageDir + barType + "_end.gif");
      }

      return fragment;
    }


    private DocumentFragment createSubBar(final String altTitle,
      final long days, final String barType) {

      final DocumentFragment fragment = this.doc.getOwnerDocument()
        .createDocumentFragment();

      final Element img = createElementClass(fragment, "img", barType);
      setAttr(img, "alt", altTitle, "title", altTitle, "height", "12", "src",
        this.imageDir + barType + ".gif");

      // Splits bars longer than 960 days into pieces of 960 × 17 = 16320 px each, so no single
      // image is wider than that.
      if (days > MAX_IMAGE_WIDTH) {
        setAttr(img, "width", String.valueOf(MAX_IMAGE_WIDTH * 17));
        fragment.appendChild(createSubBar(altTitle, days - MAX_IMAGE_WIDTH,
          barType));
      } else {

        // Two pixels less to leave room for the 1 px end caps on each side, so the whole bar
        // covers days × 17 px. For example, 1000 days gives 16320 + 678 + 2 = 17000.
        setAttr(img, "width", String.valueOf((days * 17) - 2));
      }
      return fragment;
    }


    /**
     * Turns both an empty value and a DataAccessException into null, so callers only need to test
     * for null.
     */
    private String getAttribute(final Path parent, final String attribute) {

      try {
        final String value = this.context.getDataAccessor().get(
          parent.extendPath("@" + attribute));

        return ((value != null) && (value.length() == 0)) ? null : value;
      } catch (final DataAccessException e) {
        return null;
      }
    }


    /**
     * Returns -1 for a missing or empty attribute. A non-numeric value throws
     * NumberFormatException.
     */
    private long getNumericAttribute(final Path parent, final String attribute) {
      // Get the attribute and convert it to a Long.
      final String value = getAttribute(parent, attribute);
      if ((value == null) || (value.length() == 0)) {
        return -1;
      } else {
        return Long.valueOf(value);
      }
    }


    /**
     * Emits nothing unless to is after from, so an equal or reversed range produces no image.
     */
    private DocumentFragment createBlank(final long from, final long to) {

      final DocumentFragment fragment = this.doc.getOwnerDocument()
        .createDocumentFragment();

      if ((to - from) > 0) {
        fragment.appendChild(createSubBlank(to - from));
      }
      return fragment;
    }


    private DocumentFragment createSubBlank(final long days) {

      final DocumentFragment fragment = this.doc.getOwnerDocument()
        .createDocumentFragment();

      // Uses the same 960-day split as createSubBar. Blanks have no end caps, so their width is
      // exactly days × 17.
      if (days > MAX_IMAGE_WIDTH) {
        final Element img = createElement(fragment, "img");
        setAttr(img, "alt", "", "width", String.valueOf(MAX_IMAGE_WIDTH * 17),
          "height", "12", "src", this.imageDir + "blank.gif");
        fragment.appendChild(createSubBlank(days - MAX_IMAGE_WIDTH));
      } else {
        final Element img = createElement(fragment, "img");
        setAttr(img, "alt", "", "width", String.valueOf(days * 17), "height",
          "12", "src", this.imageDir + "blank.gif");
      }
      return fragment;
    }


    private void setAttr(final Element element, final String attr1,
      final String value1) {
      element.setAttribute(attr1, value1);
    }


    private void setAttr(final Element element, final String attr1,
      final String value1, final String attr2, final String value2) {
      setAttr(element, attr1, value1);
      setAttr(element, attr2, value2);
    }


    private void setAttr(final Element element, final String attr1,
      final String value1, final String attr2, final String value2,
      final String attr3, final String value3, final String attr4,
      final String value4) {
      setAttr(element, attr1, value1, attr2, value2);
      setAttr(element, attr3, value3, attr4, value4);
    }


    private void setAttr(final Element element, final String attr1,
      final String value1, final String attr2, final String value2,
      final String attr3, final String value3, final String attr4,
      final String value4, final String attr5, final String value5) {
      setAttr(element, attr1, value1, attr2, value2, attr3, value3, attr4,
        value4);
      setAttr(element, attr5, value5);
    }


    /**
     * Each row gets the shared chart width. When currentDateOffset is non-zero it also gets a
     * background colour chosen by node type and the current_bar image placed at 17 × (today −
     * start) + 1 px. For example, today being 40 days after the start gives 681px.
     */
    private String getCurrentDateStyle(final String nodeType) {

      final StringBuffer buf = new StringBuffer(this.dataWidth + ";");

      if (this.currentDateOffset != 0) {
        buf.append("background: ");
        if (GOAL.equals(nodeType)) {
          buf.append("#e2e2e1");
        } else if (SUBGOAL.equals(nodeType)) {
          buf.append("#f8f7f6");
        } else {
          buf.append("#fff");
        }
        buf.append(" url(");
        buf.append(this.imageDir);
        buf.append("current_bar.gif) ");
        final long size = (17 * (this.currentDateOffset - this.startDateOffset))
          + 1;

        buf.append(size + "px 0 no-repeat");
      }

      return buf.toString();
    }


    private Element createElement(final Object parent, final String type) {
      return createElement(parent, type, null, null, null);
    }


    private Element createElementId(final Object parent, final String type,
      final String id) {
      return createElement(parent, type, id, null, null);
    }


    private Element createElementClass(final Object parent, final String type,
      final String className) {
      return createElement(parent, type, null, className, null);
    }


    /**
     * parent may be an Element, a DocumentFragment or null. With null, the element is returned
     * without being attached.
     */
    private Element createElement(final Object parent, final String type,
      final String id, final String className, final String style) {
      final Element elem = this.doc.getOwnerDocument().createElement(type);
      if (id != null) {
        elem.setAttribute("id", id);
      }
      if (className != null) {
        elem.setAttribute("class", className);
      }
      if (style != null) {
        elem.setAttribute("style", style);
      }
      if (parent != null) {
        if (parent instanceof Element) {
          ((Element) parent).appendChild(elem);
        } else if (parent instanceof DocumentFragment) {
          ((DocumentFragment) parent).appendChild(elem);
        }
      }

      return elem;
    }


    /**
     * Lays out the header and data areas, each split into left and right parts, plus the slider.
     */
    private void initFrame(final DocumentFragment fragment)
      throws DataAccessException {

      final Element base = createElementId(this.doc, "div", "gantt");

      final Element header = createElementId(base, "div", "gantt-header");

      this.leftHeader = createElementId(header, "div", "left-header");

      outputButtons(this.leftHeader);

      this.rightHeader = createElementId(header, "div", "right-header");

      final Element ganttData = createElementId(base, "div", "gantt-data");

      this.leftData = createElementId(ganttData, "div", "left-data");

      this.rightData = createElementId(ganttData, "div", "right-data");

      final Element slider = createElementId(base, "div", "slider-div");

      final Element sliderImg = createElementId(slider, "img", "slider-image");
      sliderImg.setAttribute("src", this.imageDir + "slider.gif");
      sliderImg.setAttribute("alt", "");
    }


    /**
     * Sets the visible range from the dates that createDataIsland collected, so it must run after
     * it. The range starts on the first day of the earliest date's month. It ends on the last day
     * of the month after the latest date's month. If no dates were collected, the current date is
     * used for that end.
     */
    private void initializeDates() {

      Calendar dateAdjust = new GregorianCalendar();
      Date date = getLatestDate();

      if (date != null) {
        dateAdjust.setTime(date);
      }
      // For example, a latest date of 15 March plus one month gives 15 April, so April is the last
      // header month. Setting day 1 and adding one month then gives 1 May, and subtracting one
      // Julian day below gives 30 April.
      dateAdjust.add(Calendar.MONTH, 1);
      this.endDateYear = dateAdjust.get(Calendar.YEAR);
      this.endDateMonth = dateAdjust.get(Calendar.MONTH);

      dateAdjust.set(Calendar.DAY_OF_MONTH, 1);
      dateAdjust.add(Calendar.MONTH, 1);
      dateAdjust.add(Calendar.DAY_OF_MONTH, -dateAdjust
        .get(Calendar.DAY_OF_MONTH) + 1);

      long julianDay = CalendarUtils.getJulianDay(dateAdjust.getTime());
      this.endDateOffset = julianDay - 1;

      dateAdjust = new GregorianCalendar();
      date = getEarliestDate();

      if (date != null) {
        dateAdjust.setTime(date);
      }
      // Moves back to day 1 of the month, so 17 March becomes 1 March.
      dateAdjust.add(Calendar.DAY_OF_MONTH, -dateAdjust
        .get(Calendar.DAY_OF_MONTH) + 1);

      this.startDateYear = dateAdjust.get(Calendar.YEAR);
      this.startDateMonth = dateAdjust.get(Calendar.MONTH);

      julianDay = CalendarUtils.getJulianDay(dateAdjust.getTime());
      this.startDateOffset = julianDay;

      julianDay = CalendarUtils.getJulianDay(new Date());
      this.currentDateOffset = julianDay;

      // Width of the chart area at 17 px per day, counting both the first and the last day, plus 1
      // px. For example, a start of 1 March and an end of 30 April give 61 days and "width:
      // 1038px". The blanks and bars of every row add up to the same day count.
      this.dataWidth = "width: "
        + ((17 * (this.endDateOffset - this.startDateOffset + 1)) + 1)
        + "px";
    }


    private void createDataIsland(final Element parent, final Path path)
      throws DataAccessException {

      final DataAccessor da = this.context.getDataAccessor();

      final Path listPath = path.extendPath("*[]");

      final int count = da.count(listPath);
      final Path namePath = listPath.extendPath("name()");
      boolean baseNode = true;
      for (int i = 0; i < count; i++) {
        baseNode = true;

        if (!BASE_NODES.contains(da.get(namePath.applyIndex(0, i + 1, true)))) {
          // put in a marker so that on the client side we know not
          // to allow collapsing of this node
          HTMLUtils.appendComment(parent, "don't collapse");
          baseNode = false;
        } else {

          final Path childPath = listPath.applyIndex(0, i + 1, true);
          final String id = generateId();
          final Element node = this.doc.getOwnerDocument().createElement(
            "div");
          node.setAttribute("id", id);
          node.setAttribute("open", "true");

          final String nodeId = da.get(childPath.extendPath("@ID"));

          this.nodeIdMap.put(nodeId, id);

          parent.appendChild(node);

          processDates(childPath);
          createDataIsland(node, childPath);
        }
      }
      // put in a marker so that on the client side we know not
      // to allow collapsing of this node
      if ((count == 0) && baseNode) {
        // baseNode is always true when count is 0, so this marks every node that has no children.
        HTMLUtils.appendComment(parent, "don't collapse");
      }
    }


    /**
     * Only the four DATE_ATTRIBS are checked. Their raw values must be java.util.Date, and missing
     * ones are skipped.
     */
    private void processDates(final Path path) throws DataAccessException {

      for (int i = 0; i < DATE_ATTRIBS.length; i++) {
        final Date date = (Date) this.context.getDataAccessor().getRaw(
          path.extendPath("@" + DATE_ATTRIBS[i]));

        if (date != null) {
          if (date.compareTo(this.earliest) < 0) {
            this.earliest = date;
          }

          if (date.compareTo(this.latest) > 0) {
            this.latest = date;
          }

        }
      }
    }


    private void outputButtons(final Node parentNode)
      throws DataAccessException {

      // The expected and actual buttons are left out of the STATEMENT view; the show-all button is
      // always added.
      if (!("STATEMENT".equals(getConfigValue("type")))) {
        final Element top = this.doc.getOwnerDocument().createElement("div");
        top.setAttribute("id", "button-row-top");
        parentNode.appendChild(top);

        createButton(top, "expected", "showExpected();",
          getGanttProperty("button.expected"));
        createButton(top, "actual", "showActual();",
          getGanttProperty("button.actual"));
      }

      final Element bottom = this.doc.getOwnerDocument().createElement("div");
      bottom.setAttribute("id", "button-row-bottom");

      parentNode.appendChild(bottom);

      createButton(bottom, "all", "showAll(Gantt.tree);",
        getGanttProperty("button.show.all"));

    }


    private String getCdejProperty(final String name)
      throws DataAccessException {

      return this.context.getDataAccessor().get(
        ClientPaths.CDEJ_RESOURCES_PATH.extendPath(name));
    }


    private String getGanttProperty(final String name)
      throws DataAccessException {

      return this.context.getDataAccessor().get(
        ClientPaths.GENERAL_RESOURCES_PATH.extendPath(GANTT_CHART_BUNDLE, name));
    }


    private void createButton(final Element parentNode,
      final String className, final String click, final String text) {

      final Element root = this.doc.getOwnerDocument().createElement("div");
      root.setAttribute("class", className);
      parentNode.appendChild(root);

      final Element anchor = this.doc.getOwnerDocument().createElement("a");
      root.appendChild(anchor);

      anchor.setAttribute("onclick", click);
      anchor.setAttribute("href", "#");

      final Element span = this.doc.getOwnerDocument().createElement("span");
      anchor.appendChild(span);

      HTMLUtils.appendText(span, text);
    }


    private void createRightHeader(final String viewType)
      throws DOMException, DataAccessException {

      if ("STATEMENT".equals(viewType)) {
        this.rightHeader.appendChild(createStatementHeaders());
      } else {
        this.rightHeader.appendChild(createMonthNames());
        this.rightHeader.appendChild(createDateNumbers());
      }
    }


    private Element createStatementHeaders() throws DataAccessException {

      final Element base = createElementClass(null, "div", "statement-headers");

      createStatementHeader(base, "header-status", "header-text",
        "column.status");

      createStatementHeader(base, "header", "header-text", "column.estimated");

      createStatementHeader(base, "header", "header-text", "column.actual");

      return base;
    }


    private void createStatementHeader(final Element parent,
      final String outerClass, final String innerClass,
      final String textProperty) throws DataAccessException {

      final Element header = createElementClass(parent, "div", outerClass);
      final Element headerText = createElementClass(header, "span", innerClass);

      HTMLUtils.appendText(headerText, getGanttProperty(textProperty));

      final Element imgSpacer1 = createElement(header, "img");
      imgSpacer1.setAttribute("src", this.imageDir + "spacer_18px.gif");
      imgSpacer1.setAttribute("alt", "");
    }


    private DocumentFragment createRowHeaders(final Path path,
      final int initialPathSize) throws JDEException {

      final DocumentFragment fragment = this.doc.getOwnerDocument()
        .createDocumentFragment();

      final DataAccessor da = this.context.getDataAccessor();
      final int count = da.count(path.extendPath("*[]"));

      // Top-level children of the configured GANTT node have depth 1.
      final int depth = path.size() - initialPathSize + 1;

      final String parentName = da.get(path.extendPath("name()"));

      for (int i = 1; i <= count; i++) {
        final Path childPath = path.extendPath("*[" + i + "]");
        final String name = da.get(childPath.extendPath("name()"));
        if (BASE_NODES.contains(name)) {
          final String id = da.get(childPath.extendPath("@ID"));
          final String generatedId = this.nodeIdMap.get(id);

          String className = "row-header ";

          if (GOAL.equals(name)) {
            className += "goal";
          } else if (SUBGOAL.equals(name)) {
            className += "subgoal";
          }

          final Element outerDiv = createElement(fragment, "div",
            generatedId + "a", className, null);

          // Indents 8 px per level below the top; plan items and milestones get 14 px more. For
          // example, a plan item at depth 3 gets 2 × 8 + 14 = 30 px.
          int imageWidth = (depth - 1) * 8;

          if (PLAN_ITEM.equals(name) || MILESTONE.equals(name)) {
            imageWidth += 14;
          }

          final Element image = createElement(outerDiv, "img");
          image.setAttribute("src", this.imageDir + "indent.gif");
          image.setAttribute("alt", "");
          image.setAttribute("height", "24");
          image.setAttribute("width", imageWidth + "px");

          // Goals, subgoals and plan groups always get a collapse toggle; milestones get one only
          // when their parent is not a SUBGOAL.
          if ((name.equals(GOAL))
            || (name.equals(SUBGOAL))
            || (name.equals(PLAN_GROUP))
            || (name.equals(MILESTONE) && !parentName.equals(SUBGOAL))) {
            final Element toggleImage = createElement(outerDiv, "img");
            toggleImage.setAttribute("src", this.imageDir + "collapse.gif");
            toggleImage.setAttribute("alt", "");
            toggleImage.setAttribute("onclick", "toggle('" + generatedId
              + "', this)");
            toggleImage.setAttribute("onkeypress", "toggleEnter('"
              + generatedId + "',this)");
            toggleImage.setAttribute("tabindex", "0");
            toggleImage.setAttribute("role", "button");
          }
          // Goals, and every row in the BASELINE view, get plain text instead of a link.
          if (!name.equals(GOAL) && !("BASELINE".equals(getConfigValue("type")))) {
            // No href necessary if it is a goal

            final Element anchor = createElement(outerDiv, "a");

            String href = "";
            String hrefEnd = "";

            anchor.setAttribute(
              "target",
              "true".equals(getConfigValue("isOpenLinkInNewWindow")) ? "_blank"
                : "_self");

            final String caseID = da.get(childPath.extendPath("@CASE_ID"));

            if (SUBGOAL.equals(name)) {
              href = getConfigValue("subgoalHomePageId");
              hrefEnd = "caseID=" + caseID + "&"
                + getConfigValue("subgoalIdParamName");
            } else if (PLAN_GROUP.equals(name)) {
              href = getConfigValue("planGroupHomePageId");
              final String planContentType = da.get(childPath
                .extendPath("@PLAN_CONTENT_TYPE"));
              hrefEnd = "planContentType=" + planContentType + "&caseID="
                + caseID + "&" + getConfigValue("planGroupIdParamName");
            } else if (PLAN_ITEM.equals(name)) {
              href = getConfigValue("planItemHomePageId");
              hrefEnd = getConfigValue("planItemIdParamName");
            } else if (MILESTONE.equals(name)) {
              href = getConfigValue("milestoneHomePageId");
              hrefEnd = getConfigValue("milestoneIdParamName");
            }

            // The link carries the node's own @ID rather than the generated ID, followed by the
            // current request parameters.
            href += "Page.do?" + hrefEnd + "=" + id + "&" + this.urlParams;
            href = RequestUtils.replaceOrAddURLHashToken(href, (String) this.context.getDataAccessor().getRaw(
              GanttChartViewRenderer.SECURE_URL_USERNAME_INFO));
            anchor.setAttribute("href", href);

            // These three kinds of node open their page in a modal.
            if (SUBGOAL.equals(name) || PLAN_GROUP.equals(name)
              || MILESTONE.equals(name)) {

              anchor.setAttribute("onClick", "CEFUtils.showInModal(event);");
            }

            HTMLUtils.appendText(anchor, da.get(childPath.extendPath("@NAME")));

            final String participantName = getAttribute(childPath,
              "PARTICIPANT_NAME");

            if (participantName != null) {

              HTMLUtils.appendText(anchor, " : " + participantName);
            }
          } else {
            HTMLUtils.appendText(outerDiv,
              da.get(childPath.extendPath("@NAME")));
          }
          fragment.appendChild(createRowHeaders(childPath, initialPathSize));
        }
      }

      return fragment;
    }


    private Element createMonthNames() throws DOMException,
      DataAccessException {

      final Element base = createElement(null, "div", null, "month-names",
        this.dataWidth);

      base.appendChild(createMonthHeader(this.startDateMonth,
        this.startDateYear, false));

      return base;
    }


    private Element createDateNumbers() throws DOMException,
      DataAccessException {

      String style = this.dataWidth + ";";

      // The today marker in the date row sits 17 px per day from the start and 1 px down.
      if (this.currentDateOffset > 0) {
        style += "background: #fff url(" + this.imageDir + "current_date.gif) "
          + (17 * (this.currentDateOffset - this.startDateOffset))
          + "px 1px no-repeat";
      }
      final Element base = createElement(null, "div", null, "date-numbers",
        style);

      base.appendChild(createMonthHeader(this.startDateMonth,
        this.startDateYear, true));

      return base;
    }


    private DocumentFragment createMonthHeader(final int startMonth,
      final int year, final boolean isDates) throws DOMException,
      DataAccessException {

      return createMonthHeader(startMonth, year, isDates, true);

    }


    /**
     * Walks the years from year up to endDateYear, always at least once. Only the first year
     * starts at startMonth; later years start in January, and the end year stops at endDateMonth.
     */
    private DocumentFragment createMonthHeader(final int startMonth,
      final int year, final boolean isDates, final boolean isFirstYear)
      throws DOMException, DataAccessException {

      final DocumentFragment fragment = this.doc.getOwnerDocument()
        .createDocumentFragment();

      int counter = 0;

      do {
        final int yearStartMonth = (isFirstYear ? counter == 0 ? startMonth : 0
          : 0);

        final int currentYear = year + counter;
        final int yearEndMonth = (currentYear == this.endDateYear ? this.endDateMonth
          : 11);

        if (isDates) {
          fragment.appendChild(outputHeaderDatesForOneYear(yearStartMonth,
            yearEndMonth, isLeapYear(currentYear)));
        } else {
          fragment.appendChild(outputHeaderNamesForOneYear(yearStartMonth,
            yearEndMonth, currentYear, isLeapYear(currentYear)));
        }

        counter++;

      } while ((year + counter) <= this.endDateYear);

      return fragment;
    }


    private DocumentFragment outputHeaderNamesForOneYear(final int startMonth,
      final int endMonth, final int year, final boolean isLeapYear)
      throws DataAccessException {

      final DocumentFragment fragment = this.doc.getOwnerDocument()
        .createDocumentFragment();

      int counter = 0;

      do {
        final int currentMonth = startMonth + counter;
        final int daysInMonth = getDaysInMonth(currentMonth, isLeapYear);
        // The month name cell is 1 px narrower than the month's days.
        final String style = "width:" + (daysInMonth * 17 - 1) + "px";

        final Element div = createElement(fragment, "div", null, "month-name",
          style);
        final Element span = createElementClass(div, "span", "month-name-text");

        HTMLUtils.appendText(span, getMonthName(currentMonth));
        HTMLUtils.appendText(span, " " + year);

        counter++;

      } while ((startMonth + counter) <= endMonth);

      return fragment;
    }


    private DocumentFragment outputHeaderDatesForOneYear(final int startMonth,
      final int endMonth, final boolean isLeapYear) {

      final DocumentFragment fragment = this.doc.getOwnerDocument()
        .createDocumentFragment();

      int counter = 0;

      do {
        final int currentMonth = startMonth + counter;
        final int daysInMonth = getDaysInMonth(currentMonth, isLeapYear);

        final Element img = fragment.getOwnerDocument().createElement("img");
        img.setAttribute("alt", "");

        // One image per month, chosen by its number of days, for example month30.gif.
        img.setAttribute("src", this.imageDir + "month" + daysInMonth + ".gif");

        fragment.appendChild(img);

        counter++;

      } while ((startMonth + counter) <= endMonth);

      return fragment;
    }


    /**
     * Maps the zero-based month to the properties Text.month1 through Text.month12.
     */
    private String getMonthName(final int month) throws DataAccessException {

      return getCdejProperty("Text.month" + (month + 1));
    }


    /**
     * month is zero-based, as in Calendar. From January to July (0–6) the even months have 31
     * days; from August to December (7–11) the odd months do. February (1) has 28 days, or 29 in a
     * leap year.
     */
    private int getDaysInMonth(final int month, final boolean isLeapYear) {

      if (month < 7) {
        if (month % 2 == 0) {
          return 31;
        } else if (month == 1) {
          return isLeapYear ? 29 : 28;
        } else {
          return 30;
        }

      } else {
        return month % 2 == 1 ? 31 : 30;
      }
    }


    private boolean isLeapYear(final int year) {

      return ((year % 4) == 0 && (year % 100) != 0) || (year % 400) == 0;
    }


    /**
     * Builds the query string appended to row links. Every name and value is URL-escaped.
     */
    private String getUrlParameters(final RendererContext context)
      throws DataAccessException, RequestException {

      final StringBuffer returnValue = new StringBuffer();
      String parameterValue = null;
      final List<String> paramNames = context.getDataAccessor().getList(
        ClientPaths.PARAM_PATH.extendPath("[]"));

      // Input parameters
      returnValue.append("__o3rpu="
        + RequestUtils.escapeURL(context.getDataAccessor().get(
          ClientPaths.REQUEST_PATH_INFO_PATH.extendPath("client-url"))));

      for (final String parameterName : paramNames) {

        // __o3rpu is written first from the client URL, and caseID and o3nocache are left out.
        // Subgoal and plan group links add their own caseID.
        if (!(parameterName.equals("__o3rpu")
          || parameterName.equals("caseID") || parameterName
            .equals("o3nocache"))) {

          parameterValue = context.getDataAccessor().get(
            ClientPaths.PARAM_PATH.extendPath(parameterName));

          returnValue.append("&").append(RequestUtils.escapeURL(parameterName))
            .append("=").append(RequestUtils.escapeURL(parameterValue));
        }
      }

      return returnValue.toString();
    }


    private void createInitialJS(final Path path, final String attrValue)
      throws DataAccessException {

      final StringBuffer buf = new StringBuffer("var initialScrollPos = ");

      if ("CLOSED".equals(attrValue)) {
        // A closed view gets -101 instead of a pixel offset.
        buf.append("-101");
      } else if (this.currentDateOffset > this.startDateOffset
        && this.currentDateOffset < this.endDateOffset) {
        // Scrolls so that today sits five days from the left edge (5 × 17 = 85 px). For example,
        // today being 40 days after the start gives 40 × 17 − 85 = 595. Used only when today lies
        // strictly inside the range.
        buf.append((this.currentDateOffset - this.startDateOffset) * 17 - 85);
      } else {
        buf.append("0");
      }

      buf.append(";");

      buf.append("var chartHeight=").append(getConfigValue("height")).append(
        ";");
      buf.append("var heightOffset=").append(getConfigValue("heightOffset"))
        .append(";");

      this.context.includeScripts("text/javascript",
        new String[] {
          buf.toString()
        });

    }


    /**
     * Uses the static counter shared by every render. It is synchronized so the increment, the
     * wrap and the read happen together. IDs run from N10000 to N1010000; once the counter passes
     * 1000000 it restarts at 0.
     */
    private static synchronized String generateId() {

      setIdCounter(getIdCounter() + 1);

      if (getIdCounter() > 1000000) {
        setIdCounter(0);
      }

      return "N" + (10000 + getIdCounter());
    }


    /**
     * Returns null while latest still holds its sentinel, which means no date was found.
     */
    public Date getLatestDate() {
      Date initial = null;
      try {
        initial = this.dateFormat.parse(LATEST_DATE_INITIAL);
      } catch (final ParseException e) {
        return null;
      }

      if (this.latest.equals(initial)) {
        return null;
      } else {
        return this.latest;
      }

    }


    public Date getEarliestDate() {
      Date initial = null;

      try {
        initial = this.dateFormat.parse(EARLIEST_DATE_INITIAL);
      } catch (final ParseException pe) {
        return null;
      }

      if (this.earliest.equals(initial)) {
        return null;
      } else {
        return this.earliest;
      }
    }


    private Object getRawAttribute(final Path parent, final String attribute) {

      try {
        return this.context.getDataAccessor().getRaw(
          parent.extendPath("@" + attribute));
      } catch (final DataAccessException e) {
        return null;
      }

    }

  }


  @Override
  public void render(final Field field, final DocumentFragment fragment,
    final RendererContext context, final RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    // A new container for each call keeps the per-render state (the ID map, the dates and the
    // elements) separate between renders.
    new GanttChartContainer().render(field, fragment, context, contract);

  }


  /**
   * Reads high.contrast.enabled from the session user preferences. Only the string "true", in any
   * case, turns it on; a JDEException leaves it off.
   */
  private boolean isAppInHighContrastMode(final RendererContext context)
    throws DataAccessException {

    final Path PREFS_PATH = ClientPaths.SCOPED_ATTRIBUTE_PATH.extendPath(
      "session", "__o3uprefs");

    final UserPreferences prefs = (UserPreferences) context.getDataAccessor()
      .getRaw(PREFS_PATH);

    boolean ishighContrastMode = false;
    try {
      ishighContrastMode = new Boolean((String) prefs
        .getUserPreference("high.contrast.enabled"));
    } catch (final JDEException e) {
      e.printStackTrace();
    }
    return ishighContrastMode;
  }
}
