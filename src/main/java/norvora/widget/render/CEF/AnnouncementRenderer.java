/*
 * Renders a service announcements player. It reads announcement records from the bound data source
 * and serialises them, together with the button image sources, into a JSON object. That object is
 * assigned to a page-level JavaScript variable named announcements, and a span is appended for a
 * client-side AnnouncementsPlayer widget. render derives the announcements path once and passes it
 * to both steps: the script step reads every announcement through the data accessor, while the
 * span step reads only the labels and the timing attributes. Localised strings come from one
 * properties bundle under the general resources path, and in bidirectional mode each displayed
 * string is wrapped with embedding characters.
 */
package norvora.widget.render.CEF;

import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.domain.render.view.AbstractViewRenderer;
import norvora.util.client.model.Field;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.dom.html2.HTMLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Class to render a list of service announcements in an announcements player.
 */
public class AnnouncementRenderer extends AbstractViewRenderer {

  /**
   * Define the kind of script to add
   */
  private static final String TEXT_JAVASCRIPT = "text/javascript";

  /**
   * Name of the json time key
   */
  private static final String JSON_KEY_TIME = "time";
  /**
   * Name of the json date key
   */
  private static final String JSON_KEY_DATE = "date";
  /**
   * Names of the json keys used in the file
   */
  private static final String JSON_KEY_TEXT = "text";

  /**
   * Keys of each button image object built by getImagesAsJSON.
   */
  private static final String JSON_KEY_TYPE = "type";

  private static final String JSON_KEY_IMG = "img";

  private static final String JSON_KEY_IMG_FOCUS = "imgFocus";

  private static final String JSON_KEY_ALT = "alt";

  /**
   * Path to the properties file containing the i18n text content.
   */
  private static final String PROPERTIES_FILE = "norvora.widget.render.infrastructure.i18n.Announcement";

  /**
   * Both steps work from the same path, the announcements child of the field's bound source, and
   * the scripts are registered before the span is appended to the fragment.
   */
  @Override
  public void render(final Field field, final DocumentFragment docFragment,
    final RendererContext context, final RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {
    Path announcementsPath = field.getBinding().getSourcePath()
      .extendPath(
        new String[] {"announcements"});
    insertJavascript(context, announcementsPath);

    appendAnnouncementSpanElement(docFragment, context, announcementsPath);

  }

  /**
   * Registers the player and utility script files, then one inline script declaring the variable
   * that the span's announcementsId attribute names.
   */
  private void insertJavascript(final RendererContext context,
    final Path announcementsPath) throws DataAccessException {
    context
      .includeScriptURIs(TEXT_JAVASCRIPT,
        new String[] {
          "../CDEJ/jscript/AnnouncementsPlayer.js"});
    context.includeScriptURIs(TEXT_JAVASCRIPT,
      new String[] {
        "../CDEJ/jscript/CEFUtils.js"});
    JSONArray announcements = getAnnouncementsAsJSONArray(context,
      announcementsPath);
    JSONArray images = getImagesAsJSONArray(context);
    insertAnnouncementsJSVar(context, announcements, images);
  }

  private void insertAnnouncementsJSVar(final RendererContext context,
    final JSONArray announcements, final JSONArray images)
    throws DataAccessException {
    String announcementsJSVar = "var announcements=";
    // When there are no announcements the variable gets an empty literal, and the image objects
    // already built by the caller are left out of the output.
    if (announcements.size() > 0) {
      try {
        JSONObject announcementsJSONObject = new JSONObject();
        announcementsJSONObject.put("announcements", announcements);
        announcementsJSONObject.put("images", images);
        announcementsJSVar += String.format("%s;", announcementsJSONObject);
      } catch (JSONException e) {
        // A serialisation failure falls back to the same empty literal, so the page still declares
        // the variable.
        e.printStackTrace();
        announcementsJSVar += "{announcements:[], images:[]};";
      }

    } else {
      announcementsJSVar += "{announcements:[], images:[]};";
    }

    context.includeScripts(TEXT_JAVASCRIPT,
      new String[] {
        announcementsJSVar});
  }

  private JSONArray getImagesAsJSONArray(final RendererContext context)
    throws DataAccessException {
    JSONArray images = new JSONArray();

    // This list sets the order of entries in the images array: play, pause, next, last.
    List<String> buttons = Arrays.asList("play", "pause", "next", "last");

    for (String button : buttons) {
      try {
        images.put(getImagesAsJSON(context, button));
      } catch (JSONException e) {
        e.printStackTrace();
        // Stops at the first failure, so the array keeps only the buttons added before it.
        break;
      }
    }
    return images;
  }

  /**
   * Each button needs two bundle keys; for "next" these are announcements.imgsrc.next and
   * announcements.imgsrc.nextFocus. A JSONException is printed and the object is returned with
   * whatever entries were added before it.
   */
  private JSONObject getImagesAsJSON(final RendererContext context,
    final String buttonType) throws DataAccessException {
    JSONObject image = new JSONObject();

    Path textPath = ClientPaths.GENERAL_RESOURCES_PATH
      .extendPath(new String[] { PROPERTIES_FILE });

    try {
      String imgSrc = context.getDataAccessor().get(textPath
        .extendPath(new String[] { "announcements.imgsrc." + buttonType }));
      String imgSrcFocus = context.getDataAccessor().get(textPath
        .extendPath(
          new String[] { "announcements.imgsrc." + buttonType + "Focus" }));
      image.append(JSON_KEY_TYPE, buttonType);
      image.append(JSON_KEY_IMG, imgSrc);
      image.append(JSON_KEY_IMG_FOCUS, imgSrcFocus);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return image;
  }

  private JSONArray getAnnouncementsAsJSONArray(final RendererContext context,
    final Path announcementsPath) throws DataAccessException {
    JSONArray announcements = new JSONArray();
    List<Path> allAnnouncements = getAnnouncements(context, announcementsPath);
    for (Path announcement : allAnnouncements) {
      try {
        announcements.put(getAnnouncementAsJSON(context, announcement));
      } catch (JSONException e) {
        e.printStackTrace();
        // Stops at the first failure, so only the announcements before it reach the page.
        break;
      }
    }
    return announcements;
  }

  /**
   * Builds one path per announcement by applying index i to the announcement[] step, for i from 1
   * up to the count; with a count of 3 this yields indices 1, 2 and 3. The loop condition calls
   * getNumberOfAnnouncements on every pass, so the count is queried from the data accessor one
   * time more than there are announcements.
   */
  private List<Path> getAnnouncements(final RendererContext context,
    final Path announcementsPath) throws DataAccessException {
    List<Path> announcements = new ArrayList<Path>();
    for (int i = 1; i <= getNumberOfAnnouncements(context, announcementsPath); i++) {
      announcements.add(announcementsPath
        .extendPath(new String[] {
          "announcement[]"})
        .applyIndex(0, i, true));
    }
    return announcements;
  }

  /**
   * Counts the announcement[] entries under the announcements path; zero gives an empty list and,
   * downstream, the empty JavaScript literal.
   */
  private int getNumberOfAnnouncements(final RendererContext context,
    final Path announcementsPath) throws DataAccessException {
    Path announcementPath = announcementsPath
      .extendPath(new String[] {
        "announcement[]"});
    return context.getDataAccessor()
      .count(announcementPath);
  }

  /**
   * Reads id, text, start date and start time relative to one announcement path. In bidi mode the
   * text carries embedding characters, while bidiDir is resolved from the unwrapped text; outside
   * bidi mode no bidiDir key is written. On a JSONException the partly filled object is returned.
   */
  private JSONObject getAnnouncementAsJSON(final RendererContext context,
    final Path announcementPath) throws DataAccessException {

    JSONObject announcement = new JSONObject();
    try {
      announcement.append("id",
        getData(context, announcementPath, "@id"));
      String text = getData(context, announcementPath, "text");
      announcement.append(JSON_KEY_TEXT,
        BidiUtils.isBidi() ? BidiUtils.addEmbedingUCC(text) : text);
      announcement.append(JSON_KEY_DATE,
        getData(context, announcementPath, "start/@date"));
      announcement.append(JSON_KEY_TIME,
        getData(context, announcementPath, "start/@time"));
      if (BidiUtils.isBidi()) {
        announcement.append("bidiDir",
          BidiUtils.getResolvedBaseTextDirection(text));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return announcement;
  }

  private void appendAnnouncementSpanElement(final DocumentFragment fragment,
    final RendererContext context, final Path announcementsPath)
    throws DataAccessException {

    Element announcementTicker = fragment.getOwnerDocument()
      .createElement("span");

    // dojoType marks the span for the AnnouncementsPlayer widget, and announcementsId names the
    // JavaScript variable declared by insertAnnouncementsJSVar, so the two strings must stay in
    // step.
    announcementTicker.setAttribute("dojoType", "AnnouncementsPlayer");

    announcementTicker.setAttribute("announcementsId", "announcements");

    // The label, the alternative texts for the last, play, pause and next buttons, and the link
    // title all come from this bundle, each wrapped for bidi in the same way as announcement text.
    Path textPath = ClientPaths.GENERAL_RESOURCES_PATH
      .extendPath(new String[] { PROPERTIES_FILE });
    String label = context.getDataAccessor().get(
      textPath.extendPath(new String[] { "announcements.label" }));
    announcementTicker.setAttribute("label",
      BidiUtils.isBidi() ? BidiUtils.addEmbedingUCC(label) : label);

    String last = context.getDataAccessor().get(
      textPath.extendPath(new String[] { "announcements.alttext.last" }));
    announcementTicker.setAttribute("altTextLast",
      BidiUtils.isBidi() ? BidiUtils.addEmbedingUCC(last) : last);

    String play = context.getDataAccessor().get(
      textPath.extendPath(new String[] { "announcements.alttext.play" }));
    announcementTicker.setAttribute("altTextPlay",
      BidiUtils.isBidi() ? BidiUtils.addEmbedingUCC(play) : play);

    String pause = context.getDataAccessor().get(
      textPath.extendPath(new String[] { "announcements.alttext.pause" }));
    announcementTicker.setAttribute("altTextPause",
      BidiUtils.isBidi() ? BidiUtils.addEmbedingUCC(pause) : pause);

    String next = context.getDataAccessor().get(
      textPath.extendPath(new String[] { "announcements.alttext.next" }));
    announcementTicker.setAttribute("altTextNext",
      BidiUtils.isBidi() ? BidiUtils.addEmbedingUCC(next) : next);

    String fullTextURLTitleText = context.getDataAccessor().get(
      textPath.extendPath(new String[] { "announcements.titleTextForLink" }));
    announcementTicker.setAttribute("fullTextURLTitleText",
      BidiUtils.isBidi() ? BidiUtils.addEmbedingUCC(fullTextURLTitleText)
        : fullTextURLTitleText);

    // These four values are read from attributes of the announcements node itself, not from an
    // individual announcement, and are copied unchanged.
    announcementTicker.setAttribute("fullTextURL",
      getData(context, announcementsPath, "@fullTextURL"));

    announcementTicker.setAttribute("timeIn",
      getData(context, announcementsPath, "@timeIn"));

    announcementTicker.setAttribute("timeOut",
      getData(context, announcementsPath, "@timeOut"));

    announcementTicker.setAttribute("timeDisplayed",
      getData(context, announcementsPath, "@timeDisplayed"));

    // The comment node ensures the span always has a child node.
    HTMLUtils.appendComment(announcementTicker, "filler");

    fragment.appendChild(announcementTicker);
  }

  private String getData(final RendererContext context,
    final Path announcementsPath, final String data)
    throws DataAccessException {
    return context.getDataAccessor()
      .get(announcementsPath.extendPath(new String[] { data }));
  }

}
