/*
 * Holds one named, described batch of DocumentWritable results and can take in more batches
 * through an OrderedList. addResults feeds each new document into the list, then either keeps the
 * new array or rebuilds results in the order the list holds.
 */
package edu.pelrazo.multisearch;

/**
 * ResultSet.java
 *
 * Class that can store a group of DocumentWritable objects.
 *
 */
public class ResultSet {

  private DocumentWritable[] results;
  private String name;
  private String info;
  /**
   * Only the three-argument constructor creates this list; after the no-argument one it stays
   * null, so addResults needs the other constructor.
   */
  private OrderedList ranked;

  public ResultSet() {
    this.results = null;
    this.name = "Empty Instance";
    this.info = "This is an empty instance of a result set.";
  }

  public ResultSet(DocumentWritable[] results, String name, String info) {
    this.results = results;
    this.name = name;
    this.info = info;
    this.ranked = new OrderedList();
  }

  public void addResults(DocumentWritable[] newdocs) {

    for (int i = 0; i < newdocs.length; i++) {
      ranked.addRanked(newdocs[i]);
    }

    // When results is still null, the new array is kept as given, in its own order; otherwise
    // results becomes a fresh array copied from ranked.
    if(results == null) {
      this.results = newdocs;
    } else {
      this.results = null;
      this.results = new DocumentWritable[ranked.size()];
      for (int i = 0; i < ranked.size(); i++) {
        results[i] = (DocumentWritable)ranked.get(i);
      }
    }
  }

  public DocumentWritable[] getResults() {
    return results;
  }

  public String getName() {
    return name;
  }

  public String getInfo() {
    return info;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setInfo(String info) {
    this.info = info;
  }

  public void setResults(DocumentWritable[] results) {
    this.results = results;
  }

}
