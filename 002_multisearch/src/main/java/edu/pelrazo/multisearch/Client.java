package edu.pelrazo.multisearch;

/**
 * Client.java
 *
 * The superclass from which all clients shall be instantiated.
 * No client should be made without inheriting from this superclass.
 *
 */
public class Client {

  protected String URL;
  protected String name;
  protected ResultSetWritable rsw;

  /**
   * Returns a plain Client rather than the subclass it is called on.
   */
  public Client getInstance() {
    return (new Client());
  }

  /**
   * Subclasses override this to run the query against URL and leave the outcome in rsw.
   */
  public void call(String query) {}

  public void setName(String name) {
    this.name = name;
  }

  public void setURL(String url) {
    URL = url;
  }

  public String getURL() {
    return URL;
  }

  public ResultSetWritable getResultSet() {
    return rsw;
  }
}
