/*
 * Stand-in of the Norvora web client (the host): the server's date type.
 */
package norvora.util.type;

/**
 * A date of the server; the zero date stands for no date.
 */
public class Date extends java.util.Date {

  /** The date that stands for no date. */
  public static final Date kZeroDate = new Date(0L);

  private Date(long time) {
    super(time);
  }

  public static Date getFromJavaUtilDate(java.util.Date date) {
    return new Date(date.getTime());
  }
}
