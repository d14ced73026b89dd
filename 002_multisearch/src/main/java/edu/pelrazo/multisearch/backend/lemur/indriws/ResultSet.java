package edu.pelrazo.multisearch.backend.lemur.indriws;

/**
 * SOAP bean of a LemurIndriSearcher search service reply: the service's name and info and its documents.
 */
public class ResultSet {

  private Document[] results;
  private String name;
  private String info;

  public Document[] getResults() {
    return results;
  }

  public void setResults(Document[] results) {
    this.results = results;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getInfo() {
    return info;
  }

  public void setInfo(String info) {
    this.info = info;
  }
}
