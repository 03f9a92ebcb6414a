package norvora.widget.render.infrastructure;

import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.widget.render.CEF.Utils;
import norvora.widget.render.utils.WidgetHelper;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.DocumentFragment;
import org.xml.sax.SAXException;

/**
 * This class renders a view of months and days that describe activities.
 *
 */
public class CalendarRenderer extends AbstractComponentRenderer {

  @Override
  public void render(Component component, DocumentFragment calendarBodyFragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    // Obtain component & set input fields related to calendar
    Field field = (Field) component;
    initialize(field, context);

    // To hold sets of calendar activities belonging to dates
    // Map key will be a date of the form year-month-day (month is zero based)
    Hashtable<String, String> activityMap = new Hashtable<String, String>();

    // Obtain activity data from page
    buildActivityMap(field, context, calendarBodyFragment, contract,
      activityMap);

    try {
      WidgetHelper widgetHelper = new WidgetHelper(field,
        calendarBodyFragment, context, "div");
      widgetHelper.addAttribute("class",
        "calendar-monthview");
      widgetHelper.createTag("div");
      widgetHelper.addAttribute("class",
        "calendar-month-cell calendar");

      // The grid must be built after buildActivityMap has filled the map, because every day cell
      // looks up its own key to choose its class and its onclick target.
      createCalendar(widgetHelper, context, activityMap, field);

      widgetHelper.closeTag();

      widgetHelper.createTag("div");
      widgetHelper.addAttribute("class",
        "calendar-month-cell activity");

      createActivityPane(widgetHelper, context, activityMap, field);

      widgetHelper.closeTag();
      widgetHelper.closeTag();

    } catch (SAXException e) {
      // The SAX failure is printed and then rethrown as a ClientException, so rendering stops for
      // this component.
      e.printStackTrace();
      throw new ClientException(-132000, e);
    }

  }

  /**
   * Creates the activity pane that shows day activities
   *
   * @param widgetHelper Melbourne util
   * @param context Melbourne util
   * @param activityMap A mapping between dates & day activities html
   * @param field Melbourne component
   */
  private void createActivityPane(WidgetHelper widgetHelper,
    RendererContext context, Hashtable<String, String> activityMap, Field field) {

    // Create activity pane GUI node
    widgetHelper.createTag("div");
    widgetHelper.addAttribute("class",
      "activitiesPageContainer");
    widgetHelper.addAttribute("dojoType",
      "dijit.layout.StackContainer");
    widgetHelper.addAttribute("style", "height:100%");
    // Generate html/gui for no activities on a given day
    widgetHelper.createTag("div");
    widgetHelper.addAttribute("class", "empty-activity");
    widgetHelper.addAttribute("dojoType",
      "dijit.layout.ContentPane");

    String noActivitiesMessage;
    String noActivitiesMessage_key = "no_day_activities";

    try {
      Path resourcePath = getResourceFilePath(field, context);
      noActivitiesMessage = context.getDataAccessor().get(
        resourcePath.extendPath(noActivitiesMessage_key));
    } catch (DataAccessException dae) {
      // Without a resource file or entry, the key name is shown as the message.
      noActivitiesMessage = noActivitiesMessage_key;
    }

    // For Formatting of Arabic/Hebrew strings
    if (BidiUtils.isBidi()) {
      // The message is wrapped for right-to-left display before being embedded in the table
      // markup.
      noActivitiesMessage = BidiUtils.addEmbedingUCC(noActivitiesMessage);
    }
    // Add html of no activities
    widgetHelper.addXmlString("<table><tr><td>" + noActivitiesMessage
      + "</td></tr></table>");

    // This closes the "empty-activity" pane. The day panes are then added as its siblings inside
    // the StackContainer.
    widgetHelper.closeTag();

    // Go through activityMap & build pages..for each day
    // Build html node for todays date to scroll to and show
    GregorianCalendar todaysDate = new GregorianCalendar();

    // This key must be built the same way as in dayHasActivity and createCalendarDay: zero-based
    // month and no zero padding. For example, 5 January 2024 gives "2024-0-5".
    String year = new Integer(todaysDate.get(Calendar.YEAR)).toString();
    String month = new Integer(todaysDate.get(Calendar.MONTH)).toString();
    String day = new Integer(todaysDate.get(Calendar.DAY_OF_MONTH))
      .toString();
    String todaysKey = year + "-" + month + "-" + day;
    boolean isToday = false;

    // Hashtable key order is not date order, so the panes come out in no set order. Only the class
    // and the selected flag locate a pane.
    Set<String> activityKeySet = activityMap.keySet();

    // Build html for a given day
    for (String key : activityKeySet) {
      if (todaysKey.equals(key)) {
        isToday = true;
      } else {
        isToday = false;
      }

      String activityHtml = getActivityForDate(key, activityMap);

      // Generate html/gui for a given days activities
      widgetHelper.createTag("div");
      // The pane class is the same date key that day cells pass to dayClick. The empty pane above
      // uses the class "empty-activity", which day cells pass when they have no entry.
      widgetHelper.addAttribute("class", key);
      widgetHelper.addAttribute("dojoType",
        "dijit.layout.ContentPane");
      if (isToday) {
        widgetHelper
          .addAttribute("selected", "true");
      }

      // Add html of activity on given date
      widgetHelper.createTag("div");
      widgetHelper.addAttribute("class",
        "calendar-monthview-activity");
      widgetHelper.addXmlString(activityHtml);
      widgetHelper.closeTag();

      widgetHelper.closeTag();

    }

    // Close activities page
    widgetHelper.closeTag();
  }

  /**
   * Creates the calendar of months and days
   *
   * @param widgetHelper Melbourne util
   * @param context Melbourne util
   * @param activityMap A mapping between dates & day activities html
   * @param field Melbourne component
   */
  private void createCalendar(WidgetHelper widgetHelper,
    RendererContext context, Hashtable<String, String> activityMap, Field field) {

    // Create calendar GUI node
    widgetHelper.createTag("div");
    widgetHelper.addAttribute("class",
      "monthPageContainer");
    widgetHelper.addAttribute("dojoType",
      "dijit.layout.StackContainer");
    widgetHelper.addAttribute("style", "height:100%");

    // Get todays date
    GregorianCalendar currentCal = new GregorianCalendar();

    // numberOfMonths determines how many months to display before and
    // after the current month.
    long numberOfAdjacentMonths = getNumberOfMonths(field, context);

    // Build previous months
    for (int i = (int) numberOfAdjacentMonths; i > 0; i--) {
      // GregorianCalendar is lenient here, so a negative month rolls back into earlier years. For
      // example, February (1) with i = 3 gives month -2, which is November of the previous year.
      GregorianCalendar prevMonthCal = new GregorianCalendar(currentCal
        .get(Calendar.YEAR), currentCal.get(Calendar.MONTH) - i, 1);

      // Label first/oldest month
      if (i == (int) numberOfAdjacentMonths) {
        createCalendarMonth(widgetHelper, prevMonthCal, context,
          activityMap, field, "firstMonth");
      } else {
        createCalendarMonth(widgetHelper, prevMonthCal, context,
          activityMap, field, "");
      }
    }

    // Build current month
    createCalendarMonth(widgetHelper, currentCal, context, activityMap, field,
      "currentMonth");

    // Build future months
    for (int i = 1; i < numberOfAdjacentMonths + 1L; i++) {
      // A month past 11 rolls forward into the next year. For example, November (10) with i = 2
      // gives January of the following year.
      GregorianCalendar nextMonthCal = new GregorianCalendar(currentCal
        .get(Calendar.YEAR), currentCal.get(Calendar.MONTH) + i, 1);

      // Label last/newest month
      if (i == (int) numberOfAdjacentMonths) {
        createCalendarMonth(widgetHelper, nextMonthCal, context,
          activityMap, field, "lastMonth");
      } else {
        createCalendarMonth(widgetHelper, nextMonthCal, context,
          activityMap, field, "");
      }
    }

    // Close calendar node
    widgetHelper.closeTag();
  }

  /**
   * Creates html for a single month
   *
   * @param widgetHelper
   *          The widget helper utility
   * @param monthCal
   *          Calendar for a given month
   * @param context
   *          The Melbourne context
   * @param activityMap
   *          A mapping of date to activities
   * @param field
   *          The Melbourne field component
   * @param tabID
   *          The given tabs ID
   */
  private void createCalendarMonth(WidgetHelper widgetHelper,
    GregorianCalendar monthCal, RendererContext context,
    Hashtable<String, String> activityMap, Field field, String tabID) {

    // Select which month should be selected when rendered
    boolean isCurrentMonth = false;
    boolean isFirstMonth = false;
    boolean isLastMonth = false;

    if (tabID.equals("currentMonth")) {
      isCurrentMonth = true;
    } else if (tabID.equals("firstMonth")) {
      isFirstMonth = true;
    } else if (tabID.equals("lastMonth")) {
      isLastMonth = true;
    }

    // Get month & year
    int month = monthCal.get(Calendar.MONTH);
    int year = monthCal.get(Calendar.YEAR);

    // Generate start day & title
    int startDay = new GregorianCalendar(year, month, 1)
      .get(Calendar.DAY_OF_WEEK);
    int weekStartDay;

    try {
      Path resourcePath = getResourceFilePath(field, context);
      // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). The resource value must use that same
      // numbering, because it is subtracted from startDay below.
      weekStartDay = new Integer(context.getDataAccessor().get(
          resourcePath.extendPath("week_start_day"))).intValue();
    } catch (DataAccessException dae) {
      weekStartDay = Calendar.SUNDAY;
    }

    // With weeks starting on Monday, a Sunday start is the last cell of
    // the first row
    if (startDay == Calendar.SUNDAY
      && weekStartDay == Calendar.MONDAY) {
      // With 8, startDay - weekStartDay = 8 - 2 = 6, so six cells from the previous month fill
      // Monday to Saturday before the 1st.
      startDay = 8;
    }

    String monthName = "";
    // The month here is zero-based, so January looks up "month_0". On failure the key itself is
    // shown as the name.
    String monthKey = "month_" + new Integer(month);

    try {
      Path resourcePath = getResourceFilePath(field, context);
      monthName = context.getDataAccessor().get(
        resourcePath.extendPath(monthKey));
    } catch (DataAccessException dae) {
      monthName = monthKey;
    }

    // Label month GUI node
    widgetHelper.createTag("div");
    widgetHelper.addAttribute("class", tabID);
    widgetHelper.addAttribute("dojoType",
      "dijit.layout.ContentPane");

    // Add selected attribute to correct month (current month)
    GregorianCalendar currentCal = new GregorianCalendar();
    // This stays 0 for every month except the current one. Since days start at 1, no cell in those
    // months is marked as today or as the current week.
    int todaysDate = 0;
    if (isCurrentMonth) {
      widgetHelper.addAttribute("selected", "true");
      todaysDate = currentCal.get(Calendar.DAY_OF_MONTH);
    }

    // Build neccessary arrow selectors
    String leftSelectArrow;
    String rightSelectArrow;

    try {
      Path resourcePath = getResourceFilePath(field, context);
      leftSelectArrow = context.getDataAccessor().get(
        resourcePath.extendPath("left_arrow_selector"));
      rightSelectArrow = context.getDataAccessor().get(
        resourcePath.extendPath("right_arrow_selector"));
    } catch (DataAccessException dae) {
      // These default images are used when the resource file or either arrow entry cannot be read.
      leftSelectArrow = "../Images/calendar_arrow_left.png";
      rightSelectArrow = "../Images/calendar_arrow_right.png";
    }

    widgetHelper.createTag("div");

    if (!isFirstMonth) {
      widgetHelper.addAttribute("class",
        "calendar-month-selector-left");
    } else {
      // The first month is the oldest - no months before this are rendered
      widgetHelper.addAttribute("class",
        "calendar-month-selector-left selector-invisible");
    }

    // The class "monthPageContainer" must match the container class set in createCalendar, or
    // back() and forward() will find no widget.
    widgetHelper.addAttribute("onClick",
      "findDijitByClass('monthPageContainer').back()");
    widgetHelper.createTag("img");
    widgetHelper.addAttribute("src", leftSelectArrow);
    widgetHelper.closeTag();
    widgetHelper.closeTag();

    widgetHelper.createTag("table");
    widgetHelper.addAttribute("class",
      "calendar-monthtable");
    widgetHelper.addAttribute("cellspacing",
      "0");
    widgetHelper.addAttribute("cellpadding",
      "3");

    createCalendarTitle(widgetHelper, monthName, year);

    widgetHelper.createTag("tbody");
    widgetHelper.createTag("tr");
    widgetHelper.addAttribute("class",
      "calendar-monthtable-row");

    // Display days of week header
    for (int i = 0; i < 7; i++) {
      // Each header label falls back to its key, from "month_view_day_0" to "month_view_day_6",
      // when no resource is available.
      String dayName = "";
      String key = "month_view_day_" + i;
      try {
        Path resourcePath = getResourceFilePath(field, context);
        dayName = context.getDataAccessor().get(
          resourcePath.extendPath(key));
      } catch (DataAccessException dae) {
        dayName = key;
      }

      widgetHelper.createTag("td");
      widgetHelper.addTagData(dayName);
      widgetHelper.closeTag();
    }
    // Close day of week row
    widgetHelper.closeTag();

    // dayCounter is the 1-based column the next cell will occupy in the current row. At 1, a new
    // row must be opened. After column 7, it resets to 1.
    int dayCounter = 1;

    // Build month days
    int daysInCurrentMonth = monthCal
      .getActualMaximum(Calendar.DAY_OF_MONTH);
    // The month - 1 rolls over the same way, so January's previous month is December of the year
    // before.
    GregorianCalendar prevCal = new GregorianCalendar(monthCal
      .get(Calendar.YEAR),
      monthCal.get(Calendar.MONTH) - 1,
      1);
    int daysInPrevMonth = prevCal.getActualMaximum(Calendar.DAY_OF_MONTH);
    GregorianCalendar nextCal = new GregorianCalendar(monthCal
      .get(Calendar.YEAR),
      monthCal.get(Calendar.MONTH) + 1,
      1);
    for (int i = 1; i < daysInCurrentMonth
      + 1; i++) {
      int numberOfDaysOfPreviousMonth = 0;
      // Force first day of month to be on the cells day of week in the
      // correct
      // format. Add the difference in days of the startDay and weekStartDay
      if (startDay != weekStartDay && i == 1) {
        // This gives the first previous-month day that still fits in the first row. For example, a
        // Wednesday 1st (4) with a Sunday start (1) and a 31-day previous month gives 31 + 1 - 3 =
        // 29, so the cells are 29, 30 and 31.
        int startOfLastMonthDay = daysInPrevMonth + 1
          - (startDay - weekStartDay);
        // This equals startDay - weekStartDay. It is 3 in the example above, and the loop below
        // adds the same count to dayCounter.
        numberOfDaysOfPreviousMonth = daysInPrevMonth - startOfLastMonthDay + 1;

        // Generate last days of previous month
        for (int j = startOfLastMonthDay; j <= daysInPrevMonth; j++) {
          if (j == startOfLastMonthDay) {
            widgetHelper.createTag("tr");

            // Highlight current week
            int indexOffset = i - numberOfDaysOfPreviousMonth;
            if (isCurrentMonth && todaysDate >= indexOffset
              && todaysDate <= indexOffset + 6) {
              widgetHelper.addAttribute("class",
                "current-week");
            }
          }
          widgetHelper.createTag("td");
          widgetHelper.addAttribute("align",
            "center");

          String prevMonthDayStr = new Integer(j).toString();
          String prevMonthDateID = prevCal.get(Calendar.YEAR)
            + "-" + prevCal.get(Calendar.MONTH)
            + "-" + prevMonthDayStr;
          GregorianCalendar prevMonthDate = new GregorianCalendar(prevCal
            .get(Calendar.YEAR), prevCal.get(Calendar.MONTH), j);

          // Create GUI component for valid activity
          if (dayHasActivity(prevMonthDate, activityMap)) {
            widgetHelper.addAttribute("onclick",
              "dayClick('" + prevMonthDateID + "',this);");
            widgetHelper.createTag("div");
            widgetHelper.addTagData(prevMonthDayStr);
            widgetHelper.closeTag();

            // Create GUI component for invalid activity
          } else {
            widgetHelper.addAttribute("onclick",
              "dayClick('empty-activity',this);");
            widgetHelper.addTagData(prevMonthDayStr);
          }
          widgetHelper.closeTag();

          dayCounter++;
        }

      }

      // This branch is reached only for the first day of a row that has no leading days. In that
      // case numberOfDaysOfPreviousMonth is 0, so indexOffset equals i.
      if (dayCounter == 1) {
        widgetHelper.createTag("tr");

        // Highlight current week
        int indexOffset = i - numberOfDaysOfPreviousMonth;
        if (isCurrentMonth && todaysDate >= indexOffset
          && todaysDate <= indexOffset + 6) {
          widgetHelper.addAttribute("class", "current-week");
        }

        widgetHelper.createTag("td");
        createCalendarDay(widgetHelper, todaysDate, indexOffset, monthCal,
          activityMap);
        widgetHelper.closeTag();
        dayCounter++;

      } else if (dayCounter == 7) {
        widgetHelper.createTag("td");
        createCalendarDay(widgetHelper, todaysDate, i, monthCal, activityMap);
        widgetHelper.closeTag();
        widgetHelper.closeTag();
        dayCounter = 1;
      } else {
        widgetHelper.createTag("td");
        createCalendarDay(widgetHelper, todaysDate, i, monthCal, activityMap);
        widgetHelper.closeTag();
        dayCounter++;
      }

      // Generate following month
      if (daysInCurrentMonth == i && dayCounter != 1) {
        for (int k = 1; k
          <= 7 - dayCounter + 1; k++) {
          widgetHelper.createTag("td");

          String nextMonthDay = new Integer(k).toString();
          String nextMonthDateID = nextCal.get(Calendar.YEAR)
            + "-" + nextCal.get(Calendar.MONTH)
            + "-" + nextMonthDay;
          GregorianCalendar nextMonthDate = new GregorianCalendar(nextCal
            .get(Calendar.YEAR), nextCal.get(Calendar.MONTH), k);
          if (dayHasActivity(nextMonthDate, activityMap)) {
            widgetHelper.addAttribute("onclick",
              "dayClick('" + nextMonthDateID + "',this);");
            widgetHelper.addTagData(nextMonthDay);
          } else {
            widgetHelper.addAttribute("onclick",
              "dayClick('empty-activity',this);");
            widgetHelper.addTagData(nextMonthDay);
          }
          widgetHelper.closeTag();

          // The row was opened by a day cell or by the leading loop, so it is closed after the
          // final padding cell.
          if (k == 7 - dayCounter
            + 1) {
            widgetHelper.closeTag();
          }
        }
      }

    }

    // This closes the tbody and then the table opened above.
    widgetHelper.closeTag();
    widgetHelper.closeTag();

    widgetHelper.createTag("div");
    if (!isLastMonth) {
      widgetHelper.addAttribute("class",
        "calendar-month-selector-right");
    } else {
      // No next days - end of list
      widgetHelper.addAttribute("class",
        "calendar-month-selector-right selector-invisible");
    }

    widgetHelper.addAttribute("onClick",
      "findDijitByClass('monthPageContainer').forward()");
    widgetHelper.createTag("img");
    widgetHelper.addAttribute("src", rightSelectArrow);
    widgetHelper.closeTag();
    widgetHelper.closeTag();

    // Close month node
    widgetHelper.closeTag();

  }

  /**
   * Createas the calendar month/year title
   *
   * @param widgetHelper
   *          The widget renderer
   * @param monthName
   *          The name of the month
   * @param year
   *          The given year
   */
  private void createCalendarTitle(WidgetHelper widgetHelper,
    String monthName, int year) {
    String title = monthName
      + " " + new Integer(year).toString();
    String colspan = "7";

    widgetHelper.createTag("thead");
    widgetHelper.createTag("tr");
    widgetHelper.addAttribute("class", "calendar-monthtitle");
    widgetHelper.createTag("th");
    widgetHelper.addAttribute("class",
      "calendar-month-title");
    widgetHelper.addAttribute("colspan", colspan);
    widgetHelper.addTagData(title);
    widgetHelper.closeTag();
    widgetHelper.closeTag();
    widgetHelper.closeTag();
  }

  /**
   * Creates the GUI html for a single calendar day
   *
   * @param widgetHelper
   *          Utilities
   * @param todaysDate
   *          The current day in current month being rendered
   * @param date
   *          The day of the month to render
   * @param monthCal
   *          Month the particular day is in
   * @param activityMap
   *          A collection of mappings between dates & activities
   */
  private void createCalendarDay(WidgetHelper widgetHelper, int todaysDate,
    int date,
    GregorianCalendar monthCal, Hashtable<String, String> activityMap) {
    String day = new Integer(date).toString();
    int month = monthCal.get(Calendar.MONTH);
    int year = monthCal.get(Calendar.YEAR);
    GregorianCalendar currentDate = new GregorianCalendar(year, month, date);
    String dateID = year
      + "-" + month
      + "-" + date;

    // Is todays date?
    if (todaysDate == date) {
      // Today's cell gets its class here. The branches below skip their class for today, so each
      // cell receives only one class attribute.
      if (dayHasActivity(currentDate, activityMap)) {
        widgetHelper.addAttribute("class",
          "calendar-today-activity selected-day");
      } else {
        widgetHelper.addAttribute("class",
          "calendar-today selected-day");
      }

    }

    if (dayHasActivity(currentDate, activityMap)) {
      if (todaysDate != date) {
        widgetHelper.addAttribute("class",
          "calendar-day-with-activity");
      }
      widgetHelper.addAttribute("onclick",
        "dayClick('" + dateID + "',this);");
      widgetHelper.addTagData(day);
    } else {
      if (todaysDate != date) {
        widgetHelper.addAttribute("class",
          "calendar-day-without-activity");
      }
      widgetHelper.addAttribute("onclick",
        "dayClick('empty-activity',this);");
      widgetHelper.addTagData(day);

    }

  }

  /**
   * Returns a string of the gui representation of the given days activities
   *
   * @param key
   *          the date to check for activities, in form year-month-day
   * @param activityMap
   *          list of all activities & dates, key will be in
   *          form: year-month-day
   * @return String of html to display given days activities in
   */
  private String getActivityForDate(String key,
    Hashtable<String, String> activityMap) {
    if (activityMap.containsKey(key)) {
      return activityMap.get(key);
    }
    return "";
  }

  /**
   * Determines whether the given date has an associated activity
   *
   * @param date
   *          The date to check
   * @param activityMap
   *          holds days & associated activities
   * @return boolean value of whether a date has an activity
   */
  private boolean dayHasActivity(GregorianCalendar date,
    Hashtable<String, String> activityMap) {
    // An activity counts as present only when the map key matches exactly. A @date written with
    // zero padding or a one-based month will never be found by the grid.
    String year = new Integer(date.get(Calendar.YEAR)).toString();
    String month = new Integer(date.get(Calendar.MONTH)).toString();
    String day = new Integer(date.get(Calendar.DAY_OF_MONTH)).toString();
    String key = year + "-"
      + month + "-" + day;

    // Check to see if key in activity table
    return activityMap.containsKey(key);
  }

  /**
   * Generates an activity mapping of date to GUI component
   *
   * @param field
   *          The Melbourne field element
   * @param context
   *          The render context of this component
   * @param fragment
   *          The html fragment being rendered
   * @param contract
   *          The input rendering contract
   * @param activityMap
   *          A map of activities for date keys
   *
   * @exception ClientException
   *              error occuring in Melbourne
   */
  private void buildActivityMap(Field field, RendererContext context,
    DocumentFragment fragment, RendererContract contract,
    Hashtable<String, String> activityMap)
    throws ClientException, DataAccessException, PlugInException {


    FieldBuilder fBuilder = null;
    int numberOfActivityDays = context.getDataAccessor().count(
      field.getBinding().getSourcePath().extendPath(
        "calendar/DayItem"));

    // Generate activity for each day
    for (int j = 1; j < numberOfActivityDays + 1; j++) {
      Path activitySourcePath = field.getBinding().getSourcePath()
        .extendPath("calendar/DayItem[]").applyIndex(0, j, true);
      String dateID = context.getDataAccessor().get(
        activitySourcePath.extendPath("@date"));

      // Read in field XML

      fBuilder = ComponentBuilderFactory.createFieldBuilder();
      fBuilder.setSourcePath(activitySourcePath.extendPath("data"));
      Path activityDataPath = activitySourcePath.extendPath("data");
      Utils.readDomainStyle(context, fBuilder, activityDataPath);

      // Obtain activity html as string
      DocumentFragment fieldFragment =
        fragment.getOwnerDocument().createDocumentFragment();
      // The activity is rendered into a detached fragment so its markup can be serialised to a
      // string without being added to the page output.
      context.render(fBuilder.getComponent(), fieldFragment,
        contract.createSubcontract());

      String activityhtml = WidgetHelper.getXmlString(fieldFragment);

      String titleHtml = createActivityTitleHtml(dateID, context, field);
      activityhtml = "<div>" + titleHtml + activityhtml
        + "</div>";

      // Add activity to map
      activityMap.put(dateID, activityhtml);
    }

  }

  /**
   * Creates activity title
   *
   * @param dateID
   *          The identifying date of an activity
   * @param context
   *          The render context of this component
   * @param field
   *          The Melbourne client field
   * @return The activity title html
   */
  private String createActivityTitleHtml(String dateID,
    RendererContext context, Field field)
    throws DataAccessException {

    // dateID must hold three "-" separated numeric parts. Fewer parts throw
    // NoSuchElementException, and non-numeric parts throw NumberFormatException.
    StringTokenizer st = new StringTokenizer(dateID, "-");
    String year = st.nextToken();
    String month = st.nextToken();
    String date = st.nextToken();
    GregorianCalendar activityCal = new GregorianCalendar(
      new Integer(year).intValue(),
      new Integer(month).intValue(), new Integer(date).intValue());
    int day = activityCal.get(Calendar.DAY_OF_WEEK);
    // The day part is shown exactly as written in @date, not reformatted.
    String dateStr = date;

    String monthName = "";
    String dayName = "";
    // The day keys follow DAY_OF_WEEK, from "day_1" for Sunday to "day_7" for Saturday. The month
    // key is zero-based, as in the grid.
    String dayKey = "day_" + new Integer(day);
    String monthKey = "month_" + new Integer(month);

    // Grab localised names of month/day from resource files
    try {
      Path resourcePath = getResourceFilePath(field, context);
      monthName = context.getDataAccessor().get(
        resourcePath.extendPath(monthKey));
      dayName = context.getDataAccessor().get(
        resourcePath.extendPath(dayKey));
    } catch (DataAccessException dae) {
      monthName = monthKey;
      dayName = dayKey;
    }
    // Construct formatted string of date
    String activityStr = monthName
      + " " + dayName
      + " " + dateStr;

    if (BidiUtils.isBidi()) {
      activityStr = BidiUtils.generateSpanWithDirAttr(activityStr);
    }

    return "<div class=\"month-activity-title\">"
      + activityStr + "</div>";
  }

  @Override
  public boolean acceptData(Object data) throws PlugInException {
    // render casts the component to Field, so only Fields are accepted.
    return data instanceof Field && super.acceptData(data);
  }

  /**
   * Calendar class initialisation of required properties.
   *
   * @param field
   *          The Melbourne field component
   * @param context
   *          The context of this component
   */
  private void initialize(Field field, RendererContext context) {

    // Add required dojo libraries for existing tab interface
    String[] dojoLibraries = { "dijit.layout.StackContainer",
      "dijit.layout.ContentPane", };
    // The StackContainer and ContentPane scripts must be included because both the month and
    // activity containers are declared with these dojoType values.
    context.includeScriptsFor(dojoLibraries);
    context.includeScriptURIs("text/javascript",
      new String[] { getJavaScriptFile(field, context) });

  }

  /**
   * Retrieves the filepath of the calendar resource file
   *
   * @param field
   *          The Melbourne field component
   * @param context
   *          The context of this component
   * @return The filepath for the resource
   */
  private Path getResourceFilePath(Field field, RendererContext context)
    throws DataAccessException{

    // A missing @resource-file throws here. Each caller catches this and falls back to showing its
    // lookup key, or to a built-in default.
    Path calendarSourcePath = field.getBinding().getSourcePath()
      .extendPath("calendar");
    return ClientPaths.GENERAL_RESOURCES_PATH.extendPath(
      context.getDataAccessor().get(calendarSourcePath.extendPath("@resource-file")));
  }

  /**
   * Retrieves the desired number of months to display at a single time.
   *
   * @param field
   *          The Melbourne field component
   * @param context
   *          The context of this component
   * @return The number of adjacent months
   */
  private long getNumberOfMonths(Field field, RendererContext context) {

    long result = 0L;

    try {
      Path calendarSourcePath = field.getBinding().getSourcePath()
        .extendPath("calendar");
      Path calendarNumberOfMonthsPath = calendarSourcePath
        .extendPath("@numberOfMonths");
      String numberOfMonths = context.getDataAccessor().get(
        calendarNumberOfMonthsPath);
      // A missing or non-numeric value leaves 0, so only the current month is shown.
      result = new Long(numberOfMonths);
    } catch (DataAccessException | NumberFormatException e) {
      // No adjacent months when the value is not available
    }

    return result;
  }


  /**
   * Retrieves the desired javascript file for the calendar widget.
   *
   * @param field
   *          The Melbourne field component
   * @param context
   *          The context of this component
   * @return The javascript filepath
   */
  private String getJavaScriptFile(Field field, RendererContext context) {
    String result = "";
    try {
      Path calendarSourcePath = field.getBinding().getSourcePath()
        .extendPath("calendar");
      Path javaScriptFilePath = calendarSourcePath
        .extendPath("@javaScriptFilePath");
      result = context.getDataAccessor().get(
        javaScriptFilePath);
    } catch (DataAccessException dae) {
      // The same default is used when the attribute is missing and when it is empty.
      result = "../CDEJ/jscript/calendar.js";
    }

    if (result.length() == 0) {
      result = "../CDEJ/jscript/calendar.js";
    }

    return result;
  }

}
