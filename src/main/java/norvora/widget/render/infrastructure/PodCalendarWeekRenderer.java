package norvora.widget.render.infrastructure;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.Field;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.dom.html2.HTMLUtils;
import norvora.widget.render.utils.WidgetHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Set;

import org.w3c.dom.DocumentFragment;
import org.xml.sax.SAXException;

/**
 * Pod Weekly calendar renderer
 * Defines the renderer for the pod weekly calendar 
 * 
 */
public class PodCalendarWeekRenderer extends AbstractComponentRenderer {

  private Hashtable<String, String> activityMap; // Map of all activities.
  private ArrayList<String> activityAllDayList = new ArrayList<String>(); // list to store the date keys of all the activities that have the 'is all day activity' attribute set.

  Path calendarResourceFilePath;

  @Override
  public void render(Component component, DocumentFragment calendarBodyFragment,
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {
    // Get the source path.

    Field field = (Field)component;
    // The calendar settings sit under the "calendar" child of the bound source, and its
    // "@resource-file" attribute names the resource file for month names, day names and labels.
    Path calendarSourcePath = field.getBinding().getSourcePath().extendPath("calendar");  // Get the source path for the calendar-details
    // This is kept in a field because renderWeeklyCalendar, getDaySummaryForDate and
    // buildActivityMap read it. It must be set before buildActivityMap runs.
    calendarResourceFilePath = ClientPaths.GENERAL_RESOURCES_PATH.extendPath(context.getDataAccessor().get(calendarSourcePath.extendPath("@resource-file"))); 
    // Both collections are recreated on every render, so activities from an earlier render never
    // carry over into this one.
    activityMap = new Hashtable<String, String> ();
    activityAllDayList = new ArrayList<String>();
    
    // Build the activity map once.
    buildActivityMap(field, context);

    WidgetHelper widgetHelperDiv;

    try{
      // Render the weekly view of the calendar.
      widgetHelperDiv = new WidgetHelper(field, calendarBodyFragment, context, "div");
      // There is no catch for DataAccessException here, but a SAXException is only printed and not
      // rethrown, so render then returns normally with whatever markup was already emitted.
      widgetHelperDiv.addAttribute("id", "calendar-weekview");
      renderWeeklyCalendar(widgetHelperDiv, context);
      widgetHelperDiv.closeTag();
    } catch (SAXException e) {
      e.printStackTrace();
    } 
  }

  /*
   * Render the weekly calendar.
   */
  public void renderWeeklyCalendar(WidgetHelper widgetHelper, RendererContext context){

      // Create a div to hold the week data
      widgetHelper.createTag("div");
      widgetHelper.addAttribute("id", "weekPageContainer");
      // The id must stay "weekPageContainer" because the arrow onClick handlers look the container
      // up by this id.
      widgetHelper.addAttribute("dojoType", "dijit.layout.StackContainer");

      GregorianCalendar currentWeekCal = new GregorianCalendar();   // Current week
      GregorianCalendar firstWeekCal = (GregorianCalendar)currentWeekCal.clone();
      // The window holds 9 panes: 4 weeks before the current week, the current week, and 4 weeks
      // after it.
      firstWeekCal.add(Calendar.DATE, -28);  // The first pane of the stack container contains the week 4 weeks prior to the current week 
      GregorianCalendar lastWeekCal = (GregorianCalendar)currentWeekCal.clone();  // The last pane of the stack container contains the week 4 weeks post the current week 
      lastWeekCal.add(Calendar.DATE, 28);

      GregorianCalendar weekCal = (GregorianCalendar)firstWeekCal.clone();  // Set the firt week as the starting point

      // Show the 9 week window that will allow the viewer to navigate 4 weeks prior and post to the current week
      for(int i=0; i<9; i++){
        // Get the month and the year
        int month = weekCal.get( Calendar.MONTH );
        int year = weekCal.get( Calendar.YEAR );
          
        // Get the month name to be displayed
        String tabID = HTMLUtils.getUniqueID();
        String monthName = "";
        // Calendar.MONTH is zero-based, so January looks up "month_0" and December looks up
        // "month_11".
        String monthKey = "month_" + new Integer(month);
        try {
          monthName = context.getDataAccessor().get(calendarResourceFilePath.extendPath(monthKey));
        } catch(DataAccessException dae) {     
          // Fall back to the resource key
          monthName = monthKey;
        }

        // Check if the week used starts from Sunday or Monday.
        int weekStartDay;
        try {
          // A non-numeric value throws NumberFormatException, which is not caught here. A value
          // other than 1 or 2 leaves weekStartCal on weekCal's own weekday.
          weekStartDay = new Integer(context.getDataAccessor().get(calendarResourceFilePath.extendPath("week_start_day")));
        } catch(DataAccessException dae) {     
            // Default to weeks starting on Sunday
            weekStartDay = 1;
        }

        int day = weekCal.get( Calendar.DAY_OF_WEEK ) ;
        // A week_start_day value of 1 (Calendar.SUNDAY) means that weeks start from Sunday,
        // a value of 2 (Calendar.MONDAY) means that weeks start from Monday.
        // The property holds a string value. It is converted to it's equivalent integer.
        GregorianCalendar weekStartCal = (GregorianCalendar)weekCal.clone();
        // If week start day = 1 (Sunday) then calculate the week start date and adjust.
        // This is to set the start date of the week.
        if( weekStartDay == 1 && day != Calendar.SUNDAY) {
          // Example: for a Wednesday (4), the offset is 0 - 4 + 1 = -3, which is the previous
          // Sunday.
          int offset = 0 - day + Calendar.SUNDAY;  // move back to the Sunday of this week
          weekStartCal.add(Calendar.DAY_OF_MONTH, offset);
        }

        if( weekStartDay == 2 && day != Calendar.MONDAY) {
          // Sunday (1) belongs to the week that began the Monday before, so its offset is -7 - 1 +
          // 2 = -6. For a Wednesday (4), the offset is 0 - 4 + 2 = -2.
          int offset = (day == Calendar.SUNDAY ? -7 : 0) - day + Calendar.MONDAY;  // move to the Monday of this week
          weekStartCal.add(Calendar.DAY_OF_MONTH, offset);
        }

        boolean isCurrentWeek = false;
        boolean isFirstWeek = false;
        boolean isLastWeek = false;
        // This tests weekCal, not weekStartCal. The first and last panes sit 28 days away from
        // today, so only panes 0 and 8 can get the first or last flag.
        if((currentWeekCal.get(Calendar.WEEK_OF_YEAR) == weekCal.get(Calendar.WEEK_OF_YEAR)) && (currentWeekCal.get(Calendar.YEAR) == weekCal.get(Calendar.YEAR))){
          isCurrentWeek = true;
        } else if (i==0){
          isFirstWeek = true;  // Set a flag to denote we are in the first sliding week of the StackContainer
        } else if (i==8){
          isLastWeek = true;    // Set a flag to denote we are in the last sliding week of the StackContainer
        }
        // These are day-of-month numbers. A week running from the 29th to the 4th is titled "29 -
        // 4", followed by the single month name and year taken from weekCal.
        int weekStartDate = weekStartCal.get(Calendar.DATE);

        // Get the last day of the week.
        GregorianCalendar weekEndCal = (GregorianCalendar)weekStartCal.clone();
        // Adding 6 days gives us the last day of the week
        weekEndCal.add(Calendar.DATE, 6);

        int weekEndDate = weekEndCal.get(Calendar.DATE);

        String weekTitle = weekStartDate+" - "+ weekEndDate +" "+ monthName +" "+ new Integer(year).toString();

        // Create a div for each week to display in the sliding panel
        widgetHelper.createTag("div");
        widgetHelper.addAttribute("id", tabID);
        // Only the current week's pane is preselected, so the StackContainer opens on it.
        if(isCurrentWeek)
          widgetHelper.addAttribute("selected", "true");  // select the current week
        widgetHelper.addAttribute("dojoType", "dijit.layout.ContentPane");

        // Create the paging title bar for the week
        widgetHelper.createTag("table");
        widgetHelper.addAttribute("class", "week-title");
        widgetHelper.createTag("tr");   // row

        // Add the previous week selector in the table
        if(!isFirstWeek) {            // The selector does not have to be shown for the first week in the stack
          widgetHelper.createTag("td");  // column
          widgetHelper.addAttribute("class", "week-selector");
          // back() and forward() step through the panes in the order they are emitted, which is
          // oldest to newest.
          widgetHelper.addAttribute("onClick", "dijit.byId('weekPageContainer').back()");
          widgetHelper.createTag("img");
          widgetHelper.addAttribute("src", "../Images/IconArrowLeft.png");
          widgetHelper.closeTag();  // </img>
          widgetHelper.closeTag();  // </td>
        }

        // Add the title of the week in the table
        widgetHelper.createTag("td");  // column
        widgetHelper.addTagData(weekTitle);
        widgetHelper.closeTag();  // </td>

        // Add the next week selector in the table
        if(!isLastWeek) {             // The selector does not have to be shown for the last week in the stack
          widgetHelper.createTag("td");  // column
          widgetHelper.addAttribute("class", "week-selector");
          widgetHelper.addAttribute("onClick", "dijit.byId('weekPageContainer').forward()");
          widgetHelper.createTag("img");
          widgetHelper.addAttribute("src", "../Images/IconArrowRight.png");
          widgetHelper.closeTag();  // </img>
          widgetHelper.closeTag();  // </td>
        }
        widgetHelper.closeTag();  // </tr>
        widgetHelper.closeTag();  // </table>

        // Get the details of the pod weekly calendar day activity for the date
        getDaySummaryForDate(widgetHelper, context, weekStartCal);
        // This closes the pane div opened for this week. Every createTag in the loop needs a
        // matching closeTag, or the later panes will nest inside this one.
        widgetHelper.closeTag();  // Close the <div> tag in the stack container
        // weekCal keeps its weekday. The start of each week is recomputed from it on every pass.
        weekCal.add(Calendar.DATE, 7);
      }  
  }

  // Creates a div for each Date and fills it up with the contents of the
  // activity map
  public void getDaySummaryForDate(WidgetHelper widgetHelper, RendererContext context, GregorianCalendar weekStartDate) {
    widgetHelper.createTag("div");
    widgetHelper.addAttribute("id","week-details");
    // Create a new table with a single column and each row represents a day of the week
    widgetHelper.createTag("table");
    
    GregorianCalendar weekDate = (GregorianCalendar)weekStartDate.clone();
    // This loop runs exactly 7 times, once per day starting from weekStartDate. The index itself
    // is not used.
    for(int i=1;i<8;i++) {
      widgetHelper.createTag("tr");  // row
      widgetHelper.createTag("td");  // column
    
      int year = weekDate.get(Calendar.YEAR) ;
      int month = weekDate.get(Calendar.MONTH);
      int date = weekDate.get(Calendar.DATE);
    
      GregorianCalendar todaysDate = new GregorianCalendar();
      if((weekDate.get(Calendar.YEAR) == todaysDate.get(Calendar.YEAR)) &&
         (weekDate.get(Calendar.MONTH) == todaysDate.get(Calendar.MONTH)) &&
         (date == todaysDate.get(Calendar.DATE))){
        widgetHelper.addAttribute("class", "current-calendar-week-day-details");
      }
      else {
        widgetHelper.addAttribute("class", "calendar-week-day-details");
      }
    
      // Create a table to hold each individual day details for the week in the pod calendar
      widgetHelper.createTag("table");
    
      String dayName = "" ;
      // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the keys are "day_1" through "day_7".
      String dayKey = "day_"+ weekDate.get(Calendar.DAY_OF_WEEK); 
      try {
        dayName = context.getDataAccessor().get(calendarResourceFilePath.extendPath(dayKey));
      } catch(DataAccessException dae) {
        dayName = dayKey;
      }

      String dayTitle = date +" "+ dayName +" "+ year;
      // The month is zero-based and the numbers are unpadded. For example, the 5th of the fourth
      // month gives "<year>-3-5". An activity only matches if its stored year, month and day
      // strings are written exactly this way.
      String key = year +"-"+ month + "-"+ date;

      // Add an HTML row with the data for the day
      widgetHelper.createTag("tr");  // row
      widgetHelper.addAttribute("class", "day-title");
      widgetHelper.createTag("td");  // column

      widgetHelper.addTagData(dayTitle);   // add the day data to the <td> html element

      widgetHelper.closeTag();  // </td>
      widgetHelper.closeTag();  // </tr>

      // If there is some activity for the day then add it in a table as a row
      if(getActivityForDate(key) != ""){    
        widgetHelper.createTag("tr");  // row
        // One all-day activity on a date marks that date's whole row as "all-day-details".
        if(activityAllDayList.contains(key))
          widgetHelper.addAttribute("class", "all-day-details");
        else
          widgetHelper.addAttribute("class", "day-details");
        widgetHelper.createTag("td");  // column

        // This is markup, not text. buildActivityMap already escaped the activity text and wrapped
        // it in table tags.
        widgetHelper.addXmlString(getActivityForDate(key));
        widgetHelper.closeTag();  // </td>
        widgetHelper.closeTag();  // </tr>
      }

      weekDate.add(Calendar.DATE, 1);   
    
      // close the <table> tag for each date.
      widgetHelper.closeTag();  // </table>
      widgetHelper.closeTag();  // </td>
      widgetHelper.closeTag();  // </tr>
    }
    
    // close the <table> tag for the webpage and the stack container
    widgetHelper.closeTag();  // </table>
    widgetHelper.closeTag();  // Close the <div> tag in the clientpane
  }

  // Return the list of all activities for the date passed in the parameter
  public String getActivityForDate(String key){
    // A date with no activities gives an empty string instead of null.
    if(activityMap.containsKey(key))
      return activityMap.get(key);
    else
      return "";
  }

  /*
   *  Function to build the activity map once.
   *  Iterates through all the 'activity(s)' in a List.
   *  Extracts the value of the 'day', 'month' and 'year' of each activity
   *  and creates a date key for them.
   *  Extracts the data for the 'time of activity', 'activity subject' and 'activity location'
   *  for each 'activity' and adds it to an activity map with the date string as the key.
   *
   *  Finally iterates through each value in the activity map and encloses each day's activities
   *  data in <table></table> html tags, so that they can be rendered.
   */
  public void buildActivityMap(Field field, RendererContext context) throws ClientException, DataAccessException, PlugInException {
    // Get the total number of activities in the calendar
    int numberOfActivities = context.getDataAccessor().count(
        field.getBinding().getSourcePath()
        .extendPath("calendar/activity"));

    // Activity indices are 1-based, so j runs from 1 to the count inclusive. applyIndex fills the
    // "[]" in the path.
    for (int j = 1; j < numberOfActivities + 1; j++) {
      Path activitySourcePath = field.getBinding()
          .getSourcePath()
          .extendPath("calendar/activity[]")
          .applyIndex(0, j, true);

      // extract the 'year', 'month' and 'date' for each
      // activity and create the date key.
      String year = context.getDataAccessor().get(activitySourcePath.extendPath("year"));
      String month = context.getDataAccessor().get(activitySourcePath.extendPath("month"));
      String date = context.getDataAccessor().get(activitySourcePath.extendPath("day"));
      // The key uses the raw strings from the data, with no parsing or padding, so it must match
      // the form built in getDaySummaryForDate.
      String key = year + "-" + month + "-" + date;

      // Extract the 'all day activity' flag
      String isAllDayActivityValue = context.getDataAccessor()
          .get(activitySourcePath
              .extendPath("alldayactivity"));

      // The string value is parsed to the value true or false.
      boolean isAllDayActivity = new Boolean(isAllDayActivityValue)
          .booleanValue(); 

      String activityTime;
      if (isAllDayActivity) {
        try {
          activityTime = context.getDataAccessor().get(calendarResourceFilePath.extendPath("all_day_activity"));
        } catch(DataAccessException dae) {     
            // Fall back to the resource key
          activityTime ="all_day_activity";
        }
        // Remember that the date has an 'all day activity'
        activityAllDayList.add(key);
      } else {
        activityTime = context.getDataAccessor()
            .get(activitySourcePath
                .extendPath("starttime"))
            + " - "
            + context
                .getDataAccessor()
                .get(activitySourcePath
                    .extendPath("endtime"));
      }

      String subject = context.getDataAccessor().get(
          activitySourcePath.extendPath("subject"));

      String location = context.getDataAccessor().get(
          activitySourcePath.extendPath("location"));

      String activityTimeHtml = "";
      // Empty values produce no cell, so a row can have fewer than three td elements.
      if (activityTime.length() != 0) {
        activityTimeHtml = "<td" + " class=\"day-activity-time\">"
            + escapeXml(activityTime) + "</td>";
      }
      String activityLocationHtml = "";
      if (location.length() != 0) {
        activityLocationHtml = "<td"
            + " class=\"day-activity-location\">" + escapeXml(location)
            + "</td>";
      }
      String activitySubjectHtml = "";
      if (subject.length() != 0) {
        activitySubjectHtml = "<td"
            + " class=\"day-activity-subject\">" + escapeXml(subject)
            + "</td>";
      }

      // Check if the activity map already contains that date as
      // a key
      if (activityMap.containsKey(key)) {
        // Append the activity to the activities already stored for the date

        String dayActivities = activityMap.get(key);
        // Rows for a date are appended in data order, so activities show in the order they are
        // stored.
        dayActivities = dayActivities
            + "<tr>"
            + activityTimeHtml
            + activityLocationHtml
                + activitySubjectHtml + "</tr>";
        activityMap.put(key, dayActivities);
      }
      else {
        String dayActivities = "<tr>" + activityTimeHtml
            + activityLocationHtml + activitySubjectHtml + "</tr>";
        activityMap.put(key, dayActivities);
      }
    }

    // Iterate through each day and enclose the activity data in <table></table> tags
    // to render it
    Set<String> keySet = activityMap.keySet();
       
    // Only existing keys are replaced, so the map is not structurally changed and this keySet
    // iteration stays valid.
    for (String key : keySet) {
      String activityDetails = activityMap.get(key);
      activityDetails = "<table>" + activityDetails + "</table>";
      activityMap.put(key, activityDetails);
    }
  }

  // Escapes text so that it is kept as text inside the activity markup.
  private static String escapeXml(String text) {
    StringBuilder escaped = new StringBuilder(text.length());
    for (char c : text.toCharArray()) {
      switch (c) {
        case '&':
          escaped.append("&amp;");
          break;
        case '<':
          escaped.append("&lt;");
          break;
        case '>':
          escaped.append("&gt;");
          break;
        case '"':
          escaped.append("&quot;");
          break;
        default:
          escaped.append(c);
      }
    }
    return escaped.toString();
  }

  @Override
  public boolean acceptData(Object data) throws PlugInException {
      // Only Field components are rendered, because render casts the component to Field.
      return data instanceof Field && super.acceptData(data);
  }

}  // PodCalendarWeekRenderer
