/*
 * Holder for one log row read from the database; toString returns just the message text.
 */
package kz.lorvara.tracker;

public class LogMessage {


  private long id;
  private String message;


  public String getMessage() {
    return message;
  }

  public void setId(long id) {
    this.id = id;
  }

public void setMessage(String message) {
    this.message = message;
  }

  @Override
  public String toString() {
    return message;
  }
}
