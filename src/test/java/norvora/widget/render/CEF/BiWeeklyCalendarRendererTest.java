/*
 * Checks the bi-weekly calendar rendered from two events, one on today and one on tomorrow, both
 * taken from the clock at run time. The expected strings are built from the same Calendar values.
 * Each day cell carries a yyyyMMdd date attribute; today is also selected and marked, and days
 * with events get hasEvent. Each day has its own events table, whose rows show the time range in
 * the given format and separator, a type icon, and links that open the event.
 */
package norvora.widget.render.CEF;

import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Locale;

import norvora.example.Pages;

import org.junit.Test;

/**
 * The bi-weekly calendar, rendered through the example. It shows the two
 * weeks from the start of this week, so the events are put on today and
 * tomorrow.
 */
public class BiWeeklyCalendarRendererTest {

  /**
   * Formats the day as a date element with a four-digit year and two-digit month and day, using %<
   * to reuse the same Calendar argument, and puts the event markup inside it.
   */
  private static String date(Calendar day, String event) {
    return String.format("<date year='%tY' month='%<tm' date='%<td'>%s</date>",
      day, event);
  }

  @Test
  public void showsTheEventsOnTheirDates() throws Exception {
    Calendar today = Calendar.getInstance();
    Calendar tomorrow = Calendar.getInstance();
    // Calendar.add carries the extra day over month and year ends, so tomorrow is right on any run
    // date.
    tomorrow.add(Calendar.DATE, 1);
    String out = Pages.run("<preferences time-format='HH:mm' time-separator="
      + "'to'/><property path='p/c'><calendar><events>" + date(today, "<event "
      + "startHour='9' startMin='30' endHour='10' endMin='15' type='meeting' "
      + "textLink='M.do'>Team meeting</event>") + date(tomorrow, "<event type="
      + "'activity' allday='true' textLink='T.do'>Training</event>")
      + "</events></calendar></property>"
      + "<render style='bi-weekly-calendar' source='p/c'/>");
    // The same zero-padded fields, joined as yyyyMMdd, which is how the day cells, date displays
    // and events tables are keyed.
    String day = String.format("%tY%<tm%<td", today);
    String next = String.format("%tY%<tm%<td", tomorrow);
    assertTrue(out, out.contains("<div class=\"center\" title=\"Events of "
      + "this week\">This week</div>"));
    // Locale.US makes the weekday and month names match the English texts whatever the default
    // locale is.
    assertTrue(out, out.contains("<td class=\"day bwc-selected bwc-today "
      + "hasEvent\" date=\"" + day + "\"><div><abbr title=\"" + String.format(
      Locale.US, "%tA %<te %<tB %<tY", today) + " (has events)\">"));
    assertTrue(out, out.contains(" hasEvent\" date=\"" + next + "\">"));
    assertTrue(out, out.contains("<div class=\"date-display " + day
      + " bwc-selected\">" + String.format(Locale.US, "%tA %<te %<tB %<tY",
      today) + "</div>"));
    // The 9:30 to 10:15 meeting is shown as "09:30 to 10:15", from the HH:mm format and the "to"
    // separator in the preferences.
    assertTrue(out, out.contains("<table class=\"events-table " + day
      + " bwc-selected\" summary=\"The events of the selected day\"><thead><tr>"
      + "<th>Time</th><th>Type</th><th>Subject</th></tr></thead><tr class="
      + "\"event\"><td><a class=\"event-link\" href=\"M.do\" onClick=\"dojo."
      + "stopEvent(arguments[0]);norvora.util.UimDialog.open(&quot;M.do&quot;)"
      + "\" title=\"Open the event\">09:30 to 10:15</a></td><td><img alt="
      + "\"Meeting\" src=\"../Images/biweeklycal/partnership--20-enabled.svg\">"
      + "</td><td><a class=\"event-link\" href=\"M.do\""));
    // Tomorrow's table has no bwc-selected class, since only today is selected.
    assertTrue(out, out.contains("<table class=\"events-table " + next
      + "\" summary"));
    // The all-day activity shows "All day" in place of a time range.
    assertTrue(out, out.contains("title=\"Open the event\">All day</a></td>"
      + "<td><img alt=\"Activity\""));
  }
}
