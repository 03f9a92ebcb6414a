/*
 * Checks the calendar and event styles. The month shown depends on today's date, so expected
 * values are computed from a calendar taken when the class loads. The key helper builds the day
 * keys the renderer uses, and the month helper wraps calendar XML in a property and renders it.
 * Events sit on today and on one other day of the month, the latter as a text item in the
 * SVR_STRING domain.
 */
package norvora.widget.render.infrastructure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvora.example.Pages;

import org.junit.Test;

/**
 * The month calendar and its events, rendered through the example. The
 * calendar shows the month of today, so the expected values come from the
 * date.
 */
public class CalendarRendererTest {

  /**
   * Fixed when the class loads; each expected key and day number comes from it.
   */
  private static final Calendar TODAY = new GregorianCalendar();

  /** @return the calendar's key of a day of this month: year-month-day. */
  private static String key(int day) {
    // Calendar.MONTH counts from zero, so March 5, 2024 gives 2024-2-5.
    return TODAY.get(Calendar.YEAR) + "-" + TODAY.get(Calendar.MONTH) + "-"
      + day;
  }

  private static String month(String calendar) throws Exception {
    return Pages.run("<property path='p/c'>" + calendar + "</property>"
      + "<render style='calendar' source='p/c'/>");
  }

  /**
   * The second item falls on day 1, or on day 2 when today is the first, so the two days never
   * coincide.
   */
  private static final String EVENTS = "<calendar resource-file="
    + "'norvora.example.i18n.Containers' numberOfMonths='0'><DayItem date='"
    + key(TODAY.get(Calendar.DATE)) + "'><data style='event'><event><title>"
    + "Visit</title><details>At home</details></event></data></DayItem>"
    + "<DayItem date='" + key(TODAY.get(Calendar.DATE) == 1 ? 2 : 1)
    + "'><data domain='SVR_STRING'>Hearing</data></DayItem></calendar>";

  @Test
  public void showsTheEventsOnTheirDates() throws Exception {
    int day = TODAY.get(Calendar.DATE);
    int other = day == 1 ? 2 : 1;
    String out = month(EVENTS);
    // Today, having an activity, gets both the today-activity and selected-day classes, and the
    // click handler receives the day key.
    assertTrue(out, out.contains("<td class=\"calendar-today-activity "
      + "selected-day\" onclick=\"dayClick('" + key(day) + "',this);\">" + day
      + "</td>"));
    assertTrue(out, out.contains("<td class=\"calendar-day-with-activity\" "
      + "onclick=\"dayClick('" + key(other) + "',this);\">" + other + "</td>"));
    // Today's pane is selected and titled with month, weekday and day, for example March Tuesday
    // 5.
    assertTrue(out, out.contains("<div class=\"" + key(day) + "\" dojoType="
      + "\"dijit.layout.ContentPane\" selected=\"true\"><div class=\"calendar-"
      + "monthview-activity\"><div><div class=\"month-activity-title\">"
      + String.format(Locale.US, "%tB %<tA %<te", TODAY) + "</div><div class="
      + "\"month-activity-details\""));
    assertTrue(out, out.contains("</div>Hearing</div>"));
  }

  @Test
  public void marksOnlyTheWeekOfToday() throws Exception {
    // Splitting on the row tag gives one piece per table row, plus the text before the first row.
    String[] rows = month(EVENTS).split("<tr");
    int marked = 0;
    for (String row : rows) {
      if (row.contains("current-week")) {
        marked++;
        assertTrue(row, row.contains("selected-day"));
      }
    }
    // Exactly one row is the current week, and that row holds the selected day.
    assertEquals(1, marked);
  }

  @Test
  public void withoutSettingsShowsThisMonthFromSunday() throws Exception {
    String out = month("<calendar/>");
    assertFalse(out, out.contains("firstMonth"));
    // Finds the first day cell after the header row, which ends with the label for day index 6.
    Matcher first = Pattern.compile("month_view_day_6</td></tr><tr[^>]*><td"
      + "[^>]*>(\\d+)</td>").matcher(out);
    assertTrue(out, first.find());
    Calendar start = new GregorianCalendar(TODAY.get(Calendar.YEAR),
      TODAY.get(Calendar.MONTH), 1);
    // Steps back to Sunday, where DAY_OF_WEEK is 1: March 1, 2024 is a Friday, 6, so the start
    // moves 5 days back to February 25.
    start.add(Calendar.DATE, 1 - start.get(Calendar.DAY_OF_WEEK));
    assertEquals(String.valueOf(start.get(Calendar.DATE)), first.group(1));
  }

  @Test
  public void eventRendersEachEventAsAPane() throws Exception {
    String out = Pages.run("<property path='p/e'><data><event><title>A"
      + "</title><details>One</details></event><event><title>B</title>"
      + "<details>Two</details></event></data></property>"
      + "<render style='event' source='p/e/data'/>");
    // Each event becomes an accordion pane titled by its title and holding its details.
    assertTrue(out, out.contains("<div class=\"month-activity-details\" "
      + "dojoType=\"dijit.layout.AccordionContainer\" duration=\"80\"><div "
      + "class=\"month-activity-subject\" dojoType=\"dijit.layout.AccordionPane"
      + "\" title=\"A\">One</div><div class=\"month-activity-subject\" "
      + "dojoType=\"dijit.layout.AccordionPane\" title=\"B\">Two</div></div>"));
  }
}
