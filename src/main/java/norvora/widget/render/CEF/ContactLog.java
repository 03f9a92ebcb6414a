/*
 * Holds one contact log entry as plain text fields plus a list of notes; values are stored exactly
 * as passed to the constructor and returned unchanged by the getters, with no setters to change
 * them afterwards.
 */
package norvora.widget.render.CEF;

import java.util.List;

public class ContactLog {
  // Constructor
  public ContactLog(String startDateTimeIn, String contactLogTypeIn, String purposeIn, String locationIn,
      String methodIn, String participantListIn, String concernListIn, List<ContactLogNote> contactLogNotesIn) {
    // No argument is checked, so null values are stored and later returned as null.
    startDateTime = startDateTimeIn;
    contactLogType = contactLogTypeIn;
    purpose = purposeIn;
    location = locationIn;
    method = methodIn;
    // Participants and concerns are kept as single strings, not lists.
    participantList = participantListIn;
    concernList = concernListIn;
    contactLogNotes = contactLogNotesIn;
  }

  // Accessor methods
  public String getStartDateTime() {
    return startDateTime;
  }
  public String getContactLogType() {
    return contactLogType;
  }
  public String getPurpose() {
    return purpose;
  }
  public String getLocation() {
    return location;
  }
  public String getMethod() {
    return method;
  }
  public String getParticipantList() {
    return participantList;
  }
  public String getConcernList() {
    return concernList;
  }
  /**
   * Returns the same list object given to the constructor, not a copy.
   */
  public List<ContactLogNote> getNoteList() {
    return contactLogNotes;
  }

  private String startDateTime;
  private String contactLogType;
  private String purpose;
  private String location;
  private String method;
  private String participantList;
  private String concernList;
  private List<ContactLogNote> contactLogNotes;
}
