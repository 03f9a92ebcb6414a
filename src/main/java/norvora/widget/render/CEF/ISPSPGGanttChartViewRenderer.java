/*
 * Renders a tree of plan nodes, read through a DataAccessor, as an HTML Gantt chart, or as a cost
 * statement when the configured type is STATEMENT. The left column holds a tree of linked row
 * labels and the right side holds one row of timeline or cost cells per node. The outer renderer
 * creates a fresh inner container for each call, so all per-render state lives in that container's
 * fields and only the ID counter is static. render walks the same node tree several times in the
 * same pre-order: createDataIsland assigns generated IDs and widens the date range,
 * initializeDates turns that range into day numbers and pixel widths, and createRowHeaders plus
 * createGantt or createStatement then emit rows keyed by those IDs. Layout uses 17 pixels per day
 * column, and Arabic or Hebrew locales measure horizontal positions from the right edge.
 */
package norvora.widget.render.CEF;

import norvora.omega3.config.appconfig.NorvoraConfig;
import norvora.omega3.request.RequestException;
import norvora.omega3.request.RequestUtils;
import norvora.omega3.taglib.TagLibUtil;
import norvora.omega3.user.UserPreferences;
import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.domain.render.view.AbstractViewRenderer;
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
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.DOMException;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Creates a JavaScript Gantt chart with labels on the left side.
 *
 */
@SuppressWarnings("unchecked")
public class ISPSPGGanttChartViewRenderer extends AbstractViewRenderer {

  /**
   * Far-future seed for the running earliest date; any real date found by processDates is smaller
   * and replaces it, and getEarliestDate reports null while this value is still in place.
   */
  public static final String EARLIEST_DATE_INITIAL = "2300-01-01";

  /**
   * Far-past seed for the running latest date; any real date is larger and replaces it, and
   * getLatestDate reports null while this value is still in place.
   */
  public static final String LATEST_DATE_INITIAL = "1900-01-01";

  /**
   * Bundle under the general resources path from which getGanttProperty reads button labels,
   * tooltip words, column titles and the currency symbol.
   */
  public static final String GANTT_CHART_BUNDLE = "norvora.omega3.i18n.GanttChart";

  /**
   * Attributes that processDates checks on each base node; the chart's date span is derived only
   * from these four.
   */
  public static final String[] DATE_ATTRIBS = { "TOP_START", "TOP_END",
    "BOTTOM_START", "BOTTOM_END" };

  /**
   * Element names of the node kinds the chart draws; in every tree walk, a child with any other
   * name gets no row and its subtree is not visited.
   */
  public static final String INTEGRATEDSERVICEPLAN = "INTEGRATEDSERVICEPLAN";

  public static final String SERVICEPLANGROUP = "SERVICEPLANGROUP";

  public static final String GOAL = "GOAL";

  public static final String SUBGOAL = "SUBGOAL";

  public static final String PLAN_GROUP = "PLAN_GROUP";

  public static final String PLAN_ITEM = "PLAN_ITEM";

  public static final String MILESTONE = "MILESTONE";

  /**
   * Filled once by the static block below and afterwards only read, by all four tree walks, to
   * decide whether a child element becomes a row.
   */
  public static final Set<String> BASE_NODES = new HashSet<String>();

  static {
    BASE_NODES.add(INTEGRATEDSERVICEPLAN);
    BASE_NODES.add(SERVICEPLANGROUP);
    BASE_NODES.add(GOAL);
    BASE_NODES.add(SUBGOAL);
    BASE_NODES.add(PLAN_ITEM);
    BASE_NODES.add(PLAN_GROUP);
    BASE_NODES.add(MILESTONE);
  }

  /**
   * Session-scoped value handed to RequestUtils.replaceOrAddURLHashToken for every row link and
   * every delivery link.
   */
  protected static final Path SECURE_URL_USERNAME_INFO = ClientPaths.SCOPED_ATTRIBUTE_PATH
      .extendPath("session", "secureURLsUsernameInfo");

  /**
   * idCounter is a unique numeric ID of the tree items. We need to keep this as
   * individual items in the tree have references to that same ID in multiple
   * places in the HTML.
   */
  private static int idCounter = 1;

  /**
   * Counted in day columns, not pixels: a bar or blank longer than this is split into images of
   * 960 * 17 = 16320 pixels each, plus a remainder image.
   */
  private static final int MAX_IMAGE_WIDTH = 960;

  /**
   * Only the language is compared; when the locale language matches this or HEBREW, pixel offsets
   * are measured from the right edge instead of the left.
   */
  public static final Locale ARABIC = new Locale("ar", "", "");

  public static final Locale HEBREW = new Locale("he", "", "");

  /**
   * Holds the state of one render call; its helper methods read fields that render sets, so they
   * only work once render has assigned the context, base path, config ID and image directory.
   */
  public class ISPSPGGanttChartContainer {

    /**
     * CSS width of the whole timeline, set by initializeDates and reused by the month header rows
     * and every bar row so that all of them line up.
     */
    private String dataWidth;

    /**
     * Output fragment set by render; every element is created through its owner document, and
     * initFrame appends the chart skeleton to it.
     */
    private DocumentFragment doc;

    /**
     * Header containers created by initFrame; createRightHeader fills rightHeader, so initFrame
     * has to run before it.
     */
    private Element leftHeader, rightHeader;

    /**
     * Body containers created by initFrame; row labels go into leftData, and bars or statement
     * rows go into rightData.
     */
    private Element leftData, rightData;

    private RendererContext context;

    private Path basePath;

    private Map<String, String> nodeIdMap = new HashMap<String, String>();

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Running minimum and maximum over DATE_ATTRIBS, seeded with the sentinel constants in render
     * and moved only by processDates.
     */
    private Date earliest, latest;

    /**
     * id is the CONFIG field parameter and selects both the GANTT element holding the nodes and
     * the CONFIG element holding the settings.
     */
    private String viewType, viewStatus, id, staticContentServerUrl, imageDir;

    /**
     * Year and zero-based month of the first and last months shown, which drive the header loops
     * in createMonthHeader.
     */
    private Integer endDateYear, endDateMonth, startDateYear, startDateMonth;

    /**
     * Day numbers from CalendarUtils.getJulianDay for the first day shown, the last day shown and
     * today; every pixel position in the chart is 17 times a difference of these.
     */
    private Long endDateOffset, startDateOffset, currentDateOffset;

    /**
     * Query string built once per render by getUrlParameters and appended to every row label link.
     */
    private String urlParams;

    /**
     * Renders the Gantt Chart viewer.
     */
    public void render(final Field field, final DocumentFragment fragment,
      final RendererContext context, final RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {
      final DataAccessor da = context.getDataAccessor();
      final Path sp = field.getBinding().getSourcePath();
      this.basePath = sp;
      this.context = context;
      this.doc = fragment;

      // Check for null data.
      final String data = context.getDataAccessor()
        .get(field.getBinding().getSourcePath());

      // When the bound source value is null or empty, the chart is not rendered and no scripts are
      // included.
      if (data != null && !data.equals("")) {
        try {
          // The sentinels are reset at the start of each render so processDates can only move them
          // toward real dates.
          earliest = dateFormat.parse(EARLIEST_DATE_INITIAL);
          latest = dateFormat.parse(LATEST_DATE_INITIAL);

          // Initial view state; createInitialJS treats the value "CLOSED" specially when it sets
          // the starting scroll position.
          viewStatus = da.get(sp.extendPath("GANTT/@VIEW"));
          // id has to be assigned before the first getConfigValue call, because that method builds
          // its path from it.
          id = (String) field.getParameters().get("CONFIG");
          viewType = getConfigValue("type");

          // Nodes are read from the GANTT element whose ID matches the CONFIG parameter, while
          // settings come from the CONFIG element with that same ID.
          final Path spWithConfig = sp.extendPath("GANTT[@ID=" + id + "]");

          // Statement views load images from the configured static content server; every other
          // view uses a relative path one level up.
          if (viewType.equals("STATEMENT")) {
            staticContentServerUrl = NorvoraConfig.getInstance()
              .getStaticContentServer().getUrl();
          } else {
            staticContentServerUrl = "..";
          }
          imageDir = staticContentServerUrl
            + "/themes/classic/images/gantt/";
          // High contrast mode adds a subfolder, so every image path built later from imageDir
          // switches to that image set.
          if (this.isAppInHighContrastMode(context)) {
            imageDir = imageDir + "highcontrast/";
          }
          urlParams = getUrlParameters(context);
          // Create the data island.
          final DocumentFragment dataIslandFragment = fragment
            .getOwnerDocument().createDocumentFragment();

          // Has to run before initializeDates and the row walks: it fills nodeIdMap, which the row
          // walks look up, and through processDates it sets the earliest and latest dates that the
          // date span is built from.
          createDataIsland(
            createElementId(dataIslandFragment, "div", "xmlDataIsland"),
            spWithConfig);

          // Sets the day offsets and dataWidth, which createInitialJS, createRightHeader,
          // createGantt and the row styles all read.
          initializeDates();
          // Set up the variables for the script.

          createInitialJS(sp, viewStatus);

          // The data island is appended to the output before the chart skeleton that initFrame
          // adds next.
          fragment.appendChild(dataIslandFragment);

          // span the structure.
          initFrame(fragment);

          // Start writing the structure. Output button, and headers only.
          createRightHeader(viewType);

          // Passing the base path's own size makes the top-level nodes depth 1, so they get no
          // indent width.
          leftData.appendChild(
            createRowHeaders(spWithConfig, spWithConfig.size()));

          if ("STATEMENT".equals(viewType)) {
            rightData.appendChild(createStatement(spWithConfig));
          } else {
            rightData.appendChild(createGantt(spWithConfig));
          }

          // The chart markup relies on these two script files, and the onload call to initGantt
          // runs once the page has loaded.
          context
            .includeScriptURIs(
              "text/javascript", new String[] { "../CDEJ/jscript/ganttHtml.js" });
          context
            .includeScriptURIs(
              "text/javascript", new String[] { "../CDEJ/jscript/CEFUtils.js" });
          context
            .includeScripts("text/javascript", new String[] { "dojo.addOnLoad(function(){"
              + "initGantt(true)});" });

        } catch (final JDEException e) {
          // Both JDEException and ParseException are wrapped in a ClientException carrying code
          // -132000 and this class name.
          throw new ClientException(-132000, getClass().getName(), e);
        } catch (final ParseException e) {
          throw new ClientException(-132000, getClass().getName(), e);
        }
      }
    }

    /**
     * Emits one statement row per base node in pre-order, recursing into each node's children so
     * the rows line up with the labels from createRowHeaders. Each row gets the node's generated
     * ID plus "b" and three cells: status, estimated cost and actual cost, with both costs
     * prefixed by the bundle's currency symbol. Children that are not base nodes, and their
     * subtrees, get no rows.
     */
    private DocumentFragment createStatement(final Path path)
      throws DataAccessException {
      final DocumentFragment fragment = doc.getOwnerDocument()
        .createDocumentFragment();
      final DataAccessor da = context.getDataAccessor();
      final int count = da.count(path.extendPath("*[]"));

      for (int i = 1; i <= count; ++i) {
        final Path childPath = path.extendPath("*[" + i + "]");
        final String name = da.get(childPath.extendPath("name()"));
        if (!BASE_NODES.contains(name)) {
          continue;
        }
        final String id = da.get(childPath.extendPath("@ID"));
        final String generatedID = nodeIdMap.get(id);
        String goalClass;

        // CSS class for the node kind; plan groups, plan items and milestones get an empty class
        // suffix.
        if (INTEGRATEDSERVICEPLAN.equals(name)) {
          goalClass = "integratedserviceplan";
        } else if (SERVICEPLANGROUP.equals(name)) {
          goalClass = "serviceplangroup";
        } else if (GOAL.equals(name)) {
          goalClass = "goal";
        } else if (SUBGOAL.equals(name)) {
          goalClass = "subgoal";
        } else {
          goalClass = "";
        }

        final Element stmtDiv = createElement(fragment, "div",
          generatedID + "b", "statement-row", null);
        stmtDiv
          .appendChild(createStatementRow(childPath,
            "statement-item-status " + goalClass, "statement-text",
            da.get(childPath.extendPath("@STATUS"))));

        stmtDiv
          .appendChild(createStatementRow(childPath,
            "statement-item " + goalClass, "statement-text",
            getGanttProperty("currency.symbol")
              + da.get(childPath.extendPath("@ESTIMATED_COST"))));

        stmtDiv
          .appendChild(createStatementRow(childPath,
            "statement-item " + goalClass, "statement-text",
            getGanttProperty("currency.symbol")
              + da.get(childPath.extendPath("@ACTUAL_COST"))));

        // Recursing after the row has been appended keeps each node's children directly below it.
        fragment.appendChild(createStatement(childPath));
      }

      return fragment;

    }

    /**
     * Builds a detached div holding a span whose text and title are both the given text, followed
     * by an 18px spacer image; the caller appends it, and the path argument is not read.
     */
    private Element createStatementRow(final Path path,
      final String statusDivClass, final String statusSpanClass,
      final String statusText) throws DataAccessException {
      final Element spacerImg = createElement(null, "img");

      spacerImg.setAttribute("alt", ""); //$NON-NLS-1$ //$NON-NLS-2$
      spacerImg.setAttribute("src", imageDir + "spacer_18px.gif"); //$NON-NLS-1$ //$NON-NLS-2$

      final Element statusDiv = createElementClass(null, "div", //$NON-NLS-1$
        statusDivClass);
      final Element statusSpan = createElementClass(statusDiv, "span", //$NON-NLS-1$
        statusSpanClass);

      statusSpan.setAttribute("title", statusText); //$NON-NLS-1$
      HTMLUtils.appendText(statusSpan, statusText);

      statusDiv.appendChild(spacerImg);

      return statusDiv;

    }

    /**
     * Emits two rows per base node in pre-order: a "b" row with the expected (TOP) bar and a "c"
     * row with the actual (BOTTOM) bar. Each row is blank, bar, blank, so its day columns add up
     * to the full span: with start S, end E and a bar from F to T, (F - S) + (T - F + 1) + (E - T)
     * = E - S + 1, the same as an empty row's createBlank(S, E + 1).
     */
    private DocumentFragment createGantt(final Path path)
      throws DOMException, JDEException {
      final DocumentFragment fragment = doc.getOwnerDocument()
        .createDocumentFragment();
      final DataAccessor da = context.getDataAccessor();
      final int count = da.count(path.extendPath("*[]"));

      for (int i = 1; i <= count; i++) {
        final Path childPath = path.extendPath("*[" + i + "]");
        final String name = da.get(childPath.extendPath("name()"));

        if (BASE_NODES.contains(name)) {
          final String id = da.get(childPath.extendPath("@ID"));
          final String generatedID = nodeIdMap.get(id);
          String goalClass;

          if (INTEGRATEDSERVICEPLAN.equals(name)) {
            goalClass = "integratedserviceplan";
          } else if (SERVICEPLANGROUP.equals(name)) {
            goalClass = "serviceplangroup";
          } else if (GOAL.equals(name)) {
            goalClass = "goal";
          } else if (SUBGOAL.equals(name)) {
            goalClass = "subgoal";
          } else {
            goalClass = "";
          }

          // Adds current date marker to all the divs
          final String currentDateStyle = getCurrentDateStyle(name);
          final Element div1 = createElement(fragment, "div",
            generatedID + "b", "bar-top " + goalClass, currentDateStyle);
          final String topStartOffset = getAttribute(childPath,
            "TOP_START_OFFSET");

          // The top bar is drawn only when TOP_START_OFFSET is present. The code subtracts these
          // offsets from startDateOffset, so they have to be day numbers on that same scale.
          if (topStartOffset != null) {
            final String topStartFormatted = getAttribute(childPath,
              "TOP_START_FORMATTED");
            final String topEndOffset = getAttribute(childPath,
              "TOP_END_OFFSET");
            final String topEndFormatted = getAttribute(childPath,
              "TOP_END_FORMATTED");
            final String topEndGen = getAttribute(childPath, "TOP_END_GEN");

            div1.appendChild(createBlank(startDateOffset,
              Integer.valueOf(topStartOffset)));
            div1.appendChild(createBar(childPath, Long.valueOf(topStartOffset),
              Long.valueOf(topEndOffset),
              topStartFormatted, topEndFormatted, "expected", //$NON-NLS-1$
              "true".equals(topEndGen)));
            div1.appendChild(createBlank(Long.valueOf(topEndOffset),
              endDateOffset));

          } else {

            div1.appendChild(createBlank(startDateOffset, endDateOffset + 1));
          }

          final Element div2 = createElement(fragment, "div",
            generatedID + "c", "bar-bottom " + goalClass, //$NON-NLS-1$ //$NON-NLS-2$
            currentDateStyle);

          final long bottomStartOffset = getNumericAttribute(childPath,
            "BOTTOM_START_OFFSET");

          // getNumericAttribute returns -1 for an absent or empty value, so a missing
          // BOTTOM_START_OFFSET yields a full-width blank row.
          if (bottomStartOffset > -1) {
            final String bottomStartFormatted = getAttribute(childPath,
              "BOTTOM_START_FORMATTED");
            final long bottomEndOffset = getNumericAttribute(childPath,
              "BOTTOM_END_OFFSET");
            final String bottomEndFormatted = getAttribute(childPath,
              "BOTTOM_END_FORMATTED");
            final String bottomEndGen = getAttribute(childPath,
              "BOTTOM_END_GEN");

            div2.appendChild(
              createBlank(startDateOffset, bottomStartOffset));
            div2.appendChild(
              createBar(childPath, bottomStartOffset, bottomEndOffset,
                bottomStartFormatted,
                bottomEndFormatted, "actual", "true".equals(bottomEndGen))); //$NON-NLS-1$ //$NON-NLS-2$

            div2.appendChild(
              createBlank(bottomEndOffset, endDateOffset));

          } else {

            div2.appendChild(createBlank(startDateOffset, endDateOffset + 1));
          }

          final String authUnits = getAttribute(childPath,
            "AUTHORIZED_UNITS");

          // Plan items with authorized units show their deliveries
          if (PLAN_ITEM.equals(name) && authUnits != null
            && Long.valueOf(authUnits) > 0) {
            div2.appendChild(createDelivery(childPath));
            div2.appendChild(createDeliverySummary(childPath));
          }

          // Recursing after both rows keeps children directly below their parent, in the same
          // order as the labels.
          fragment.appendChild(createGantt(childPath));
        }
      }

      return fragment;
    }

    /**
     * Adds one label reading "received/authorized unit type" just past whichever is later, the
     * last delivery or the end of the actual bar.
     */
    private DocumentFragment createDeliverySummary(final Path path)
      throws DataAccessException {
      final DocumentFragment fragment = doc.getOwnerDocument()
        .createDocumentFragment();
      final DataAccessor da = context.getDataAccessor();
      final Path deliveryPath = path.extendPath("DELIVERY[]");
      final int count = da.count(deliveryPath);

      // Starts below any real offset, so with no deliveries the max below picks the bar end; a
      // missing bar end counts as -1.
      long lastDelivery = Long.MIN_VALUE;
      final long bottomEndOffset = getNumericAttribute(path,
        "BOTTOM_END_OFFSET");
      final String receivedUnits = getAttribute(path, "RECEIVED_UNITS");
      final String authUnits = getAttribute(path, "AUTHORIZED_UNITS");
      final String unitType = getAttribute(path, "UNIT_TYPE");

      // Find the latest delivery
      for (int i = 1; i <= count; i++) {
        final long dateOffset = getNumericAttribute(
          deliveryPath.applyIndex(0, i, true), "DATE_OFFSET");

        lastDelivery = Math.max(lastDelivery, dateOffset);
      }

      // Place the summary after the latest delivery or the bar end
      final long summaryPosition = Math.max(lastDelivery, bottomEndOffset);

      final String language = getLocale().getLanguage();
      final boolean isRTL = language
        .equals(ISPSPGGanttChartViewRenderer.ARABIC
          .getLanguage())
        || language.equals(ISPSPGGanttChartViewRenderer.HEBREW
          .getLanguage());

      // The label sits one column past summaryPosition, plus 6px. For example, a summaryPosition 5
      // days after the start gives 17 * 6 + 6 = 108px from the left edge, or from the right edge
      // in RTL.
      final Element div = createElement(fragment, "div",
        null, "delivery-summary",
        ((isRTL) ? "right:" : "left:") + (17 * (summaryPosition
          - startDateOffset + 1) + 6) + "px");

      HTMLUtils.appendText(div,
        receivedUnits + "/" + authUnits + " " + unitType);

      return fragment;
    }

    /**
     * Adds one linked icon per DELIVERY child of a plan item. Each link goes to the configured
     * delivery page with the plan item's ID and the delivery's DATE, and gets the session hash
     * token; unlike row links, urlParams is not appended.
     */
    private DocumentFragment createDelivery(final Path path)
      throws JDEException {
      final DocumentFragment fragment = doc.getOwnerDocument()
        .createDocumentFragment();
      final DataAccessor da = context.getDataAccessor();
      final Path deliveryPath = path.extendPath("DELIVERY[]");
      final int count = da.count(deliveryPath);

      for (int i = 1; i <= count; i++) {
        final Path childPath = deliveryPath.applyIndex(0, i, true);

        final long dateOffset = getNumericAttribute(childPath, "DATE_OFFSET");
        final String dateStr = getAttribute(childPath, "DATE");
        final String units = getAttribute(childPath, "UNITS");
        final String unitType = getAttribute(path, "UNIT_TYPE");
        final String dateFormatted = getAttribute(childPath, "DATE_FORMATTED");

        final String language = getLocale().getLanguage();
        final boolean isRTL = language
          .equals(ISPSPGGanttChartViewRenderer.ARABIC
            .getLanguage())
          || language.equals(ISPSPGGanttChartViewRenderer.HEBREW
            .getLanguage());

        // Unlike the summary there is no extra column, so a delivery 3 days after the start is
        // drawn at 17 * 3 + 6 = 57px.
        final Element div = createElement(fragment, "div",
          null, "delivery",
          ((isRTL) ? "right:" : "left:")
            + (17 * (dateOffset - startDateOffset) + 6) + "px");
        final Element anchor = createElement(div, "a");

        String hrefValue = getConfigValue("deliveryHomePageId")
          + "Page.do?"
          + getConfigValue("deliveryPlanItemIdParamName")
          + "=" + getAttribute(path, "ID") + "&"
          + getConfigValue("deliveryDateParamName") + "="
          + dateStr;

        hrefValue = RequestUtils.replaceOrAddURLHashToken(hrefValue,
          (String) context.getDataAccessor().getRaw(SECURE_URL_USERNAME_INFO));

        // The config flag chooses between a new window and the same window; any value other than
        // "true" gives "_self".
        setAttr(anchor, "target",
          "true".equals(getConfigValue("isOpenLinkInNewWindow"))? "_blank" : "_self",
          "href", hrefValue);
        // The icon's alt text reads as units, unit type, the bundle's "delivered on" wording and
        // the formatted date.
        setAttr(createElementClass(anchor, "img", "actual"), "src",
          imageDir + "delivery.gif", "alt",
          units + " "
            + unitType + " "
            + getGanttProperty("tooltip.delivery.on")
            + " " + dateFormatted);
      }

      return fragment;
    }

    private String getConfigValue(final String key)
      throws DataAccessException {
      final DataAccessor da = context.getDataAccessor();
      final Path extendedPath = basePath
        .extendPath("CONFIG[@ID=" + id + "]", key);

      return JavaScriptEscaper.escapeText(da.get(extendedPath));
    }

    /**
     * Builds the bar for days from to to, both inclusive, with a tooltip built from the node's
     * attributes. When to is less than from the fragment stays empty; when from equals to the bar
     * is one day long.
     */
    private DocumentFragment createBar(final Path path, final long from,
      final long to, final String fromFormatted,
      final String toFormatted, final String barType,
      final boolean impliedEnd) throws DataAccessException {
      final DocumentFragment fragment = doc.getOwnerDocument()
        .createDocumentFragment();
      final DataAccessor da = context.getDataAccessor();

      if (to < from) {
        return fragment;
      }

      // The tooltip starts with the node name, then adds the type for plan items and subgoals, the
      // status for goals, and the date range.
      String altTitle = da.get(path.extendPath("@NAME")) + "; ";

      if ("PLAN_ITEM".equals(da.get(path.extendPath("name()")))
        || "SUBGOAL".equals(da.get(path.extendPath("name()")))) {
        altTitle += "Type=" + da.get(path.extendPath("@SPTYPE")) + "; ";
      }

      if ("GOAL".equals(da.get(path.extendPath("name()")))) {
        altTitle += "Status=" + da.get(path.extendPath("@STATUS")) + "; ";
      }

      altTitle += fromFormatted + " - ";
      // In BASELINE views an implied end shows the bundle's "in progress" wording in place of the
      // end date and duration.
      if ("BASELINE".equals(viewType) && impliedEnd) {
        altTitle += getGanttProperty("tooltip.in.progress");
      } else {
        // The duration counts both ends, so a bar from day 10 to day 14 reads 5 days.
        altTitle += toFormatted + "; " + (to - from + 1) + " "
          + getGanttProperty("tooltip.duration.quantifier");
      }

      final String authUnits = getAttribute(path, "AUTHORIZED_UNITS");

      if (authUnits != null) {
        altTitle +=
          "; " + authUnits + " " + getAttribute(path, "UNIT_TYPE");
      }

      final String frequency = getAttribute(path, "FREQUENCY");

      if (frequency != null) {
        altTitle += "; " + TagLibUtil.translateFrequencyPattern(frequency,
          getLocale());
      }

      // There are three shapes: a single 17px rectangle (one day column) for an implied-end
      // baseline bar, a 17px diamond for a milestone, and otherwise a stretched body between two
      // 1px caps. The capped shape totals days * 17 pixels, since 1 + (days * 17 - 2) + 1 = days *
      // 17.
      if ("BASELINE".equals(viewType) && impliedEnd) {

        setAttr(createElementClass(fragment, "img", barType),
          "alt", altTitle, "height", "12", "width", "17", "src", //$NON-NLS-1$ //$NON-NLS-2$
          imageDir + barType + "_rectangle.gif", "title", altTitle); //$NON-NLS-1$ //$NON-NLS-2$

      } else if (MILESTONE.equals(
        da.get(path.extendPath("name()")))) {

        setAttr(createElementClass(fragment, "img", barType),
          "alt", altTitle, "height", "12", "width", "17", "src", //$NON-NLS-1$ //$NON-NLS-2$
          imageDir + barType + "_diamond.gif", "title", altTitle); //$NON-NLS-1$ //$NON-NLS-2$

      } else {

        setAttr(createElementClass(fragment, "img", barType),
          "alt", "", "height", "12", "width", "1", "src", //$NON-NLS-1$ //$NON-NLS-2$
          imageDir + barType + "_end.gif"); //$NON-NLS-1$
        fragment.appendChild(
          createSubBar(altTitle, to - from + 1, barType));

        setAttr(createElementClass(fragment, "img", barType),
          "alt", "", "height", "12", "width", "1", "src", //$NON-NLS-1$ //$NON-NLS-2$
          imageDir + barType + "_end.gif"); //$NON-NLS-1$
      }

      return fragment;
    }

    /**
     * Creates the bar body image. Runs longer than MAX_IMAGE_WIDTH days get a 16320px piece and a
     * recursive call for the rest, and only the last piece loses the 2px taken by the caps. For
     * example, 1000 days gives 16320px followed by 40 * 17 - 2 = 678px.
     */
    private DocumentFragment createSubBar(final String altTitle,
      final long days, final String barType) {

      final DocumentFragment fragment = doc.getOwnerDocument()
        .createDocumentFragment();
      final Element img = createElementClass(fragment, "img", barType); //$NON-NLS-1$

      setAttr(img, "alt", altTitle, "title", altTitle, "height", "12",
        "src", imageDir + barType + ".gif");

      if (days > MAX_IMAGE_WIDTH) {
        setAttr(img, "width", String.valueOf(MAX_IMAGE_WIDTH * 17));
        fragment.appendChild(
          createSubBar(altTitle, days - MAX_IMAGE_WIDTH, barType));
      } else {
        setAttr(img, "width", String.valueOf(days * 17 - 2));
      }

      return fragment;
    }


    /**
     * An empty string counts as absent, and a DataAccessException is also turned into null, so
     * callers cannot tell a missing value from a failed read.
     */
    private String getAttribute(final Path path, final String attribute) {
      try {
        final String value = context.getDataAccessor()
          .get(path.extendPath("@" + attribute));

        return value != null && value.length() == 0 ? null : value;
      } catch (final DataAccessException e) {
        return null;
      }
    }

    /**
     * Returns -1 for an absent value; a non-numeric value throws NumberFormatException from
     * Long.valueOf.
     */
    private long getNumericAttribute(final Path path,
      final String attribute) {
      final String value = getAttribute(path, attribute);

      if (value == null || value.length() == 0) {
        return -1;
      }
      return Long.valueOf(value);
    }

    /**
     * Adds to minus from day columns of empty space, and nothing when that difference is zero or
     * negative, so a bar starting on the first day has no blank before it.
     */
    private DocumentFragment createBlank(final long from, final long to) {
      final DocumentFragment fragment = doc.getOwnerDocument()
        .createDocumentFragment();

      if (to - from > 0) {
        fragment.appendChild(createSubBlank(to - from));
      }

      return fragment;
    }

    /**
     * Splits runs the same way as createSubBar, but without the 2px reduction, so the blank images
     * total exactly days * 17 pixels.
     */
    private DocumentFragment createSubBlank(final long days) {
      final DocumentFragment fragment = doc.getOwnerDocument()
        .createDocumentFragment();

      if (days > MAX_IMAGE_WIDTH) {
        setAttr(createElement(fragment, "img"), "alt", "", "width", //$NON-NLS-1$ //$NON-NLS-2$
          String.valueOf(MAX_IMAGE_WIDTH * 17), "height", "12", "src", //$NON-NLS-1$ //$NON-NLS-2$
          imageDir + "blank.gif"); //$NON-NLS-1$
        fragment.appendChild(createSubBlank(days - MAX_IMAGE_WIDTH));
      } else {
        setAttr(createElement(fragment, "img"), "alt", "", "width", //$NON-NLS-1$ //$NON-NLS-2$
          String.valueOf(days * 17), "height", "12", "src", //$NON-NLS-1$ //$NON-NLS-2$
          imageDir + "blank.gif"); //$NON-NLS-1$
      }

      return fragment;
    }

    private void setAttr(final Element element, final String name,
      final String value) {
      element.setAttribute(name, value);
    }

    /**
     * The setAttr overloads set one, two, four or five name/value pairs in argument order by
     * delegating down to the single-pair form.
     */
    private void setAttr(final Element element, final String name1,
      final String value1, final String name2, final String value2) {
      setAttr(element, name1, value1);
      setAttr(element, name2, value2);
    }

    private void setAttr(final Element element, final String name1,
      final String value1, final String name2, final String value2,
      final String name3, final String value3, final String name4,
      final String value4) {
      setAttr(element, name1, value1, name2, value2);
      setAttr(element, name3, value3, name4, value4);
    }

    private void setAttr(final Element element, final String name1,
      final String value1, final String name2, final String value2,
      final String name3, final String value3, final String name4,
      final String value4, final String name5, final String value5) {
      setAttr(element, name1, value1, name2, value2, name3, value3, name4,
        value4);
      setAttr(element, name5, value5);
    }

    /**
     * Starts with dataWidth and, when currentDateOffset is non-zero, adds a background colored by
     * node kind with current_bar.gif placed at today's column. In LTR the position is 17 *
     * (current - start) + 1, so a today 10 days after the start gives 171px; in RTL it is 17 *
     * (end - current) + 2. A today outside the range gives a position beyond one edge.
     */
    private String getCurrentDateStyle(final String nodeType) {
      final StringBuffer buf = new StringBuffer(dataWidth + ";"); //$NON-NLS-1$

      if (currentDateOffset != 0) {
        buf.append("background: "); //$NON-NLS-1$

        if (GOAL.equals(nodeType)) {
          buf.append("#e2e2e1"); //$NON-NLS-1$
        } else if (SUBGOAL.equals(nodeType)) {
          buf.append("#f8f7f6"); //$NON-NLS-1$
        } else {
          buf.append("#fff"); //$NON-NLS-1$
        }

        buf.append(" url("); //$NON-NLS-1$
        buf.append(imageDir);
        buf.append("current_bar.gif) "); //$NON-NLS-1$

        final String language = getLocale().getLanguage();
        final boolean isRTL = language
          .equals(ISPSPGGanttChartViewRenderer.ARABIC
            .getLanguage())
          || language.equals(ISPSPGGanttChartViewRenderer.HEBREW
            .getLanguage());
        final long size = isRTL
          ? 17 * (endDateOffset - currentDateOffset) + 2
          : 17 * (currentDateOffset - startDateOffset) + 1;

        buf.append(size + "px 0 no-repeat");
      }

      return buf.toString();
    }

    /**
     * The createElement shorthands forward to the five-argument form and leave the id, class or
     * style attribute unset.
     */
    private Element createElement(final Object parent, final String type) {
      return createElement(parent, type, null, null, null);
    }

    private Element createElementId(final Object parent, final String type,
      final String id) {
      return createElement(parent, type, id, null, null);
    }

    private Element createElementClass(final Object parent,
      final String type, final String className) {
      return createElement(parent, type, null, className, null);
    }

    /**
     * Sets id, class and style only when they are non-null. The new element is appended when the
     * parent is an Element or a DocumentFragment; otherwise it is returned detached for the caller
     * to place.
     */
    private Element createElement(final Object parent, final String type,
      final String id, final String className, final String style) {
      final Element elem = doc.getOwnerDocument().createElement(type);

      if (id != null) {
        elem.setAttribute("id", id); //$NON-NLS-1$
      }

      if (className != null) {
        elem.setAttribute("class", className); //$NON-NLS-1$
      }

      if (style != null) {
        elem.setAttribute("style", style); //$NON-NLS-1$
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
     * Initializes the basic Gantt structure.
     */
    private void initFrame(final DocumentFragment fragment)
      throws DataAccessException {
      // Built on doc, which render sets to the same fragment that is passed in here. The skeleton
      // is gantt > gantt-header (left-header with buttons, right-header), gantt-data (left-data,
      // right-data), and slider-div with the slider image.
      final Element base = createElementId(doc, "div", "gantt"); //$NON-NLS-1$ //$NON-NLS-2$

      final Element header = createElementId(base, "div", "gantt-header"); //$NON-NLS-1$ //$NON-NLS-2$

      leftHeader = createElementId(header, "div", "left-header"); //$NON-NLS-1$ //$NON-NLS-2$
      outputButtons(leftHeader);

      rightHeader = createElementId(header, "div", "right-header"); //$NON-NLS-1$ //$NON-NLS-2$

      final Element ganttData = createElementId(base, "div", "gantt-data"); //$NON-NLS-1$ //$NON-NLS-2$

      leftData = createElementId(ganttData, "div", "left-data"); //$NON-NLS-1$ //$NON-NLS-2$
      rightData = createElementId(ganttData, "div", "right-data"); //$NON-NLS-1$ //$NON-NLS-2$

      final Element slider = createElementId(base, "div", "slider-div"); //$NON-NLS-1$ //$NON-NLS-2$

      final Element sliderImg = createElementId(slider, "img", //$NON-NLS-1$
        "slider-image"); //$NON-NLS-1$

      sliderImg.setAttribute("src", imageDir + "slider.gif"); //$NON-NLS-1$ //$NON-NLS-2$
      sliderImg.setAttribute("alt", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Derives the shown range from the latest and earliest activity dates, or from today when none
     * were found, widening it to whole months with one extra month at the end. Sets endDateOffset,
     * startDateOffset, currentDateOffset, the year and month fields, and dataWidth.
     */
    private void initializeDates() {
      Calendar dateAdjust = new GregorianCalendar();
      Date date = getLatestDate();

      // When no activity date was found, getLatestDate returns null and the calendar keeps today's
      // date.
      if (null != date) {
        dateAdjust.setTime(date);
      }

      // The month after the latest date becomes the last month shown; a latest date in mid-March
      // gives April as endDateMonth.
      dateAdjust.add(Calendar.MONTH, 1);
      endDateYear = dateAdjust.get(Calendar.YEAR);
      endDateMonth = dateAdjust.get(Calendar.MONTH);
      // Moving to the first of the end month and then adding one month lands on the first of the
      // following month, for example the first of May. The next step subtracts day minus one,
      // which is zero here because the day is already 1.
      dateAdjust.set(Calendar.DAY_OF_MONTH, 1);
      dateAdjust.add(Calendar.MONTH, 1);
      dateAdjust.add(Calendar.DAY_OF_MONTH,
        -dateAdjust.get(Calendar.DAY_OF_MONTH) + 1);

      long julianDay = CalendarUtils.getJulianDay(dateAdjust.getTime());

      // One less than the first of the following month is the last day of the end month, in this
      // example the last of April.
      endDateOffset = julianDay - 1;

      dateAdjust = new GregorianCalendar();

      date = getEarliestDate();

      if (null != date) {
        dateAdjust.setTime(date);
      }

      // The start is moved back to the first day of its month, so an earliest date in mid-January
      // starts the chart on the first of January.
      dateAdjust.add(Calendar.DAY_OF_MONTH,
        -dateAdjust.get(Calendar.DAY_OF_MONTH) + 1);

      startDateYear = dateAdjust.get(Calendar.YEAR);
      startDateMonth = dateAdjust.get(Calendar.MONTH);
      julianDay = CalendarUtils.getJulianDay(dateAdjust.getTime());
      startDateOffset = julianDay;

      // Take the current date
      julianDay = CalendarUtils.getJulianDay(new Date());
      currentDateOffset = julianDay;

      // The number of days counted inclusively, times 17, plus 1: a 31-day range gives 17 * 31 + 1
      // = 528px.
      dataWidth = "width: " + (17 * (endDateOffset - startDateOffset + 1) + 1) //$NON-NLS-1$
        + "px";
    }

    private void createDataIsland(final Element parent, final Path path)
      throws DataAccessException {
      final DataAccessor da = context.getDataAccessor();
      final Path listPath = path.extendPath("*[]");
      final int count = da.count(listPath);
      final Path namePath = listPath.extendPath("name()");
      boolean baseNode = true;

      for (int i = 0; i < count; ++i) {
        baseNode = true;

        // The index is 1-based, so applyIndex is given i + 1.
        if (!BASE_NODES
          .contains(da.get(namePath.applyIndex(0, i + 1, true)))) {
          HTMLUtils.appendComment(parent, "don't collapse"); //$NON-NLS-1$
          baseNode = false;
        } else {
          final Path childPath = listPath.applyIndex(0, i + 1, true);

          final String id = generateId();
          final Element node = doc.getOwnerDocument().createElement("div"); //$NON-NLS-1$

          node.setAttribute("id", id); //$NON-NLS-1$

          final String name = da.get(childPath.extendPath("name()"));

          if (GOAL.equals(name)) {
            node.setAttribute("open", "false"); //$NON-NLS-1$ //$NON-NLS-2$
          } else {
            node.setAttribute("open", "true"); //$NON-NLS-1$ //$NON-NLS-2$
          }
          final String nodeId = da.get(childPath.extendPath("@ID")); //$NON-NLS-1$
          nodeIdMap.put(nodeId, id);
          parent.appendChild(node);
          processDates(childPath);
          createDataIsland(node, childPath);
        }
      }

      // baseNode is still true when the loop does not run, so this condition amounts to count ==
      // 0.
      if (count == 0 && baseNode) {
        HTMLUtils.appendComment(parent, "don't collapse"); //$NON-NLS-1$
      }
    }

    /**
     * getRaw has to return Date objects for these attributes or the cast fails; null values are
     * skipped.
     */
    private void processDates(final Path path) throws DataAccessException {
      for (int i = 0; i < DATE_ATTRIBS.length; ++i) {
        final Date date = (Date) context.getDataAccessor().getRaw(
          path.extendPath("@" + DATE_ATTRIBS[i]));

        if (date != null) {
          if (date.compareTo(earliest) < 0) {
            earliest = date;
          }

          if (date.compareTo(latest) > 0) {
            latest = date;
          }
        }
      }
    }

    /**
     * Reads the config type again rather than the viewType field, which holds the same value. The
     * expected and actual buttons appear only outside statement views, and "show all" always
     * appears; the page has to define showExpected, showActual, showAll and Gantt.tree for the
     * onclick handlers.
     */
    private void outputButtons(final Node parentNode)
      throws DataAccessException {
      if (!"STATEMENT".equals(getConfigValue("type"))) { //$NON-NLS-1$ //$NON-NLS-2$
        // Output the expected/actual buttons first
        final Element top = doc.getOwnerDocument().createElement("div"); //$NON-NLS-1$

        top.setAttribute("id", "button-row-top"); //$NON-NLS-1$ //$NON-NLS-2$
        parentNode.appendChild(top);
        createButton(top, "expected", "showExpected();", //$NON-NLS-1$ //$NON-NLS-2$
          getGanttProperty("button.expected")); //$NON-NLS-1$
        createButton(top, "actual", "showActual();", //$NON-NLS-1$ //$NON-NLS-2$
          getGanttProperty("button.actual")); //$NON-NLS-1$
      }

      // Output the show all button
      final Element bottom = doc.getOwnerDocument().createElement("div"); //$NON-NLS-1$

      bottom.setAttribute("id", "button-row-bottom"); //$NON-NLS-1$ //$NON-NLS-2$
      parentNode.appendChild(bottom);
      createButton(bottom, "all", "showAll(Gantt.tree);", //$NON-NLS-1$ //$NON-NLS-2$
        getGanttProperty("button.show.all")); //$NON-NLS-1$
    }

    /**
     * Reads a named resource string from the CDEJ resources path, which getMonthName uses for
     * month names.
     */
    private String getCdejProperty(final String name)
      throws DataAccessException {
      return context.getDataAccessor().get(ClientPaths.CDEJ_RESOURCES_PATH
        .extendPath(name));
    }

    /**
     * Reads a named entry of GANTT_CHART_BUNDLE from the general resources path.
     */
    private String getGanttProperty(final String name)
      throws DataAccessException {
      return context.getDataAccessor().get(
        ClientPaths.GENERAL_RESOURCES_PATH.extendPath(GANTT_CHART_BUNDLE,
          name));
    }

    /**
     * Builds div.className > a (onclick, href "#") > span; when bidi is on, the text is wrapped in
     * Unicode embedding control characters.
     */
    private void createButton(final Element parentNode,
      final String className, final String click, final String text) {
      final Element root = doc.getOwnerDocument().createElement("div"); //$NON-NLS-1$

      root.setAttribute("class", className); //$NON-NLS-1$
      parentNode.appendChild(root);

      final Element anchor = doc.getOwnerDocument().createElement("a"); //$NON-NLS-1$

      root.appendChild(anchor);
      anchor.setAttribute("onclick", click); //$NON-NLS-1$
      anchor.setAttribute("href", "#"); //$NON-NLS-1$ //$NON-NLS-2$

      final Element span = doc.getOwnerDocument().createElement("span"); //$NON-NLS-1$

      anchor.appendChild(span);

      HTMLUtils.appendText(span,
        BidiUtils.isBidi() ? BidiUtils.addEmbedingUCC(text) : text);
    }

    /**
     * Create the right side of the header.
     */
    private void createRightHeader(final String viewType)
      throws DOMException, DataAccessException {
      // Statement views get column titles; every other view gets a month-name row above a row of
      // day-number images.
      if ("STATEMENT".equals(viewType)) {
        rightHeader.appendChild(createStatementHeaders());
      } else {
        rightHeader.appendChild(createMonthNames());
        rightHeader.appendChild(createDateNumbers());
      }
    }

    /**
     * The three headers match, in order, the three cells that createStatement puts in each row.
     * The element is detached and createRightHeader appends it.
     */
    private Element createStatementHeaders() throws DataAccessException {
      final Element base = createElementClass(null, "div", //$NON-NLS-1$
        "statement-headers");

      createStatementHeader(base, "header-status", "header-text", //$NON-NLS-1$
        "column.status"); //$NON-NLS-1$
      createStatementHeader(base, "header", "header-text", //$NON-NLS-1$
        "column.estimated"); //$NON-NLS-1$
      createStatementHeader(base, "header", "header-text", //$NON-NLS-1$
        "column.actual"); //$NON-NLS-1$

      return base;
    }

    /**
     * Each header is a span with the bundle text followed by the same 18px spacer that the
     * statement rows use, so their widths line up.
     */
    private void createStatementHeader(final Element parent,
      final String outerClass, final String innerClass,
      final String textProperty) throws DataAccessException {
      final Element header = createElementClass(parent, "div", outerClass);
      final Element headerText = createElementClass(header, "span",
        innerClass);

      HTMLUtils.appendText(headerText, getGanttProperty(textProperty));

      final Element imgSpacer1 = createElement(header, "img");

      imgSpacer1.setAttribute("src", imageDir + "spacer_18px.gif");
      imgSpacer1.setAttribute("alt", "");
    }

    /**
     * Emits one label row per base node in pre-order, with ID generatedId + "a", an indent image,
     * an optional toggle image and a link to the node's page, then recurses with the same
     * initialPathSize. parentName is the name of the element whose children are being listed.
     */
    private DocumentFragment createRowHeaders(final Path path,
      final int initialPathSize) throws JDEException {
      final DocumentFragment fragment = doc.getOwnerDocument()
        .createDocumentFragment();
      final DataAccessor da = context.getDataAccessor();
      final int count = da.count(path.extendPath("*[]"));
      // Depth counts path steps below the starting path; the top-level children of the starting
      // path are depth 1.
      int depth = path.size() - initialPathSize + 1;
      final String parentName = da.get(path.extendPath("name()"));

      for (int i = 1; i <= count; i++) {
        final Path childPath = path.extendPath("*[" + i + "]");
        final String name = da.get(childPath.extendPath("name()"));

        if (BASE_NODES.contains(name)) {
          final String id = da.get(childPath.extendPath("@ID")); //$NON-NLS-1$
          final String generatedId = nodeIdMap.get(id);

          String className = "row-header ";

          if (INTEGRATEDSERVICEPLAN.equals(name)) {
            className += "integratedserviceplan"; //$NON-NLS-1$
          } else if (SERVICEPLANGROUP.equals(name)) {
            className += "serviceplangroup"; //$NON-NLS-1$
          } else if (GOAL.equals(name)) {
            className += "goal"; //$NON-NLS-1$
          } else if (SUBGOAL.equals(name)) {
            className += "subgoal"; //$NON-NLS-1$
          }

          final Element outerDiv = createElement(fragment, "div", //$NON-NLS-1$
            generatedId + "a", className, null); //$NON-NLS-1$

          // Each depth level below the top adds 8px, and plan items and milestones add 14px more,
          // so a plan item at depth 3 gets 2 * 8 + 14 = 30px.
          int imageWidth = (depth - 1) * 8;

          if (PLAN_ITEM.equals(name)
            || MILESTONE.equals(name)) {
            imageWidth += 14;
          }

          final Element image = createElement(outerDiv, "img"); //$NON-NLS-1$

          image.setAttribute("src", imageDir + "indent.gif"); //$NON-NLS-1$ //$NON-NLS-2$
          image.setAttribute("alt", ""); //$NON-NLS-1$ //$NON-NLS-2$
          image.setAttribute("height", "24"); //$NON-NLS-1$ //$NON-NLS-2$
          image.setAttribute("width", imageWidth + "px");

          // Because && groups before ||, the parent check applies only to MILESTONE: the other
          // five kinds listed always get a toggle, a milestone gets one unless its parent is a
          // SUBGOAL, and a PLAN_ITEM never does.
          if (name.equals(INTEGRATEDSERVICEPLAN) ||
            name.equals(SERVICEPLANGROUP) ||
            name.equals(GOAL) || name.equals(SUBGOAL) ||
            name.equals(PLAN_GROUP) ||
            name.equals(MILESTONE)
            && !parentName.equals(SUBGOAL)) {
            final Element toggleImage = createElement(outerDiv, "img");

            toggleImage.setAttribute("src", imageDir + "collapse.gif"); //$NON-NLS-1$ //$NON-NLS-2$
            toggleImage.setAttribute("alt", ""); //$NON-NLS-1$ //$NON-NLS-2$
            toggleImage.setAttribute("onclick", //$NON-NLS-1$
              "toggle('" + generatedId + "', this)"); //$NON-NLS-1$ //$NON-NLS-2$
            toggleImage.setAttribute("id", //$NON-NLS-1$
              generatedId + "img"); //$NON-NLS-1$
          }
          final Element anchor = createElement(outerDiv, "a");
          String href = "";
          String hrefEnd = "";

          anchor.setAttribute("target",
            "true".equals(getConfigValue("isOpenLinkInNewWindow"))? "_blank" : "_self");

          final String caseID = da
            .get(childPath.extendPath("@CASE_ID"));


          // Each kind has its own configured home page and ID parameter name; subgoals and plan
          // groups put caseID, and for plan groups also planContentType, in front of the ID
          // parameter.
          if (INTEGRATEDSERVICEPLAN.equals(name)) {
            href = getConfigValue("integratedServicePlanHomePageId");
            hrefEnd = getConfigValue("integratedServicePlanIdParamName");
          } else if (SERVICEPLANGROUP.equals(name)) {
            href = getConfigValue("servicePlanGroupHomePageId");
            hrefEnd = getConfigValue("servicePlanGroupIdParamName");
          } else if (GOAL.equals(name)) {
            href = getConfigValue("goalHomePageId");
            hrefEnd = getConfigValue("goalIdParamName");
          } else if (SUBGOAL.equals(name)) {
            href = getConfigValue("subgoalHomePageId");
            hrefEnd = "caseID=" + caseID + "&"
              + getConfigValue("subgoalIdParamName");
          } else if (PLAN_GROUP.equals(name)) {
            href = getConfigValue("planGroupHomePageId");
            final String planContentType = da
              .get(childPath.extendPath("@PLAN_CONTENT_TYPE"));
            hrefEnd = "planContentType=" + planContentType + "&caseID="
              + caseID + "&"
              + getConfigValue("planGroupIdParamName");
          } else if (PLAN_ITEM.equals(name)) {
            href = getConfigValue("planItemHomePageId");
            hrefEnd = getConfigValue("planItemIdParamName");
          } else if (MILESTONE.equals(name)) {
            href = getConfigValue("milestoneHomePageId");
            hrefEnd = getConfigValue("milestoneIdParamName");
          }

          // The link uses the node's own @ID, not the generated ID; a goal, for example, becomes
          // goalHomePageId + "Page.do?" + goalIdParamName + "=" + ID + "&" + urlParams.
          href = href + "Page.do?" + hrefEnd + "=" + id + "&" + urlParams;

          href = RequestUtils.replaceOrAddURLHashToken(href,
            (String) context.getDataAccessor()
              .getRaw(SECURE_URL_USERNAME_INFO));

          anchor.setAttribute("href", href);
          // subgoal, plan group and milestone pages open in a modal
          if (SUBGOAL.equals(name) || PLAN_GROUP.equals(name)
            || MILESTONE.equals(name)) {
            anchor.setAttribute("onClick", "CEFUtils.showInModal(event);");
          }
          final String text = da.get(childPath.extendPath("@NAME"));

          HTMLUtils.appendText(anchor,
            BidiUtils.isBidi() ? BidiUtils.addEmbedingUCC(text) : text);

          final String participantName = getAttribute(childPath,
            "PARTICIPANT_NAME");

          // When a participant name is present, it follows the node name as " : name" inside the
          // same link.
          if (participantName != null) {
            HTMLUtils.appendText(anchor, " : " + participantName);
          }

          fragment.appendChild(createRowHeaders(childPath, initialPathSize));
        }
      }

      return fragment;
    }

    /**
     * Create the months names headers part.
     */
    private Element createMonthNames() throws DOMException,
      DataAccessException {
      // The row spans dataWidth and holds one month-name cell for every month from the start month
      // to the end month.
      final Element base = createElement(null, "div", null, "month-names", //$NON-NLS-1$ //$NON-NLS-2$
        dataWidth);

      base.appendChild(createMonthHeader(startDateMonth, startDateYear,
        false));

      return base;
    }

    /**
     * Create the dates part of the header.
     */
    private Element createDateNumbers() throws DOMException,
      DataAccessException {
      // Today's marker is added only when currentDateOffset is positive. In LTR it sits at 17 *
      // (current - start) and in RTL at 17 * (end - current), which is 1px and 2px less than the
      // row markers from getCurrentDateStyle.
      String style = dataWidth + ";";

      if (currentDateOffset > 0) {
        final String language = getLocale().getLanguage();
        final boolean isRTL = language
          .equals(ISPSPGGanttChartViewRenderer.ARABIC
            .getLanguage())
          || language.equals(ISPSPGGanttChartViewRenderer.HEBREW
            .getLanguage());
        style += "background: #fff url(" + imageDir
          + "current_date.gif) "
          + (isRTL ? 17 * (endDateOffset - currentDateOffset)
            : 17 * (currentDateOffset - startDateOffset))
          + "px 1px no-repeat";
      }
      final Element base = createElement(null, "div", null, "date-numbers",
        style);

      base.appendChild(createMonthHeader(startDateMonth, startDateYear,
        true));

      return base;
    }

    private DocumentFragment createMonthHeader(final int startMonth,
      final int year, final boolean isDates)
      throws DOMException, DataAccessException {
      // Every call starts at the first year, so the start month applies only to the first pass of
      // the loop.
      return createMonthHeader(startMonth, year, isDates, true);
    }

    /**
     * Create the header sections, one per year, from the start year up to the
     * end year.
     */
    private DocumentFragment createMonthHeader(final int startMonth,
      final int year, final boolean isDates, final boolean isFirstYear)
      throws DOMException, DataAccessException {
      // Emits one block per year from year to endDateYear; the do-while always emits at least one.
      // For example, a start in month 10 of year Y and an end in month 2 of Y + 1 gives months 10
      // to 11 of Y and then months 0 to 2 of Y + 1.
      final DocumentFragment fragment = doc.getOwnerDocument()
        .createDocumentFragment();
      int counter = 0;

      do {
        final int yearStartMonth = isFirstYear && counter == 0
          ? startMonth
          : 0;

        final int currentYear = year + counter;
        final int yearEndMonth = currentYear == endDateYear
          ? endDateMonth
          : 11;

        if (isDates) {
          fragment.appendChild(outputHeaderDatesForOneYear(yearStartMonth,
            yearEndMonth, isLeapYear(currentYear)));
        } else {
          fragment
            .appendChild(
              outputHeaderNamesForOneYear(
                yearStartMonth, yearEndMonth, currentYear,
                isLeapYear(currentYear)));
        }

        counter++;

      } while (year + counter <= endDateYear);

      return fragment;
    }

    /**
     * Output the month names part of the header for the current year.
     */
    private DocumentFragment outputHeaderNamesForOneYear(
      final int startMonth, final int endMonth, final int year,
      final boolean isLeapYear) throws DataAccessException {
      // Emits one cell per month from startMonth to endMonth, each 17px per day minus 1, so a
      // 30-day month is 509px wide, with the localized month name followed by the year.
      final DocumentFragment fragment = doc.getOwnerDocument()
        .createDocumentFragment();
      int counter = 0;

      do {
        final int currentMonth = startMonth + counter;
        final int daysInMonth = getDaysInMonth(currentMonth, isLeapYear);
        final String style = "width:" + (daysInMonth * 17 - 1) + "px";
        final Element div = createElement(fragment, "div", null,
          "month-name", style);

        final String monthName = getMonthName(currentMonth);
        final Element span;

        // With bidi on, the span gets a direction style generated from the month name.
        if (BidiUtils.isBidi()) {
          span = createElement(div, "span", null, "month-name-text",
            BidiUtils.generateStyleWithDirAttrStr(monthName));
        } else {
          span = createElementClass(div, "span", "month-name-text");
        }

        HTMLUtils.appendText(span, monthName);
        HTMLUtils.appendText(span, " " + year);

        counter++;

      } while (startMonth + counter <= endMonth);

      return fragment;
    }

    /**
     * Output the dates part of the header as month images.
     */
    private DocumentFragment outputHeaderDatesForOneYear(
      final int startMonth, final int endMonth, final boolean isLeapYear) {

      // Emits one image per month, named by its day count (month28 to month31), so the image
      // itself sets the width.
      final DocumentFragment fragment = doc.getOwnerDocument()
        .createDocumentFragment();

      int counter = 0;

      final String language = getLocale().getLanguage();
      final boolean isRTL = language
        .equals(ISPSPGGanttChartViewRenderer.ARABIC
          .getLanguage())
        || language.equals(ISPSPGGanttChartViewRenderer.HEBREW
          .getLanguage());
      // A local copy is changed for RTL so the field used by every other image stays as it was.
      // replace changes each occurrence of "classic" in the path, and RTL also adds a "_rtl" file
      // suffix.
      String imageDir = this.imageDir;
      String imageExt = ".gif";

      // Switch the direction of month images in case of RTL languages.
      if (isRTL) {
        imageDir = imageDir.replace("classic",
          "classic_rtl");
        imageExt = "_rtl" + imageExt;
      }

      do {
        final int currentMonth = startMonth + counter;
        final int daysInMonth = getDaysInMonth(currentMonth, isLeapYear);
        final Element img = fragment.getOwnerDocument().createElement(
          "img");

        img.setAttribute("alt", "");
        img.setAttribute("src", imageDir + "month" + daysInMonth
          + imageExt);

        fragment.appendChild(img);
        counter++;

      } while (startMonth + counter <= endMonth);

      return fragment;
    }

    /**
     * Get the month name for the given month number.
     */
    private String getMonthName(final int month)
      throws DataAccessException {
      // Months are zero-based, so month 0 reads the resource Text.month1.
      return getCdejProperty("Text.month" + (month + 1)); //$NON-NLS-1$
    }

    /**
     * Get the number of days in the given month.
     */
    private int getDaysInMonth(final int month, final boolean isLeapYear) {
      // Months 0 to 6 follow the even/odd pattern: even months (January, March, May, July) have 31
      // days, month 1 has 28 or 29, and April and June have 30. From month 7 the pattern flips, so
      // odd months (August, October, December) have 31 and September and November have 30.
      if (month < 7) {
        if (month % 2 == 0) {
          return 31;
        }

        if (month == 1) {
          return isLeapYear ? 29 : 28;
        } else {
          return 30;
        }
      }

      return month % 2 == 1 ? 31 : 30;
    }

    private boolean isLeapYear(final int year) {
      // && groups before ||, so this is the Gregorian rule: a year divisible by 4 is leap, except
      // century years, which are leap only when divisible by 400.
      return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
    }

    /**
     * Starts with __o3rpu set to the escaped client URL, then appends every request parameter
     * except __o3rpu, caseID and servicePlanGroupDeliveryId, each name and value URL-escaped.
     * Parameters a=1 and caseID=7 therefore give "__o3rpu=<url>&a=1".
     */
    private String getUrlParameters(final RendererContext context)
      throws DataAccessException, RequestException {

      final StringBuffer returnValue = new StringBuffer();
      String parameterValue = null;
      final List<String> paramNames = context.getDataAccessor()
        .getList(ClientPaths.PARAM_PATH.extendPath("[]"));

      returnValue.append("__o3rpu=" + RequestUtils
        .escapeURL(context.getDataAccessor().get(
          ClientPaths.REQUEST_PATH_INFO_PATH
            .extendPath("client-url"))));

      for (final String parameterName : paramNames) {
        if (!parameterName.equals("__o3rpu")
          && !parameterName.equals("caseID")
          && !parameterName.equals("servicePlanGroupDeliveryId")) {
          parameterValue = context.getDataAccessor()
            .get(ClientPaths.PARAM_PATH.extendPath(parameterName));
          returnValue.append("&").append(RequestUtils.escapeURL(parameterName))
            .append("=").append(RequestUtils.escapeURL(parameterValue));
        }
      }

      return returnValue.toString();
    }

    /**
     * Writes the page variables initialScrollPos, chartHeight and heightOffset; the two heights
     * come verbatim from config.
     */
    private void createInitialJS(final Path path, final String attrValue)
      throws DataAccessException {
      final StringBuffer buf = new StringBuffer("var initialScrollPos = ");

      final String language = getLocale().getLanguage();
      final boolean isRTL = language
        .equals(ISPSPGGanttChartViewRenderer.ARABIC
          .getLanguage())
        || language.equals(ISPSPGGanttChartViewRenderer.HEBREW
          .getLanguage());

      // A CLOSED view starts at ±101. When today lies strictly inside the range, the position is
      // (current - start) * 17 - 85, which is five day columns before today: 20 days in gives 255,
      // negated for RTL. In every other case the scroll position is 0.
      if ("CLOSED".equals(attrValue)) {
        buf.append(isRTL ? "101" : "-101");
      } else if (currentDateOffset > startDateOffset
        && currentDateOffset < endDateOffset) {
        buf.append(((currentDateOffset - startDateOffset) * 17 - 85)
          * (isRTL ? -1 : 1));
      } else {
        buf.append("0");
      }

      buf.append(";");
      buf.append("var chartHeight=")
        .append(getConfigValue("height")).append(";");
      buf.append("var heightOffset=")
        .append(getConfigValue("heightOffset")).append(";");

      context.includeScripts("text/javascript", new String[] { buf.toString() });
    }

    /**
     * Static and synchronized because the counter is shared by all renders. With the counter at
     * its initial 1, the first ID is N10002; once the counter passes 1000000 it is set to 0 and
     * the next ID is N10000.
     */
    private static synchronized String generateId() {
      idCounter++;

      // The variable should never be anywhere near big
      // enough to cause this.
      if (idCounter > 1000000) {
        idCounter = 0;
      }

      return "N" //$NON-NLS-1$
        + (10000 + idCounter);
    }

    /**
     * This is the latest date across all activities.
     */
    public Date getLatestDate() {
      // Returns null when no activity date moved latest off its far-past seed, and initializeDates
      // then falls back to today.
      Date initial = null;

      try {
        initial = dateFormat.parse(LATEST_DATE_INITIAL);
      } catch (final ParseException e) {
        // This should never happen.
        return null;
      }

      if (latest.equals(initial)) {
        return null;
      }

      return latest;
    }

    /**
     * This is the earliest date across all activities.
     */
    public Date getEarliestDate() {
      // Returns null when no activity date moved earliest off its far-future seed, and
      // initializeDates then falls back to today.
      Date initial = null;

      try {
        initial = dateFormat.parse(EARLIEST_DATE_INITIAL);
      } catch (final ParseException pe) {
        // This should never happen.
        return null;
      }

      if (earliest.equals(initial)) {
        return null;
      }

      return earliest;
    }

    /**
     * The preference string is parsed as a Boolean, so only "true" in any letter case enables high
     * contrast; a null value or a JDEException gives false, and the exception is printed.
     */
    private boolean isAppInHighContrastMode(
      final RendererContext context)
      throws DataAccessException {
      final Path PREFS_PATH = ClientPaths.SCOPED_ATTRIBUTE_PATH
        .extendPath("session", "__o3uprefs"); //$NON-NLS-1$ //$NON-NLS-2$

      final UserPreferences prefs = (UserPreferences) context
        .getDataAccessor().getRaw(PREFS_PATH);

      boolean ishighContrastMode = false;

      try {
        ishighContrastMode = new Boolean(
          (String) prefs.getUserPreference("high.contrast.enabled"))
          .booleanValue();
      } catch (final JDEException e) {
        e.printStackTrace();
      }

      return ishighContrastMode;
    }
  }

  /**
   * Static access to the ID counter shared by every render, for subclasses and classes in the same
   * package.
   */
  static protected int getIdCounter() {
    return idCounter;
  }

  /**
   * Overwrites the shared counter; the next generateId call increments whatever value is set here.
   */
  static protected void setIdCounter(final int idCounter) {
    ISPSPGGanttChartViewRenderer.idCounter = idCounter;
  }

  /**
   * Renders the Gantt Chart viewer.
   */
  @Override
  public void render(final Field field, final DocumentFragment fragment,
    final RendererContext context, final RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    // A new container is created for each call, so no per-render field carries over from one
    // render to the next.
    new ISPSPGGanttChartContainer().render(field, fragment, context, contract);

  }

}
