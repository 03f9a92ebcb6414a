/*
 * Checks the pod container and pod renderers end to end: column layout and drag locks, lazy
 * loading, the configuration console, filters, tabs, headers, home links and week calendars.
 * container builds a Choice code table and a POD_CONTAINER property whose config holds the layout
 * and CONSOLE, then renders it with p/pc as both source and target so the editable parts register
 * fields under /p/pc. podA places a resource-titled pod a beside POD_B in TWO_COLUMNS. calendarPod
 * and todayTitle build a week calendar around the current day and the title cell expected for it.
 */
package norvora.widget.render.infrastructure;

import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import norvora.example.Pages;

import org.junit.Test;

/**
 * The pod container, its pods and their filters, tabs, headers and week
 * calendars, rendered through the example.
 */
public class PodsTest {

  /**
   * A multiple choice of codes a and b with only a selected; the code table in container gives
   * them the labels A and B.
   */
  private static final String CONSOLE = "<config-console><data domain="
    + "'CHOICE'><choice type='multiple' maxcols='2'><options><sequence domain="
    + "'CHOICE'><value>a</value><value>b</value></sequence></options>"
    + "<selections><sequence><value>a</value></sequence>"
    + "</selections></choice></data></config-console>";

  /**
   * Widths 70 and 30 become the grid's colWidths, and pod b is locked in the second column, so it
   * renders with dragRestriction true.
   */
  private static final String TWO_COLUMNS = "<container-layout><col width="
    + "'70'><sequence><value>a</value></sequence></col><col width='30'>"
    + "<sequence><value locked='true'>b</value></sequence></col>"
    + "</container-layout>";

  private static final String POD_B = "<pod id='b' domain='POD'><config>"
    + "<data><title text='Beta'/></data></config><data domain='SVR_DATETIME'"
    + " omitTargetPath='true'>2026-12-24T09:30:00</data></pod>";

  /**
   * @return a pod container p/pc (attributes, layout, pods) and its
   *         rendering.
   */
  private static String container(String attributes, String layout,
    String pods) {
    return "<code-table name='Choice'><code value='a'>A</code><code value="
      + "'b'>B</code><code value='OPEN'>Open</code></code-table>"
      + "<property path='p/pc' domain='POD_CONTAINER'><pod-container "
      + attributes + ">"
      + "<pod-container-config>" + layout + CONSOLE + "</pod-container-config>"
      + pods + "</pod-container></property>"
      + "<render domain='POD_CONTAINER' source='p/pc' target='p/pc'/>";
  }

  /**
   * @return the pod container with pod a (config data, body data) in the
   *         first column and pod b in the second.
   */
  private static String podA(String config, String data) {
    // Pod a names the Pods bundle, so its title key pod.cases.title and the keys in its config
    // resolve through that bundle, here to My cases.
    return container("", TWO_COLUMNS, "<pod id='a' domain='POD' "
      + "textresource='norvora.example.i18n.Pods'><config><data><title text="
      + "'pod.cases.title'/>" + config + "</data></config>" + data + "</pod>"
      + POD_B);
  }

  private static final String TEXT_A =
    "<data domain='SVR_STRING' omitTargetPath='true'>Alpha</data>";

  @Test
  public void containerLaysOutItsPodsInColumns() throws Exception {
    String out = Pages.run(podA("", TEXT_A));
    assertTrue(out, out.contains("colWidths=\"70,30\" dojoType=\"dojox.layout"
      + ".GridContainer\""));
    assertTrue(out, out.contains("nbZones=\"2\""));
    // The close button's alt text is pod a's resolved title followed by close.
    assertTrue(out, out.contains("column=\"1\" dndType=\"Pod\" dojoType=\""
      + "norvora.cefwidgets.pods.Pod\" dragRestriction=\"false\" id=\"a\" "
      + "podCloseButtonAltText=\"My cases close\""));
    assertTrue(out, out.contains("title=\"My cases\" toggleable=\"true\"><div "
      + "class=\"pod-body\" id=\"a_body\">Alpha</div></div>"));
    assertTrue(out, out.contains("column=\"2\" dndType=\"Pod\" dojoType=\""
      + "norvora.cefwidgets.pods.Pod\" dragRestriction=\"true\" id=\"b\""));
    assertTrue(out, out.contains(">Dec 24, 2026, 9:30 AM</div>"));
    // The selected option a is a checked checkbox titled with its code table label A. It is
    // registered under choice/config-console/selected-options with that label and the CHOICE
    // domain.
    assertTrue(out, out.contains("<input checked class=\"checkbox-control "
      + "norvora-checkbox\" id=\"__o3fwp.1\" name=\"__o3fwp.1\" title=\"A\""));
    assertTrue(out, out.contains("<a class=\"app-help-link\" href=\"help/"
      + "TestPage.html\" target=\"_blank\">Help</a>"));
    assertTrue(out, out.contains("/p/pc/choice/config-console/selected-options"
      + "/a label=A domain=CHOICE"));
    // A reset field and one DNDCol field per column, numbered from 0, are registered beside the
    // console.
    assertTrue(out, out.contains("/p/pc/page/config/reset label= "));
    assertTrue(out, out.contains("/p/pc/col/0 label=DNDCol0 "));
    assertTrue(out, out.contains("/p/pc/col/1 label=DNDCol1 "));
  }

  @Test
  public void lazyLoadHidesThePodsBelowTheInitialRows() throws Exception {
    // With lazyLoadInitialRows 1 in a single column, pod a fills the first row and renders
    // normally, while pod b falls below it and gets the hidden-pod class and a visibility:hidden
    // style.
    String out = Pages.run(container("lazyLoad='true' lazyLoadInitialRows="
      + "'1'", "<container-layout><col><sequence><value>a</value><value>b"
      + "</value></sequence></col></container-layout>", "<pod id='a' domain="
      + "'POD'><data domain='SVR_STRING' omitTargetPath='true'>A</data></pod>"
      + POD_B));
    assertTrue(out, out.contains("dojoType=\"norvora.cefwidgets.pods.Pod\" "
      + "dragRestriction=\"false\" id=\"a\""));
    assertTrue(out, out.contains("<div class=\" pod-styling hidden-pod\" "
      + "closable=\"true\" column=\"1\" dndType=\"Pod\" dragRestriction="
      + "\"false\" id=\"b\""));
    assertTrue(out, out.contains("style=\"visibility:hidden\""));
  }

  @Test
  public void helpLinkLeavesTheStyleSheetAtTheTop() throws Exception {
    String out = Pages.run(podA("", TEXT_A));
    // The render output begins directly with the Portlet.css link, so nothing, the help link
    // included, is written ahead of the stylesheet.
    assertTrue(out, out.contains("== render POD_CONTAINER p/pc\n<link href="
      + "\"../CDEJ/jscript/norvora/cefwidgets/pods/Portlet.css\""));
  }

  @Test
  public void absentDefaultRecordIsAnEmptyString() throws Exception {
    String out = Pages.run(podA("", TEXT_A));
    // With no default record configured, the script variable is still written, set to an empty
    // quoted string.
    assertTrue(out, out.contains("\nvar jsDefaultRecord = '';\n"));
  }

  @Test
  public void podFiltersShowEachSettingWithItsLabel() throws Exception {
    // filter.status resolves through the bundle to Status, while Kind is shown as given. The first
    // setting gets filter-first plus its cssClasses st, and the last gets filter-last with an
    // empty class slot.
    String out = Pages.run(podA("<pod-settings style='pod-filters'>"
      + "<pod-setting filter-id='s' label='filter.status' cssClasses='st'>"
      + "<data domain='CHOICE'><choice type='multiple' maxcols='1'><options>"
      + "<sequence domain='CHOICE'><value>OPEN</value></sequence></options>"
      + "<selections><sequence/></selections></choice></data></pod-setting>"
      + "<pod-setting filter-id='k' label='Kind'><data domain='SVR_STRING' "
      + "omitTargetPath='true'>any</data></pod-setting></pod-settings>",
      TEXT_A));
    assertTrue(out, out.contains("<div dojoType=\"norvora.cefwidgets.pods."
      + "PodSettings\" name=\"a_PortletSettings\"><div class=\"filters\"><div "
      + "class=\"filter filter-font filter-first st\"><span class=\"filter-"
      + "title\">Status</span>"));
    assertTrue(out, out.contains("<div class=\"filter filter-font filter-last"
      + " \"><span class=\"filter-title\">Kind</span><input "));
    assertTrue(out, out.contains("<div class=\"podcontrol-button-center\">"
      + "Save</div>"));
    // A hidden edit_Pod field set to false sits between the settings and the pod body.
    assertTrue(out, out.contains("title=\"edit_Pod\" type=\"hidden\" value="
      + "\"false\"></div><div class=\"pod-body\""));
    // The filter choice is registered under choice, then the pod id, then the filter-id; the pod's
    // config field takes its resolved title as label.
    assertTrue(out, out.contains("/p/pc/choice/a/s/selected-options/OPEN "
      + "label=Open"));
    assertTrue(out, out.contains("/p/pc/pod/config/a label=My cases "));
  }

  @Test
  public void homeLinkWithoutTextShowsTheDefaultText() throws Exception {
    // text='none' makes the link fall back to the default text Go to page, and tabindex -1 keeps
    // it out of the tab order.
    String out = Pages.run(podA("<homePage text='none' url='Case.do'/>",
      TEXT_A));
    assertTrue(out, out.contains("<a class=\"pod-home-link-text\" href="
      + "\"Case.do\" tabindex=\"-1\">Go to page</a>"));
  }

  @Test
  public void podWithoutDataSaysNoContent() throws Exception {
    String out = Pages.run(podA("", ""));
    assertTrue(out, out.contains("<div class=\"pod-body\" id=\"a_body\">"
      + "No content</div>"));
  }

  @Test
  public void podTabsTrackTheSelectedTab() throws Exception {
    // Tab t1's title comes from the bundle key tab.open; t2's resource names no file, and its
    // property Later is shown as is.
    String out = Pages.run(podA("", "<data style='pod-tabs'><tabs id='tc' "
      + "default='t1'><tab id='t1' selected='true'><title><data><resource "
      + "file='norvora.example.i18n.Pods' property='tab.open'/></data></title>"
      + "<body><data domain='SVR_STRING' omitTargetPath='true'>one</data>"
      + "</body></tab><tab id='t2'><title><data><resource property='Later'/>"
      + "</data></title><body><data domain='SVR_STRING' omitTargetPath='true'>"
      + "two</data></body></tab></tabs></data>"));
    // The selected tab id t1 is held in a hidden field placed first in the pod body. The
    // subscribed script finds that field by the same generated id, so both must carry __o3fwp.5
    // for a tab change to be saved.
    assertTrue(out, out.contains("<div class=\"pod-body\" id=\"a_body\"><input"
      + " id=\"__o3fwp.5\" name=\"__o3fwp.5\" title=\"hidden_reset\" type="
      + "\"hidden\" value=\"t1\"><div class=\"tab-container tc\""));
    assertTrue(out, out.contains("id=\"t1\" selected=\"true\" title=\"Open\">"
      + "one</div>"));
    assertTrue(out, out.contains("id=\"t2\" title=\"Later\">two</div>"));
    assertTrue(out, out.contains("dojo.subscribe('tc-selectChild', function("
      + "child){var tabHiddenField = dojo.byId(\"__o3fwp.5\");"));
    assertTrue(out, out.contains("__o3fwp.5 /p/pc/pod/a/tab-config/tc label= "
      + "domain=HIDDEN_FIELD"));
  }

  @Test
  public void standardPodHeaderLinksItsTitle() throws Exception {
    // The first header is inside pod a and resolves header.title and header.url through its
    // resource file into a linked title with class hd. The second is rendered alone from empty
    // data at p/h/data and shows NO TITLE with an empty class slot.
    String out = Pages.run(podA("", "<data domain='STANDARD_POD_CONFIG' "
      + "cssclass='hd'><resource file='norvora.example.i18n.Pods'/><title "
      + "text='header.title' url='header.url'/></data>")
      + "<property path='p/h'><data/></property><render domain="
      + "'STANDARD_POD_CONFIG' source='p/h/data' target='p/h'/>");
    assertTrue(out, out.contains("<h2 class=\"pod-header hd\"><a class=\""
      + "pod-header\" href=\"Home_homePage.do\">Welcome back</a></h2>"));
    assertTrue(out, out.contains("<h2 class=\"pod-header \">NO TITLE</h2>"));
  }

  @Test
  public void podOnItsOwnRendersItsBody() throws Exception {
    // Rendered directly, outside any container, a pod still gets column 1 and dragRestriction
    // false, and its body id is the pod id plus _body.
    String out = Pages.run("<property path='p/p'><pod id='s'><data domain="
      + "'SVR_STRING'>Solo</data></pod></property><render domain='POD' "
      + "source='p/p'/>");
    assertTrue(out, out.contains("column=\"1\" dndType=\"Pod\" dojoType=\""
      + "norvora.cefwidgets.pods.Pod\" dragRestriction=\"false\" id=\"s\""));
    assertTrue(out, out.contains("<div class=\"pod-body\" id=\"s_body\">Solo"
      + "</div>"));
  }

  /**
   * @return a pod p/name of a week calendar (Pods bundle: weeks start on
   *         Monday) with one activity today, and its rendering.
   */
  private static String calendarPod(String name, String activity) {
    // Year, month and day are read from the clock when the script is built. Calendar.MONTH counts
    // from 0, so the activity's month is written zero-based.
    Calendar today = new GregorianCalendar();
    return "<property path='p/" + name + "'><pod id='" + name + "'><data "
      + "style='pod-calendar-week'><calendar resource-file='norvora.example."
      + "i18n.Pods'><activity><year>" + today.get(Calendar.YEAR) + "</year>"
      + "<month>" + today.get(Calendar.MONTH) + "</month><day>"
      + today.get(Calendar.DATE) + "</day>" + activity + "</activity>"
      + "</calendar></data></pod></property><render domain='POD' source='p/"
      + name + "'/>";
  }

  /**
   * @return the title cell of today's row.
   */
  private static String todayTitle() {
    // Reads the clock as calendarPod does, so it names the same day when both are built together;
    // the weekday name is in US English.
    Calendar today = new GregorianCalendar();
    return "<td class=\"current-calendar-week-day-details\"><table><tr class="
      + "\"day-title\"><td>" + today.get(Calendar.DATE) + " "
      + today.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US)
      + " " + today.get(Calendar.YEAR) + "</td></tr>";
  }

  @Test
  public void weekCalendarPodShowsTodaysActivity() throws Exception {
    String out = Pages.run(calendarPod("w", "<starttime>09:00</starttime>"
      + "<endtime>10:00</endtime><subject>Visit</subject><location>A &amp; B"
      + "</location>"));
    // The week view's weeks are pages of the StackContainer weekPageContainer.
    assertTrue(out, out.contains("<div class=\"pod-body\" id=\"w_body\"><div "
      + "id=\"calendar-weekview\"><div dojoType=\"dijit.layout.StackContainer"
      + "\" id=\"weekPageContainer\">"));
    // The location arrives escaped once and is shown escaped once, so it is escaped again on
    // output; the start and end times are joined with a dash.
    assertTrue(out, out.contains(todayTitle() + "<tr class=\"day-details\">"
      + "<td><table><tr><td class=\"day-activity-time\">09:00 - 10:00</td><td"
      + " class=\"day-activity-location\">A &amp; B</td><td class=\"day-"
      + "activity-subject\">Visit</td></tr></table></td></tr></table>"));
  }

  @Test
  public void mondayWeeksHoldTheirSunday() throws Exception {
    // The fixed run time falls on a Sunday, and with the bundle's Monday-first weeks that Sunday
    // ends the selected week rather than starting a new one.
    String out = Pages.runAt("2026-12-13 10:00:00", "<property path='p/c'>"
      + "<calendar resource-file='norvora.example.i18n.Pods'/></property>"
      + "<render style='pod-calendar-week' source='p/c'/>");
    assertTrue(out, out.contains("<td>9 - 15 November 2026</td>"));
    assertTrue(out, out.contains("selected=\"true\"><table class=\"week-title"
      + "\"><tr><td class=\"week-selector\" onClick=\"dijit.byId("
      + "'weekPageContainer').back()\"><img src=\"../Images/IconArrowLeft.png"
      + "\"></td><td>7 - 13 December 2026</td>"));
    // Weeks before and after the selected one are rendered too, reaching across the year boundary.
    assertTrue(out, out.contains("<td>4 - 10 January 2027</td></tr>"));
  }

  @Test
  public void allDayActivityMarksOnlyItsOwnCalendar() throws Exception {
    // Two calendar pods render in one run. x's all-day activity gives a row reading All day, while
    // y's timed activity on the same day still gets an ordinary day-details row, so all-day state
    // does not carry over from one calendar to the next.
    String out = Pages.run(calendarPod("x", "<alldayactivity>true"
      + "</alldayactivity><subject>Training</subject>") + calendarPod("y",
      "<starttime>11:00</starttime><endtime>11:30</endtime>"));
    assertTrue(out, out.contains(todayTitle() + "<tr class=\"all-day-details"
      + "\"><td><table><tr><td class=\"day-activity-time\">All day</td>"));
    assertTrue(out, out.contains(todayTitle() + "<tr class=\"day-details\">"
      + "<td><table><tr><td class=\"day-activity-time\">11:00 - 11:30</td>"));
  }
}
