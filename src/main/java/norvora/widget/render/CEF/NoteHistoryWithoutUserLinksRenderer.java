package norvora.widget.render.CEF;

import norvora.util.client.ClientException;
import norvora.util.client.domain.render.view.AbstractViewRenderer;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.security.ClientSecureSanitize;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.domain.DomainException;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.widget.render.utils.WidgetHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Same notes layout as NoteHistoryRenderer, but inside a labelled section with one presentation
 * table for all notes. The author is shown as plain text instead of a link, and no print-button
 * scripts are written.
 */
public class NoteHistoryWithoutUserLinksRenderer extends AbstractViewRenderer {

  protected static final norvora.util.common.path.Path SECURE_URL_USERNAME_INFO =
    ClientPaths.SCOPED_ATTRIBUTE_PATH.extendPath(
      "session", "secureURLsUsernameInfo" );

  private final static String INF_RESOURCE_PROPERTY_FILE =
    "norvora.widget.render.CEF.i18n.NotesHistory";

  private final static String TEXT_ON = "text.on";

  private final static String ORDER_ON = "order.on";

  private final static String HISTORY_LABEL = "history.label";

  @Override
  public void render( final Field field, final DocumentFragment documentFragment,
      final RendererContext context, final RendererContract contract )
        throws ClientException, DataAccessException, PlugInException {

    // Load CEFUtils.js script manually
    context.includeScriptURIs( "text/javascript",
        "../CDEJ/jscript/CEFUtils.js" );

    final int numberOfNotes =
      context.getDataAccessor().count(
            field.getBinding().getSourcePath().extendPath(
                "/notes/note" ) );

    try {
      // With no notes nothing is rendered at all, not even the section element.
      if(numberOfNotes>0){
        final WidgetHelper widgetHelper;
          widgetHelper = new WidgetHelper( field, documentFragment, context,
              "section" );

        widgetHelper.addAttribute( "id", "note-history" );

        // add aira-label attribute to provide accessibility
        final String noteHistorylabel = getProperty( context, HISTORY_LABEL );

        // The label text comes from history.label in the NotesHistory bundle. The tabindex of 0
        // below puts the section in the keyboard focus order.
        widgetHelper.addAttribute( "aria-label", noteHistorylabel );

        // add tabindex attribute
        widgetHelper.addAttribute( "tabindex", "0" );

          buildXmlNoteHtml( widgetHelper, field, context, contract, documentFragment );

      }
    } catch( final SAXException e ) {
      // If building the markup throws SAXException, the raw bound value is shown in a plain div
      // instead. As a text node, any markup in it is escaped.
      final String summary = (String)context.getDataAccessor().getRaw(
          field.getBinding().getSourcePath() );
      final Element div = documentFragment.getOwnerDocument().createElement(
          "div" );
      final Node summaryValue =
          documentFragment.getOwnerDocument().createTextNode( summary );
      div.appendChild( summaryValue );
      documentFragment.appendChild( div );
    }
  }

  /**
   * Build the HTML from the DocumentFragment which has the NotesHistory xml
   * data.
   *
   * @param widgetHelper Helper object for building an XML string
   * @param field the field to be rendered.
   * @param context the required rendering context.
   * @param contract the required rendering contract.
   * @param documentFragment the required DocumentFragment to be populated.
   *
   * @throws ClientException
   * @throws DataAccessException
   *
   */
  private void buildXmlNoteHtml( final WidgetHelper widgetHelper, final Field field,
                                  final RendererContext context, final RendererContract contract,
                                  final DocumentFragment documentFragment )
    throws ClientException, DataAccessException, PlugInException {

    // Counted again here, so this method does not depend on the caller's check.
    final int numberOfNotes =
      context.getDataAccessor().count(
            field.getBinding().getSourcePath().extendPath(
                "/notes/note" ) );

    final String displayTimeZone =
      context.getDataAccessor().get( field.getBinding().getSourcePath().extendPath(
            "/notes/@showtimezone" ) );

    final String displayDescending = context.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath(
            "/notes/@displayAsDescending" ) );
    final List<ParsedNoteDetails> noteList = new ArrayList<ParsedNoteDetails>( numberOfNotes );

    // Read in the source fields.
    for (int i = 1; i <= numberOfNotes; i++) {
      // create a holding class
      final ParsedNoteDetails parsedNoteDetails = new ParsedNoteDetails();

      // Note indices are 1-based, so the loop fills note[1] through note[count].
      final Path noteSourcePath =
        field.getBinding().getSourcePath().extendPath(
              "/notes/note[]" ).applyIndex( 0, i, true );
      // Put the author,timezone and contents in the holding class
      parsedNoteDetails.setAuthor( context.getDataAccessor().get(
          noteSourcePath.extendPath( "/author" ) ) );
      parsedNoteDetails.setTimeZone( context.getDataAccessor().get(
          noteSourcePath.extendPath( "/timeZone" ) ) );
      parsedNoteDetails.setContents( context.getDataAccessor().get(
          noteSourcePath.extendPath( "/content" ) ) );
      parsedNoteDetails.setUserName( context.getDataAccessor().get(
          noteSourcePath.extendPath( "/author/@username" ) ) );
      // Only the path is kept. The date is rendered later through the SVR_DATETIME domain.
      parsedNoteDetails.setDateSourcePath( noteSourcePath.extendPath( "/date" ) );

      // add holding class to list.
      noteList.add(parsedNoteDetails);
    }

    // Only processed if there is a note.
    if( !noteList.isEmpty() ){

      // If display descending is set reverse the list.
      if( displayDescending.equals( "yes" ) ){
        // Notes are collected in source order. Only the exact, case-sensitive value "yes" puts the
        // last note first.
        Collections.reverse( noteList );
      }

      // Add role presentation to the table
      widgetHelper.createTag("table");
      // The presentation role marks the table as layout only, not tabular data. One table holds
      // every note, so it is closed once after the loop.
      widgetHelper.addAttribute( "role", "presentation" );

      // Each note adds a title row and a body row. The rich-text div, the td and the body row are
      // all closed before the next note starts.
      for(int i = 0; i< noteList.size(); i++) {

        widgetHelper.createTag("tr");
        widgetHelper.addAttribute("class", "title");

        // Get author name
        final DocumentFragment authorFragment =
          createNoteAuthorFragment( documentFragment, noteList.get( i ) );
        // Caclulate the Date Fragment
        final DocumentFragment dateFragment =
          createNoteDateFragment( documentFragment, noteList.get( i ),
                                  context, contract, displayTimeZone );
        // Convert the document fragment to a string
        // so the displayable xml data without elements
        final String authorFragString =
          WidgetHelper.getXmlString( authorFragment );
        final String dateFragString =
          WidgetHelper.getXmlString( dateFragment );
        // The order.on pattern places {0} the author, {1} the "on" text and {2} the date.
        // MessageFormat inserts these strings unescaped, and a single quote in the pattern must be
        // doubled.
        String templateDateMessage=
          getProperty( context, ORDER_ON );

        // Render the message, the Author and the date in the specified order in
        // the /norvora/widget/render/CEF/i18n/NotesHistory.inf file
        final String onTextString =
          "<span class=\"date\">"+ getProperty( context, TEXT_ON) + "</span>";
        templateDateMessage =
          MessageFormat.format( templateDateMessage, authorFragString,
                                onTextString, dateFragString );
        widgetHelper.addXmlString( "<td>" + templateDateMessage + "</td>" );

        // TR.TITLE
        widgetHelper.closeTag();

        // Start new TR
        widgetHelper.createTag("tr");
        widgetHelper.addAttribute("class", "body");

        // Start new TD
        widgetHelper.createTag("td");
        // Content elements
        String filteredNoteContents;
        final String noteContents = noteList.get( i ).getContents();

        // Only non-empty content is passed to filterActiveContent. An empty string goes on
        // unchanged.
        if (noteContents.length() > 0) {
          // Filter active content from the content string
          final ClientSecureSanitize secureSanitizeAPI = new ClientSecureSanitize();
          filteredNoteContents =
            secureSanitizeAPI.filterActiveContent( noteContents,
                                                    "whitelist.properties" );
        } else {
          filteredNoteContents = noteContents;
        }

        // create DIV
        widgetHelper.createTag("div");
        widgetHelper.addAttribute( "class", "rich-text" );

        // Disable output escaping for the filtered content.
        widgetHelper.createProcessingInstruction(
          "javax.xml.transform.disable-output-escaping",
          "");
        // Between the two processing instructions the filtered contents are written as raw markup
        // by a serializer that honours them. The enable instruction must follow so later text is
        // escaped again.
        widgetHelper.addTagData( filteredNoteContents );

        // Restore output escaping.
        widgetHelper.createProcessingInstruction(
          "javax.xml.transform.enable-output-escaping",
          "");

        // content DIV
        widgetHelper.closeTag();

        // TD.BODY
        widgetHelper.closeTag();

        // TR.BODY
        widgetHelper.closeTag();
      }

      // TABLE
      widgetHelper.closeTag();
    }

    // Get HTML String
    widgetHelper.getXmlString();
  }

  /**
   * Create a DocumentFragment containing the date of the note and time zone.
   *
   *
   * @param documentFragment An empty doument fragment used
   *        to create elements on.
   * @param noteDetails The class holding the source data.
   * @param displayTimeZone The property showtimezone
   *        on the note type parameter
   * @param context the required rendering context.
   * @param contract the required rendering contract.
   * @return a DocumentFragment containing the date of the note and time zone.
   * @throws ClientException
   * @throws DataAccessException
   * @throws PlugInException
   */
  private DocumentFragment createNoteDateFragment( final DocumentFragment documentFragment,
      final ParsedNoteDetails noteDetails, final RendererContext context,
      final RendererContract contract, final String displayTimeZone )
    throws ClientException, DataAccessException, PlugInException {
    DocumentFragment dateFragment = documentFragment.getOwnerDocument()
        .createDocumentFragment();
    // Nodes are created from the target fragment's owner document so they can be appended there.
    final Element spanElement = documentFragment.getOwnerDocument()
        .createElement( "span" );
    spanElement.setAttribute( "class", "date" );
    // Render Date Field
    final DocumentFragment dateRenderedFragment = documentFragment
        .getOwnerDocument().createDocumentFragment();
    renderDateField( noteDetails.getDateSourcePath(),
        context, dateRenderedFragment, contract );
    // Appending the rendered fragment moves its children into the span and leaves the fragment
    // empty.
    spanElement.appendChild( dateRenderedFragment );

    // Add the time zone to the date fragment
    if( displayTimeZone.equals( "yes" )){
      // The time zone is shown only when showtimezone is exactly "yes". It is added as escaped
      // text.
      final Element span2Element = documentFragment.getOwnerDocument()
          .createElement( "span" );
      span2Element.setAttribute( "class", "location");
      final Text text = documentFragment.getOwnerDocument().createTextNode(
          noteDetails.getTimeZone());
      span2Element.appendChild( text );
      spanElement.appendChild( span2Element );
    }
    dateFragment.appendChild( spanElement );
    return dateFragment;
  }

  /**
   * Get rid of the HTML user Link display the user name as plain text.
   *
   * @param documentFragment To create elements on.
   * @param noteDetails Class holding note source data.
   * @return a DocumentFragment containing the user name plain text.
   */
  private DocumentFragment createNoteAuthorFragment( final DocumentFragment documentFragment,
      final ParsedNoteDetails noteDetails )  {
    // The author name goes in as a text node inside span.author, so markup in it is escaped on
    // serialization.
    final DocumentFragment authorFragment = documentFragment
        .getOwnerDocument().createDocumentFragment();

    // Create 'author' span element
    final Element spanElement = documentFragment.getOwnerDocument()
        .createElement( "span" );
    spanElement.setAttribute( "class", "author");

    // Create author Member
    final Text text = documentFragment.getOwnerDocument().createTextNode(
        noteDetails.getAuthor());
    spanElement.appendChild( text );
    authorFragment.appendChild( spanElement );
    return authorFragment;
  }


  /**
   * Render the Date of the note.
   *
   * @param dateSourcePath Source data type
   * @param context The required rendering context.
   * @param docfragment Fragment to create on
   * @param contract The required rendering contract.
   * @return  a document fragment with the note date
   * @throws ClientException
   * @throws DataAccessException
   * @throws PlugInException
   */
  private DocumentFragment renderDateField( final Path dateSourcePath,
      final RendererContext context, final DocumentFragment docfragment,
      final RendererContract contract ) throws ClientException,
      DataAccessException, PlugInException {

    // Builds a temporary field bound to the note's date path and renders it into docfragment,
    // which is also the return value.
    final FieldBuilder fBuilder = ComponentBuilderFactory
        .createFieldBuilder();
    fBuilder.setSourcePath( dateSourcePath );
    final String domainName = "SVR_DATETIME";
    try {
      fBuilder.setDomain( context.getDomain( domainName ) );
    } catch (final DomainException exp) {
      // A missing domain surfaces as a ClientException carrying the domain name, with the
      // DomainException as its cause.
      throw new ClientException(
          -121717,
          String.valueOf(domainName), exp);
    }

    context.getDataAccessor()
        .getRaw( dateSourcePath );

    context.render( fBuilder.getComponent(), docfragment,
        contract.createSubcontract() );
    WidgetHelper.getXmlString( docfragment );
    return docfragment;
  }

  /**
   * Holds one note's values between reading and rendering. The strings start empty, so unset
   * values read as "". dateSourcePath stays null until it is set.
   */
  protected class ParsedNoteDetails {
    private String author=new String();
    private String contents=new String();
    private String timeZone=new String();
    private String userName = new String();
    private norvora.util.common.path.Path dateSourcePath;

    protected void setAuthor(final String value) {
      author=value;
    }

    protected void setContents(final String value) {
      contents=value;
    }

    protected void setTimeZone(final String value) {
      timeZone=value;
    }

    protected void setUserName(final String value) {
      userName = value;
    }

    protected void setDateSourcePath(final norvora.util.common.path.Path value) {
      dateSourcePath=value;
    }

    protected String getAuthor(){
      return author;
    }

    protected String getContents(){
      return contents;
    }

    protected String getTimeZone(){
      return timeZone;
    }

    protected String getUserName(){
      return userName;
    }

    protected norvora.util.common.path.Path getDateSourcePath(){
      return dateSourcePath;
    }
  }

  /**
   * @param context
   * @param propertyKey
   * @return The property based on the key
   * @throws DataAccessException
   */
  private String getProperty(final RendererContext context, final String propertyKey)
    throws DataAccessException {
    // Reads propertyKey from the NotesHistory resource bundle under the general resources path.
    final Path textPath =
      ClientPaths.GENERAL_RESOURCES_PATH.extendPath( INF_RESOURCE_PROPERTY_FILE );
    return context.getDataAccessor().get(
        textPath.extendPath(propertyKey) );
  }

}
