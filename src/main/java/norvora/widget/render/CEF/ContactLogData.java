package norvora.widget.render.CEF;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses the whole document in the constructor, which throws if anything is missing.
 */
public class ContactLogData {
  // Constructor
  public ContactLogData(Document xmlDocumentIn) {
    xmlDocument = xmlDocumentIn;
    contactLogs = new LinkedList<ContactLog>();
    usersLocale = "";
    // A missing attribute makes getNamedItem return null, so the constructor fails with a
    // NullPointerException.
    parseDocument();
  }

  // Method to gain access to the contactLog information
  public List<ContactLog> getContactLogs() {
    // Returns the internal list itself, not a copy.
    return contactLogs;
  }

  // Method to parse the XML document
  public void parseDocument() {
    NodeList documentList;
    Node contactLogData, contactLog;
    
    documentList = xmlDocument.getChildNodes();
    // The document's first child must be the root element, carrying userLocale.
    contactLogData = documentList.item(0);
    
    usersLocale = contactLogData.getAttributes().getNamedItem("userLocale").getNodeValue();
    
    // Every child node is parsed, so whitespace text between elements would fail, because text
    // nodes have no attributes.
    contactLog = contactLogData.getFirstChild();
    while (contactLog != null) {
      parseContactLog(contactLog);
      contactLog = contactLog.getNextSibling();
    }
  }

  // Method to parse a contact log
  public void parseContactLog(Node contactLog) {
    List<ContactLogNote> contactLogNotes = new LinkedList<ContactLogNote>();
    String startDateTime = contactLog.getAttributes().getNamedItem("startDateTime").getNodeValue();
    String contactLogType = contactLog.getAttributes().getNamedItem("contactLogType").getNodeValue();
    String purpose = contactLog.getAttributes().getNamedItem("purpose").getNodeValue();
    String location = contactLog.getAttributes().getNamedItem("location").getNodeValue();
    String method = contactLog.getAttributes().getNamedItem("method").getNodeValue();
    String participantList = contactLog.getAttributes().getNamedItem("participantList").getNodeValue();
    String concernList = contactLog.getAttributes().getNamedItem("concernList").getNodeValue();

    // Every child of a contact log must be a note element carrying noteText.
    Node contactLogNote = contactLog.getFirstChild();
    while (contactLogNote != null) {
      contactLogNotes.add(parseContactLogNote(contactLogNote));
      contactLogNote = contactLogNote.getNextSibling();
    }
    
    ContactLog thisContactLog = new ContactLog(startDateTime, contactLogType, purpose,
        location, method, participantList, concernList, contactLogNotes);
    contactLogs.add(thisContactLog);
  }

  // Method to parse a contact log note
  public ContactLogNote parseContactLogNote(Node contactLogNote) {
    String noteText = contactLogNote.getAttributes().getNamedItem("noteText").getNodeValue();
    
    return new ContactLogNote(noteText);
  }

  // Method to get the users locale type
  public String getUsersLocale() {
    return usersLocale;
  }

  private Document xmlDocument;
  private List<ContactLog> contactLogs;
  private String usersLocale;
}
