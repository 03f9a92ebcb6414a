package norvora.widget.render.CEF;

import norvora.omega3.request.RequestUtils;
import norvora.omega3.user.UserPreferences;
import norvora.util.client.BidiUtils;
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
import norvora.util.resources.XMLParserCache;
import norvora.widget.render.infrastructure.AbstractComponentRenderer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class BiWeeklyCalendarRenderer extends AbstractComponentRenderer {

	protected static final Path SECURE_URL_USERNAME_INFO = ClientPaths.SCOPED_ATTRIBUTE_PATH.extendPath( new String[]{"session", "secureURLsUsernameInfo"});
	/**
	 * This holds the UserPreferences read in createEvents for the time format and separator.
	 */
	private static final Path PREFS_PATH = ClientPaths.SCOPED_ATTRIBUTE_PATH.extendPath( new String[] { "session","__o3uprefs" });
	
	private static final String SPACE_CHAR = " ";
	private static final String HTML_TEMPLATE_FILE = "norvora/widget/render/CEF/templates/BiWeeklyCalendarTemplate.html";
	private static final String JAVASCRIPT_FILE = "../CDEJ/jscript/BiWeeklyCalendar.js";
	private static final String PROPERTY_RESOURCE_FILE = "norvora.widget.render.infrastructure.i18n.BiWeeklyCalendar";
	
	private static final String event_type_recurring_activity = "recurring-activity";
	private static final String event_type_activity = "activity";
	private static final String event_type_meeting = "meeting";
	
	private static final String propkey_icon_alttext_recurring_activity = "event.type.recurring-activity.text";
	private static final String propkey_icon_alttext_activity = "event.type.activity.text";
	private static final String propkey_icon_alttext_meeting = "event.type.meeting.text";
	private static final String propkey_link_title = "event.url.title";
	private static final String propkey_day_hasevents = "day.hasevents";

	private static final String icon_activity = "arrow--right20-enabled.svg";
	private static final String icon_recurring_activity = "ReoccuringActivity_Blue80_20px.png";
	private static final String icon_meeting = "partnership--20-enabled.svg";
	
	private static final String icons_folder = "../Images/biweeklycal/";
	private static final String high_contrast_folder = "highcontrast/";
	private static final String propkey_all_day_text = "event.type.all-day.text";
	
	/**
	 * {@inheritDoc}
	 * 
	 * This is the main method which renders the Bi-Weekly Calendar.
	 * The aim of the method is to take in the XML data in the Client Component Object Model, and to output
	 * a DOM Document Fragment of HTML and CSS Classes.
	 * 
	 * The internationalized String resources are read from the BiWeeklyCalendar properties resource.
	 * The Bi-Weekly Calendar HTML Template is parsed and populated with the tab labels,
	 * the events, the days of the two weeks and the date strings.
	 * 
	 * @see norvora.widget.render.infrastructure.AbstractComponentRenderer#render(norvora.util.client.model.Component, org.w3c.dom.DocumentFragment, norvora.util.client.view.RendererContext, norvora.util.client.view.RendererContract)
	 */
	public void render(Component component, DocumentFragment fragment, 
			RendererContext context, RendererContract contract) throws ClientException, DataAccessException, PlugInException
	{
		// Access the Internationalized String Properties File for this Bi-Weekly Calendar Object.
		final Path resourcePath = ClientPaths.GENERAL_RESOURCES_PATH.extendPath( 
	              new String[]{ PROPERTY_RESOURCE_FILE });
		
		Field field = (Field) component;
		
		context.includeScriptURIs("text/javascript", new String[]{JAVASCRIPT_FILE});
		context.includeScriptURIs("text/javascript", new String[]{"../CDEJ/jscript/CEFUtils.js"});

		
		Path sourcePath   = field.getBinding().getSourcePath();
		Path calendarPath = sourcePath.extendPath( new String[]{"calendar/@id"});
		context.getDataAccessor().get(calendarPath);

		// Get today's date
		Calendar today = Calendar.getInstance();

		try {

			// Parse the XML Template for the BiWeeklyCalendar to get the Root Object.
			InputSource xmlFile = new InputSource((BiWeeklyCalendarRenderer.class.getClassLoader()).getResourceAsStream( HTML_TEMPLATE_FILE ));
			DocumentBuilder docBuilder = XMLParserCache.getDocumentBuilder();
			Document calendarTemplate = docBuilder.parse(xmlFile); 

			// Add the label text to the tab, including the ALT TEXT.
			addTabText(context, calendarTemplate, resourcePath);
			
			// Create the Calendar Events from the event XML
			ArrayList<Calendar> datesWithEvents = createEvents(field, context, resourcePath, calendarTemplate);
			
			// Create the two weeks of days.
			createWeekOfDays(context, calendarTemplate, datesWithEvents);
			
			// Create the date strings in the top tab, and mark the selected date.
			createSelectedDateString(context, calendarTemplate, resourcePath, today);

			// Get the Root Document Element.
			Node root = calendarTemplate.getDocumentElement();

			// Import the template into the owner document of the fragment.
			Node calendar = fragment.getOwnerDocument().importNode(root, true);
			fragment.appendChild(calendar);
		}
		catch (DataAccessException e) {
			// DataAccessException passes through unchanged. Everything else, including failed
			// template lookups and invalid date patterns, is wrapped in RuntimeException. The
			// FileNotFoundException catch must stay before its superclass IOException.
			throw e;
		} catch (SAXException e) {
			throw new RuntimeException(e);
		}  catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (Exception e) {
			e.printStackTrace();	
			throw new RuntimeException(e);
		}
	}
		
	
	/**
	 * Adds the label text and the title text to the two tabs.
	 * 
	 * The template text of each tab is a property key, which is replaced with
	 * the localized label; the property with the ".title" suffix gives the title.
	 * 
	 * <div class="tab-wrapper">
	 * 		<div class="tab">
	 * 		 	<div class="left">&nbsp;</div> 
	 * 			<div class="center">Tab 1</div> 
	 * 			<div class="right">&nbsp;</div>
	 * 		 </div>
	 * 	</div>
	 * 
	 * @param context
	 * @param calendarTemplate
	 * @param resourcePath
	 *
	 * @throws DataAccessException 
	 */
	private void addTabText(RendererContext context, Node calendarTemplate, Path resourcePath) throws DataAccessException 
	{
		Element tab;
		
		String tabXMLExpression1 = "div/div/div/div[1]/div[@class='center']";
		String tabXMLExpression2 = "div/div/div/div[2]/div[@class='center']";
		
		try
		{
			
			// 1st Tab
			tab = (Element) XPathAPI.selectSingleNode(calendarTemplate, tabXMLExpression1);
			String labelTab1 = tab.getTextContent();
			String txtTab1   = context.getDataAccessor().get(resourcePath.extendPath( new String[]{labelTab1}));
			String txtAltTab1   = context.getDataAccessor().get(resourcePath.extendPath( new String[]{labelTab1 + ".title"}));
			tab.setTextContent(BidiUtils.isBidi()?BidiUtils.addEmbedingUCC(txtTab1):txtTab1);
			tab.setAttribute("title", BidiUtils.isBidi()?BidiUtils.addEmbedingUCC(txtAltTab1):txtAltTab1);
	
			// 2nd Tab
			tab = (Element) XPathAPI.selectSingleNode(calendarTemplate, tabXMLExpression2);
			String labelTab2 = tab.getTextContent();
			String txtTab2   = context.getDataAccessor().get(resourcePath.extendPath( new String[]{labelTab2}));
			String txtAltTab2   = context.getDataAccessor().get(resourcePath.extendPath( new String[]{labelTab2 + ".title"}));
			tab.setTextContent(BidiUtils.isBidi()?BidiUtils.addEmbedingUCC(txtTab2):txtTab2);
			tab.setAttribute("title", BidiUtils.isBidi()?BidiUtils.addEmbedingUCC(txtAltTab2):txtAltTab2);
			tab.getNodeValue();
			
		} 
		catch (TransformerException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * This method will create the relevant days of the Calendar.
	 * 
	 * For each of the two weeks, the day cell of the template is cloned seven times,
	 * starting at the first day of this week. The texts of the template cell are used
	 * as date formats for the day name and the day number.
	 * 
	 * @param context
	 * @param calendarTemplate
	 * @param datesWithEvents
	 *
	 **/
	private void createWeekOfDays(RendererContext context, Node calendarTemplate, ArrayList<Calendar> datesWithEvents) throws DataAccessException
	{
		int day;
		
		
		// Work out the date from which to draw the calendar from.
		Calendar thisDate = getCalendarFromStartOfThisWeek();
		
		final Path resourcePath = ClientPaths.GENERAL_RESOURCES_PATH.extendPath( 
	              new String[]{ PROPERTY_RESOURCE_FILE });
		
		String hasEventsText = context.getDataAccessor().get(resourcePath.extendPath( new String[]{propkey_day_hasevents}));
	
		// Two Weeks of Calendar in this xml.
		for (int week = 1; week <= 2; week++ )
		{
			// week picks the first or second week container. Only the first td of each is used as
			// the day template.
			final String dayCellExp = "div/div/div[2]/div[2]/div/div["+week+"]/table/tr/td";  
   
			try {
				Element dayTemplate = (Element) XPathAPI.selectSingleNode(calendarTemplate, dayCellExp);
				
				Node thisWeek       = dayTemplate.getParentNode();
				String dateAttr = dayTemplate.getAttribute("date");
				
				Element weekContainer = (Element) thisWeek.getParentNode();
				weekContainer.setAttribute("role", "presentation");
				
				for (day = 1; day <= 7; day++)
				{
					// This clones the untouched template, so each clone still holds the date
					// patterns in its text and title that are read below.
					Element  thisDay = (Element) dayTemplate.cloneNode(true);
					
					String extraCSSClasses = "";
					
					// This compares with the current moment, not with the today passed to
					// createSelectedDateString.
					if (compareDatesByYearMonthDay(thisDate))
					   extraCSSClasses = "bwc-selected bwc-today";
					
					boolean hasEvents = false;
					
					for(Calendar date : datesWithEvents)
					{
						// compareTo needs an exact instant match. It only finds a day because both
						// calendars were cleared and set to year, month and date in the default
						// time zone. A date that appears twice in the list appends " hasEvent"
						// twice.
						if (date.compareTo(thisDate) == 0)
						{
							extraCSSClasses = extraCSSClasses + " hasEvent";
							hasEvents = true;
						}
					}
					
					if(!(extraCSSClasses.length() == 0)){
						String cssClasses  = thisDay.getAttribute("class");
						cssClasses = cssClasses + " " + extraCSSClasses;
						thisDay.setAttribute("class", cssClasses);
					}	
					
					Date thisDateObj = thisDate.getTime();
					
					// Position of the day within the week, replaced by the formatted date below.
					thisDay.setAttribute("date", Integer.toString(day));
	
					Element dayText = (Element) XPathAPI.selectSingleNode(thisDay, "div[1]/abbr");
					
					// Day of Week Abbreviation formatting
					String dayOfWeekFormat = dayText.getTextContent();
					
					SimpleDateFormat sdf = new SimpleDateFormat(dayOfWeekFormat, getLocale());
					dayText.setTextContent(sdf.format(thisDateObj));
					
					// The title attribute holds the format of the full day title.
					String dayOfWeekTitleFormat = dayText.getAttribute("title");
					sdf = new SimpleDateFormat(dayOfWeekTitleFormat, getLocale());
					String titleText = sdf.format(thisDateObj);
					if(hasEvents)
						titleText = titleText.concat(" " + (BidiUtils.isBidi()?BidiUtils.addEmbedingUCC(hasEventsText):hasEventsText));
					dayText.setAttribute("title",titleText);
					
					// Date Formatting
					Element dayNum = (Element) XPathAPI.selectSingleNode(thisDay, "div[2]");
					String   dateOfWeekFormat = dayNum.getTextContent();
					sdf = new SimpleDateFormat(dateOfWeekFormat, getLocale());
					
					dayNum.setTextContent(sdf.format(thisDateObj));
					
					// The template's date attribute is a pattern applied with the default locale,
					// not getLocale().
					sdf = new SimpleDateFormat(dateAttr);
					thisDay.setAttribute("date",sdf.format(thisDateObj));
					
					
					// The clone is appended after the template, so the template stays the first
					// cell of the row.
					thisWeek.appendChild(thisDay);
					
					// Increment the 'this date ' by one day. Date + 1 
					thisDate.add(Calendar.DATE, 1);
				}
				
				// Remove the day template from the calendar template. 
				dayTemplate = (Element) XPathAPI.selectSingleNode(calendarTemplate, dayCellExp);
				thisWeek.removeChild(dayTemplate);
			} 
			catch (TransformerException e) {
				throw new RuntimeException(e);
			}
		} // end week loop
	}
	
	private void createSelectedDateString(RendererContext context, Node calendarTemplate, Path resourcePath, Calendar selectedDate) throws DataAccessException
	{
		
		final String dayCellExp = "div/div/div[3]/div";

		try {
			Element dateDisplayTemplateNode = (Element) XPathAPI .selectSingleNode(calendarTemplate, dayCellExp);
			Node dateDisplayWrapperNode = dateDisplayTemplateNode.getParentNode();
			
			// Start at the first day of this week.
			Calendar thisDate = getCalendarFromStartOfThisWeek();
			
			// The CSS Class date format is taken from the template.
			String dateFormat = dateDisplayTemplateNode.getAttribute("class");
			// The template's class attribute is a date pattern, applied with the default locale.
			// Its output becomes a CSS class of each date entry.
			SimpleDateFormat classDateFormat = new SimpleDateFormat(dateFormat);
			
			// The template text is a property key whose value is the display pattern.
			String dateDisplayPropertyID = dateDisplayTemplateNode.getTextContent().trim();
			String displayDateFormatStr = context.getDataAccessor().get(resourcePath.extendPath(new String[] { dateDisplayPropertyID }));
			 
			// Loop for only 14 days....
			for (int days = 1; days <= 14; days++) {
				Date thisDateObj = thisDate.getTime();
				Element thisDateNode = (Element) dateDisplayTemplateNode.cloneNode(true);
				String cssClasses = "date-display " + classDateFormat.format(thisDateObj);
				
				if(compareDatesByYearMonthDay(thisDate, selectedDate))
					cssClasses = cssClasses + " bwc-selected";
									
				thisDateNode.setAttribute("class", cssClasses);
				
				SimpleDateFormat dateDisplayFormat = new SimpleDateFormat(displayDateFormatStr, getLocale());
				thisDateNode.setTextContent(dateDisplayFormat.format(thisDateObj));
				dateDisplayWrapperNode.appendChild(thisDateNode);

				thisDate.add(Calendar.DATE, 1);
			}

			// The template is removed after the loop because every entry is cloned from it.
			dateDisplayWrapperNode.removeChild(dateDisplayTemplateNode);
		} 
		catch (TransformerException e) {
			throw new RuntimeException(e);
		}
	}
	
	private Calendar getCalendarFromStartOfThisWeek()
	{
		Calendar systemLocaleCalendar = Calendar.getInstance(getLocale());
		
		// Days to step back to the locale's first day of the week. The +7 keeps the remainder
		// non-negative. Wednesday (4) with a Sunday start (1) gives (4-1+7)%7 = 3, and Sunday (1)
		// with a Monday start (2) gives (1-2+7)%7 = 6.
		int daysFromStartOfWeek = (systemLocaleCalendar.get(Calendar.DAY_OF_WEEK) - systemLocaleCalendar.getFirstDayOfWeek() + 7) % 7;
		systemLocaleCalendar.add(Calendar.DATE, -daysFromStartOfWeek);
		
		// Clear off HH:MM:SS et al.
		Calendar adjustedCalendar = Calendar.getInstance();
		adjustedCalendar.clear();
		adjustedCalendar.set(systemLocaleCalendar.get(Calendar.YEAR),
				systemLocaleCalendar.get(Calendar.MONTH),
				systemLocaleCalendar.get(Calendar.DATE));
		
		return adjustedCalendar;
	}
	
	
	
	
	
	/**
	 * Creates one events table per date in the bound data, cloned from the events
	 * table of the template, and returns the dates which have events.
	 * 
	 * 	<table cellspacing="0" cellpadding="0" class="events-table selected">
	 * 		<thead role="presentation">
	 * 			<tr role="row">
	 * 				<th>...</th> 
	 * 				<th>...</th>
	 * 				<th>...</th>
	 * 			</tr>
	 * 		</thead>
	 * 		<tbody>
	 * 			<tr class="day-0">
	 * 				<td>...</td>
	 *              <td>...</td>
	 * 				<td>...</td>
	 * 			</tr>
	 * 		</tbody>
	 * </table>		
	 *  
	 * @param field
	 * @param context
	 * @param resourcePath
	 * @param calendarTemplate
	 * @throws DataAccessException 
	 */
	private ArrayList<Calendar> createEvents(Field field, RendererContext context, Path resourcePath, Node calendarTemplate) throws DataAccessException {
	
		ArrayList<Calendar> datesWithEvents = new ArrayList<Calendar>();
		
		// Final String Params used to navigate XML
		int day, event;
		
		final String dateEventsTblExp			= "div/div/div[4]/div/table";
		final String dateEventsTblHdrExp_1		= "div/div/div[4]/div/table[1]/thead/tr/th[1]";
		final String dateEventsTblHdrExp_2		= "div/div/div[4]/div/table[1]/thead/tr/th[2]";
		final String dateEventsTblHdrExp_3		= "div/div/div[4]/div/table[1]/thead/tr/th[3]";
		
		final String dateEventsEmptyTblExp		= "div/div/div[4]/div/table[2]";
		
		final String eventExp = 		"tbody/tr";
		
		Element eventsTblRefElm			= null;
		Element eventTblRowRefElm		= null;
		Element dateEventsEmptyTblElm   = null;
		
		Node dateEventsTblStack			= null;
		
		try {
			
			Element tabElement1 = (Element) XPathAPI.selectSingleNode(calendarTemplate, dateEventsTblHdrExp_1);
			Element tabElement2 = (Element) XPathAPI.selectSingleNode(calendarTemplate, dateEventsTblHdrExp_2);
			Element tabElement3 = (Element) XPathAPI.selectSingleNode(calendarTemplate, dateEventsTblHdrExp_3);
			
			// The header keys are localized on the template table before it is cloned, so every
			// per-date table carries the translated headers.
			tabElement1.setTextContent(context.getDataAccessor().get(resourcePath.extendPath( new String[]{tabElement1.getTextContent()})));
			tabElement2.setTextContent(context.getDataAccessor().get(resourcePath.extendPath( new String[]{tabElement2.getTextContent()})));
			tabElement3.setTextContent(context.getDataAccessor().get(resourcePath.extendPath( new String[]{tabElement3.getTextContent()})));
			
			// The events table and the event row used as templates.
			eventsTblRefElm   = (Element) XPathAPI.selectSingleNode(calendarTemplate, dateEventsTblExp);
			// Rows are cloned from this template row, not from each per-date clone, so removing
			// the cloned body later does not affect them.
			eventTblRowRefElm = (Element) XPathAPI.selectSingleNode(eventsTblRefElm, eventExp);
			
			dateEventsEmptyTblElm = (Element) XPathAPI.selectSingleNode(calendarTemplate, dateEventsEmptyTblExp);
			dateEventsEmptyTblElm.setAttribute("role", "presentation");
			
		} catch (TransformerException e) {
			throw new RuntimeException(e);
		}
		
		// Note that later code will remove the 'template' date for the events.
		dateEventsTblStack = eventsTblRefElm.getParentNode();
		
		// Process Events for each date in the XML.
		Path events			= field.getBinding().getSourcePath().extendPath(new String[]{"calendar/events"});
		Path dates			= events.extendPath(new String[]{"date"});
		int  numberOfDates	= context.getDataAccessor().count(dates);
		
		boolean dateTableSelected		= false;
		
		// Outer Loop through Dates
		for (day = 1; day <= numberOfDates; day++)
		{
			// Path to the date for this iteration through the loop.
			Path date = events.extendPath( new String[] { "date[]" }).applyIndex(0, day, true);
			
			String yearStr      = context.getDataAccessor().get(date.extendPath(new String[]{"@year"}));
			// Incoming XML for Month STRING is 1 based.
			String monthStr     = context.getDataAccessor().get(date.extendPath(new String[]{"@month"}));
			String dayStr 	    = context.getDataAccessor().get(date.extendPath(new String[]{"@date"}));
			
			// Date key used as a CSS class of the events table.
			String dateString = yearStr+monthStr+dayStr;
			
			// Convert Date Information to ints, use to construct a Calendar Object  
			int yearInt  = Integer.parseInt(yearStr);
			// Calendar months are 0-based, so month "3" becomes 2, which is March.
			int monthInt = Integer.parseInt(monthStr) - 1;
			int dayInt   = Integer.parseInt(dayStr);
			
			// This is cleared and set like getCalendarFromStartOfThisWeek, so the instant is
			// midnight and compareTo in createWeekOfDays can match it.
			Calendar thisDate = Calendar.getInstance();
			thisDate.clear();
			thisDate.set(yearInt, monthInt, dayInt);
			
			Element  thisDaysEventsTableElm = (Element) eventsTblRefElm.cloneNode(true);
			
			final String tableSummary = context.getDataAccessor().get(resourcePath.extendPath( new String[]{"event.table.header.summary"}));
			thisDaysEventsTableElm.setAttribute("summary", tableSummary);
			
			// Find the body of the cloned EventsTable, the sibling of the table head.
			Element  thisDaysEventsTableBodyElm = (Element) thisDaysEventsTableElm.getFirstChild().getNextSibling(); 
			
			String cssClasses = "events-table " + dateString;
			
			// A table whose date is today is marked selected. If no table matches, the empty table
			// takes the selected class after the loop.
			if (compareDatesByYearMonthDay(thisDate, Calendar.getInstance()))
			{
				cssClasses = cssClasses + " bwc-selected";
				dateTableSelected = true;
			}
			
			thisDaysEventsTableElm.setAttribute("class", cssClasses);
			
			// The number of Events for this currently selected date.
			Path dateEvents = date.extendPath( new String[] { "event" });
			int  numberOfEvents = context.getDataAccessor().count(dateEvents);
			
			// Only dates with at least one event go into the list that createWeekOfDays marks with
			// hasEvent.
			if(numberOfEvents>0)
				datesWithEvents.add(thisDate);
			
			// get the default number of event elements to create for ...
		    // display in the widget 
			final int defaultNumberOfEventEntries = Integer.parseInt(context.getDataAccessor().get(resourcePath.extendPath( 
                    new String[]{"events.entries.defaultno"})));
			
			// Create a new set of event templates per the defaultNumberOfEventEntries
			int numberOfEntries = numberOfEvents;		
		    if(defaultNumberOfEventEntries>numberOfEvents)
		    	numberOfEntries = defaultNumberOfEventEntries;
			    
			// INNER Loop through Events - Creating new Event Entries
			for (event = 1; event <= numberOfEntries; event++)
			{
				// The final row gets the "last" class, whether it is a padding row or a real one.
				boolean lastEntry = (event==numberOfEntries);
				
				String eventID = null;
				String thisTime = null;
				String thisType = null;
				String thisText = null;
				String thisTextLink = null;
				boolean thisAllDayInd = false;
				boolean thisRecursInd = false;
				
				// Rows past the real events keep null values, so createEvent fills their cells
				// with a non-breaking space.
				if(event<=numberOfEvents)
				{
					Path eventPath = date.extendPath( new String[] { "event[]" }).applyIndex(0, event, true);
					
					eventID = context.getDataAccessor().get(eventPath.extendPath(new String[]{"@id"}));
			
					String startHour   = context.getDataAccessor().get(eventPath.extendPath(new String[]{"@startHour"}));
					String startMin    = context.getDataAccessor().get(eventPath.extendPath(new String[]{"@startMin"}));
					int startHourInt = 0;
					int startMinInt  = 0;
					
					// An invalid entry leaves the remaining values at zero.
					try
					{
						startHourInt = Integer.parseInt(startHour);
						startMinInt  = Integer.parseInt(startMin);
					}catch(NumberFormatException e)
					{
					}
					
						
					// Only the date, hour and minute are set. Seconds and milliseconds keep the
					// current time's values.
					Calendar startDate = Calendar.getInstance();
					startDate.set(yearInt, monthInt, dayInt, startHourInt, startMinInt);
					
					String endHour     = context.getDataAccessor().get(eventPath.extendPath(new String[]{"@endHour"}));
					String endMin      = context.getDataAccessor().get(eventPath.extendPath(new String[]{"@endMin"}));
					int endHourInt = 0;
					int endMinInt  = 0;
					
					try
					{
						endHourInt = Integer.parseInt(endHour);
						endMinInt  = Integer.parseInt(endMin);
					}
					catch(NumberFormatException e)
					{
						
					}
					
					Calendar endDate = Calendar.getInstance();
					endDate.set(yearInt, monthInt, dayInt, endHourInt, endMinInt);
					
					UserPreferences prefs = (UserPreferences)context.getDataAccessor().getRaw( PREFS_PATH );
					
					String timeFormat = prefs.getTimeFormat();
					String separator  = prefs.getTimeSeparator();
					String startFormat = timeFormat;
					String endFormat = timeFormat;
						
					SimpleDateFormat sdfStart  = new SimpleDateFormat(startFormat, getLocale());
					SimpleDateFormat sdfEnd  = new SimpleDateFormat(endFormat, getLocale());
					
					// Start and end are joined by the preference separator with spaces. For a
					// pattern "HH:mm" and separator "-", this gives "09:00 - 10:30".
					thisTime = sdfStart.format(startDate.getTime()) + SPACE_CHAR + separator + SPACE_CHAR + sdfEnd.format(endDate.getTime());
									
					thisType = context.getDataAccessor().get(eventPath.extendPath(new String[]{"@type"}));  
					
					thisText = context.getDataAccessor().get(eventPath);
					
					thisTextLink  = context.getDataAccessor().get(eventPath.extendPath(new String[]{"@textLink"}));
					
					// adding username from secureURLsUsernameInfo.
					thisTextLink = RequestUtils.replaceOrAddURLHashToken(thisTextLink, (String)context.getDataAccessor().getRaw( SECURE_URL_USERNAME_INFO ));
					
					// Get the regular String values from the XML and convert to Boolean primitive
					thisAllDayInd = (new Boolean(context.getDataAccessor().get(eventPath.extendPath(new String[]{"@allday"})))).booleanValue();
					thisRecursInd = (new Boolean(context.getDataAccessor().get(eventPath.extendPath(new String[]{"@recurs"})))).booleanValue();
					
				}
				
				Element eventTblRow = (Element) createEvent(context, resourcePath, eventTblRowRefElm, eventID, thisTime, thisType, thisText, thisTextLink, thisAllDayInd, thisRecursInd);
				
				thisDaysEventsTableElm.appendChild(eventTblRow);	
				
				String eventEntryCSSClasses = eventTblRow.getAttribute("class");
				
				if(lastEntry)
				{
					eventEntryCSSClasses = eventEntryCSSClasses + " last";
					eventTblRow.setAttribute("class", eventEntryCSSClasses );
				}
				}// end inner loop
			
			// Remove the table body element template as we are cloning - deep-clone, single root element. 
			thisDaysEventsTableElm.removeChild(thisDaysEventsTableBodyElm);
			
			// append the 'events table' as a new node. 
			dateEventsTblStack.appendChild(thisDaysEventsTableElm);
			
		} // end events loop
		
		if(!dateTableSelected)
		{ 
			String cssClasses = dateEventsEmptyTblElm.getAttribute("class");
			cssClasses = cssClasses + " bwc-selected";
			dateEventsEmptyTblElm.setAttribute("class", cssClasses);
		}
		
		// Remove the Dated Event Template  - making it a single root element
		dateEventsTblStack.removeChild(eventsTblRefElm); 
		return datesWithEvents;
	
	}
	
	/**
	 * Creates A Single Event Table Row from the row template. Returns a Node
	 * 
	 * 		<tr class="day-0">
	 * 			<td>time</td> 
	 * 			<td>type icon</td>
	 * 			<td>subject link</td>
	 * 		</tr>
	 *  
	 * Cells without a value get a non-breaking space.
	 *  
	 * @param context
	 * @param resourcePath
	 * @param rowTemplate
	 * @throws DataAccessException 
	 */	
	private Node createEvent(RendererContext context, Path resourcePath, Element rowTemplate, String eventID, String time, String type, String text, String textLink, boolean allDayInd, boolean recursInd) throws DataAccessException {
		
		
		Element  eventTblRow = (Element) rowTemplate.cloneNode(true);
		
		final String timeExp            = "td[1]";
		final String typeExp            = "td[2]";
		final String subjExp            = "td[3]";
		
		try{
			
			// Walk through the tree of elements for each 'event', and update the elements per the element
			Element timeElement = (Element) XPathAPI.selectSingleNode(eventTblRow, timeExp);
			
			if (time != null)
			{
				final String textLinkTitle = context.getDataAccessor().get(resourcePath.extendPath(new String[] { propkey_link_title }));
				
				Element link = timeElement.getOwnerDocument().createElement("a");
				link.setAttribute("class", "event-link");
				link.setAttribute("href", textLink);
				link.setAttribute("title", BidiUtils.isBidi()?BidiUtils.addEmbedingUCC(textLinkTitle):textLinkTitle);
				// The link is quoted into a JavaScript string literal, so it is escaped here. The
				// href attribute takes the raw value.
				link.setAttribute("onClick", "dojo.stopEvent(arguments[0]);norvora.util.UimDialog.open(\"" + escapeJavaScriptString(textLink) + "\")");
				timeElement.appendChild(link);
				
				if (allDayInd){
					final String allDayEvent = context.getDataAccessor().get(resourcePath.extendPath(new String[] { propkey_all_day_text }));
					link.setTextContent(BidiUtils.isBidi()?BidiUtils.addEmbedingUCC(allDayEvent):allDayEvent);
				}
				else{
					link.setTextContent(time);
				}
			}
			else
				HTMLUtils.appendNbsp(timeElement);
			
			Element typeElement = (Element) XPathAPI.selectSingleNode(eventTblRow, typeExp);
			
			if(type != null)
			{
				Node icon = typeElement.getOwnerDocument().createElement("img");
				String altTextPropKey = null;
				String iconLocation = icons_folder;
				
				if(type.equals(event_type_activity))
				{
					if (recursInd){
						altTextPropKey = propkey_icon_alttext_recurring_activity;
						((Element)icon).setAttribute("src", icons_folder + icon_recurring_activity);
					}
					else{
						altTextPropKey = propkey_icon_alttext_activity;
						((Element)icon).setAttribute("src", icons_folder + icon_activity);
					}
					
				}else if(type.equals(event_type_meeting))
				{
					altTextPropKey = propkey_icon_alttext_meeting;
					((Element)icon).setAttribute("src", icons_folder + icon_meeting);
				}
				else 
					icon = typeElement.getOwnerDocument().createTextNode("");
					
				// This is reached only for the known types, where icon is an img element.
				if(altTextPropKey != null)
				{
					String altText = context.getDataAccessor().get(resourcePath.extendPath(new String[] { altTextPropKey }));						
					((Element)icon).setAttribute("alt", altText);
				}
				
				typeElement.appendChild(icon);				
			}
			else
				HTMLUtils.appendNbsp(typeElement);
			
			Element subjElement = (Element) XPathAPI.selectSingleNode(eventTblRow, subjExp);
			
			if (text != null)
			{
				final String textLinkTitle = context.getDataAccessor().get(resourcePath.extendPath(new String[] { propkey_link_title }));
				Element link = subjElement.getOwnerDocument().createElement("a");
				link.setAttribute("class", "event-link");
				link.setAttribute("href", textLink);
				link.setAttribute("title", BidiUtils.isBidi()?BidiUtils.addEmbedingUCC(textLinkTitle):textLinkTitle);
				link.setAttribute("onClick", "dojo.stopEvent(arguments[0]);norvora.util.UimDialog.open(\"" + escapeJavaScriptString(textLink) + "\")");
				link.setTextContent(BidiUtils.isBidi()?BidiUtils.addEmbedingUCC(text):text);
				subjElement.appendChild(link);				
			}
			else{
				HTMLUtils.appendNbsp(subjElement);
			}
		
		return eventTblRow;

		}
		catch (TransformerException e) {
			throw new RuntimeException(e);
		}
	
	}
	
	/**
	 * Escapes a value for use inside a double-quoted JavaScript string literal.
	 */
	private static String escapeJavaScriptString(String value)
	{
		if (value == null)
			return null;
		// Backslashes are doubled first, so the backslashes added for quotes and line breaks are
		// not doubled again. For example, a"b becomes a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n");
	}
	
	
	private boolean compareDatesByYearMonthDay(Calendar date1)
	{
		// This compares against the current moment at each call.
		return compareDatesByYearMonthDay(date1, Calendar.getInstance());
	}
	
	
	private boolean compareDatesByYearMonthDay(Calendar date1, Calendar date2)
	{
		// Each calendar's own fields are compared and the time of day is ignored.
		return (date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR) &&
			    date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH) &&
			    date1.get(Calendar.DATE) == date2.get(Calendar.DATE));			
	}
}
