/*
 * Holds one note's text, readable through the getter or the public field.
 */
package norvora.widget.render.CEF;

public class ContactLogNote {
  // Constructor
  public ContactLogNote(String noteTextIn) {
    noteText = noteTextIn;
  }
  
  public String getNoteText() {
    return noteText;
  }

  public String noteText;
}
