package edu.pelrazo.multisearch.select;

/**
 * Select is the base class that provides a method for truncating a list of 
 * search engines.  It can be used by the pipeline implementation
 * to perform the truncations.
 * 
 */
public class Select 
{
  /**
   * Set by restrict in subclasses and returned by getFilename; it stays null until then.
   */
  protected String filename;
  protected int numReturn;
  
  /**
   * Each implementation of the Select class should implement a factory
   * method.
   * 
   * @return a new instance of this selector
   */
  public Select getInstance()
  {
    return new Select ();
  }
  
  /**
   * Method that implements the truncation.  Returns a String
   * with a filename containing the truncated list.  Lists in the returned file
   * are in the following format:
   *    <service>
   *    <url>URL</url>
   *    <clientclass>CLASS.NAME</clientclass>
   *    <name>SERVICE NAME</name>
   *    </service>
   *     ...
   * 
   * @param engines Space delimited list of engine names to truncate
   * @param numReturn Number of engines to return
   * @return the filename
   */
  public String restrict(String engines, int numReturn)
  {
    // The base version makes no file, leaves filename unchanged, and returns an empty string.
    return "";
  }
  
  public String getFilename ()
  {
    // This is the value last stored by restrict, even when restrict returned "error".
    return filename;
  }
}
