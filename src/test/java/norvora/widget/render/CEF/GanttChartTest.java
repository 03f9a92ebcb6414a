/*
 * Checks the Gantt chart domains by running small page scripts through the example page runner and
 * searching the returned text for expected fragments. The chart helper builds each script from
 * shared code tables, a request parameter, a property holding the plan XML and a render
 * instruction that carries the chart configuration, so each test varies only the domain, the data
 * and the configuration. The plan constants nest: an item inside a goal inside a plain chart, or
 * the same goal inside a service plan group inside an integrated service plan. Two shared
 * assertion helpers are reused by the plain and the service-plan variants.
 */
package norvora.widget.render.CEF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.DateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvora.example.Pages;

import org.junit.Test;

/**
 * The Gantt charts and their marshals, rendered through the example.
 */
public class GanttChartTest {

  /**
   * Code tables that turn stored codes into display text; the tests expect EMP to show as Find
   * employment, ACT as Active, HR as hours and SPG1 as Employment services.
   */
  private static final String CODES = "<code-table name='GoalName'><code "
    + "value='EMP'>Find employment</code></code-table><code-table name="
    + "'PlanStatus'><code value='ACT'>Active</code></code-table><code-table "
    + "name='UnitType'><code value='HR'>hours</code></code-table><code-table"
    + " name='ServicePlanGroupName'><code value='SPG1'>Employment services"
    + "</code></code-table>";

  /**
   * One plan item with both a top and a bottom bar, unit counts, a frequency and one delivery. Its
   * top bar runs from January 8 to February 9, 2024, which counts as 24 + 9 = 33 days with both
   * ends included.
   */
  private static final String ITEM = "<PLAN_ITEM ID='P1' NAME='Write a CV' "
    + "STATUS='ACT' SPTYPE='Training' TOP_START='2024-01-08' "
    + "TOP_END='2024-02-09' BOTTOM_START='2024-01-10' BOTTOM_END="
    + "'2024-02-20' AUTHORIZED_UNITS='4' RECEIVED_UNITS='2' UNIT_TYPE='HR' "
    + "FREQUENCY='W2'><DELIVERY DATE='2024-01-20' UNITS='1'/></PLAN_ITEM>";

  /**
   * Goal wrapping the item above plus a second item that has only a bottom bar; that second item
   * is the row without a top bar. The goal's own span counts 24 + 29 + 29 = 82 days, because
   * February 2024 has 29 days.
   */
  private static final String GOAL = "<GOAL ID='G1' NAME='EMP' STATUS='ACT' "
    + "ESTIMATED_COST='9.50' TOP_START='2024-01-08' TOP_END='2024-03-29'>"
    + ITEM + "<PLAN_ITEM ID='P2' NAME='Course' STATUS='ACT' BOTTOM_START="
    + "'2024-02-26' BOTTOM_END='2024-03-08'/></GOAL>";

  private static final String PLAN = "<GANTT>" + GOAL + "</GANTT>";

  /**
   * The same goal placed under a service plan group whose NAME is a code from the group code
   * table, under an integrated plan.
   */
  private static final String SERVICE_PLAN = "<GANTT><INTEGRATEDSERVICEPLAN "
    + "ID='I1' NAME='Family plan' STATUS='ACT' TOP_START='2024-01-02' "
    + "TOP_END='2024-04-30'><SERVICEPLANGROUP ID='S1' NAME='SPG1' STATUS="
    + "'ACT'>" + GOAL + "</SERVICEPLANGROUP></INTEGRATEDSERVICEPLAN></GANTT>";

  /**
   * @return the page's output for a chart of the data in a configuration.
   */
  private static String chart(String domain, String data, String config)
    throws Exception {
    // The tab parameter holds an ampersand so the link tests can check its encoding; the render
    // reads the property at c/p under the same domain it was stored with.
    return Pages.run(CODES + "<request-parameter name='tab'>a &amp; b"
      + "</request-parameter><property path='c/p' domain='" + domain + "'>"
      + data + "</property><render domain='" + domain + "' source='c/p'>"
      + "<parameter name='CONFIG'>" + config + "</parameter></render>");
  }

  @Test
  public void ganttDrawsRowsBarsDatesAndDeliveries() throws Exception {
    String out = chart("GANTT_CHART", PLAN, "CASE_PLAN");
    assertTrue(out, out.contains("tabindex=\"0\">Find employment</div>"));
    assertTrue(out, out.contains(">January 2024</span>"));
    // The tooltip joins the name, long US dates, the inclusive day count, the authorized units
    // with their unit type, and the frequency W2 shown as every 2 weeks.
    assertTrue(out, out.contains("title=\"Write a CV; January 8, 2024 - "
      + "February 9, 2024; 33 days; 4 hours; every 2 weeks\""));
    assertTrue(out, out.contains("alt=\"1 hours delivered on January 20, "
      + "2024\""));
    // Received units over authorized units, 2 of 4.
    assertTrue(out, out.contains(">2/4 hours</div>"));
    // An empty property: the output holds the render header followed directly by a blank line and
    // the next section, so nothing is drawn.
    out = Pages.run("<property path='c/e' domain='GANTT_CHART'></property>"
      + "<render domain='GANTT_CHART' source='c/e'><parameter name='CONFIG'>"
      + "CASE_PLAN</parameter></render>");
    assertTrue(out, out.startsWith("== render GANTT_CHART c/e\n\n=="));
  }

  @Test
  public void ispspgGanttDrawsServicePlanRows() throws Exception {
    String out = chart("ISPSPG_GANTT_CHART", SERVICE_PLAN, "SERVICE_PLAN");
    assertTrue(out, out.contains(">Family plan</a>"));
    assertTrue(out, out.contains(">Employment services</a>"));
    assertTrue(out, out.contains("title=\"Find employment; Status=Active; "
      + "January 8, 2024 - March 29, 2024; 82 days\""));
    assertTrue(out, out.contains("title=\"Write a CV; Type=Training; "
      + "January 8, 2024 - February 9, 2024; 33 days; 4 hours; every 2 "
      + "weeks\""));
    assertTrue(out, out.contains("alt=\"1 hours delivered on January 20, "
      + "2024\""));
  }

  @Test
  public void openEndIsTodayWhenTrackingAndInProgressInBaseline()
    throws Exception {
    String data = "<GANTT><PLAN_ITEM ID='P1' NAME='Course' TOP_START="
      + "'2024-02-19'/></GANTT>";
    LocalDate today = LocalDate.now();
    String out = chart("GANTT_CHART", data, "CASE_PLAN");
    // With no end date, the tracking configuration ends the bar today and counts days inclusively;
    // the expected date is formatted in long US style from the start of today.
    assertTrue(out, out.contains("title=\"Course; February 19, 2024 - "
      + DateFormat.getDateInstance(DateFormat.LONG, Locale.US).format(
        Date.from(today.atStartOfDay(ZoneId.systemDefault()).toInstant()))
      + "; " + (ChronoUnit.DAYS.between(LocalDate.of(2024, 2, 19), today) + 1)
      + " days\""));
    // The baseline configuration shows the open end as in progress and gives no day count.
    out = chart("GANTT_CHART", data, "CASE_PLAN_BASELINE");
    assertTrue(out, out.contains("title=\"Course; February 19, 2024 - in "
      + "progress\""));
  }

  @Test
  public void ganttRowWithoutTopBarSpansTheChart() throws Exception {
    assertBlankRowSpansTheChart(chart("GANTT_CHART", PLAN, "CASE_PLAN"));
  }

  @Test
  public void ispspgGanttRowWithoutTopBarSpansTheChart() throws Exception {
    assertBlankRowSpansTheChart(chart("ISPSPG_GANTT_CHART", SERVICE_PLAN,
      "SERVICE_PLAN"));
  }

  private static void assertBlankRowSpansTheChart(String out) {
    // The top-bar row of the item without a top bar holds a blank image, and its width must be the
    // div width minus one, so the empty row still spans the chart.
    Matcher row = Pattern.compile("<div class=\"bar-top \" id=\"[^\"]+\" "
      + "style=\"width: (\\d+)px;[^\"]*\"><img alt=\"\" height=\"12\" src="
      + "\"[^\"]+blank.gif\" width=\"(\\d+)\"></div>").matcher(out);
    assertTrue(out, row.find());
    assertEquals(Integer.parseInt(row.group(1)) - 1,
      Integer.parseInt(row.group(2)));
  }

  @Test
  public void ganttLinkParametersAreEncoded() throws Exception {
    String out = chart("GANTT_CHART", PLAN, "CASE_PLAN");
    // The request parameter a & b appears as a+%26+b, and each separator is escaped as &amp;
    // inside the attribute.
    assertTrue(out, out.contains("planItemID=P1&amp;__o3rpu=&amp;tab=a+%26+b"
      + "\""));
  }

  @Test
  public void ganttStatementHasARowPerPlanNode() throws Exception {
    String out = chart("GANTT_CHART", PLAN, "CASE_PLAN_STATEMENT");
    // The statement configuration shows the goal's estimated cost of 9.50 as a dollar amount.
    assertTrue(out, out.contains("title=\"$9.50\""));
    assertStatementRows(out);
  }

  @Test
  public void ispspgGanttStatementHasARowPerPlanNode() throws Exception {
    assertStatementRows(chart("ISPSPG_GANTT_CHART", SERVICE_PLAN,
      "SERVICE_PLAN_STATEMENT"));
  }

  private static void assertStatementRows(String out) {
    // Rows must not carry ids built from a null value, image elements or doubled slashes in image
    // paths, and a row ends with the classic-theme spacer image.
    assertFalse(out, out.contains("id=\"nullb\""));
    assertFalse(out, out.contains("<image"));
    assertFalse(out, out.contains("gantt//"));
    assertTrue(out, out.contains("<img alt=\"\" src=\"https://static.norvora"
      + ".example/themes/classic/images/gantt/spacer_18px.gif\"></div>"
      + "</div>"));
  }
}
