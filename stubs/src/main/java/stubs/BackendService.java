package stubs;

import java.util.List;

import edu.pelrazo.multisearch.backend.lemur.indriws.Document;
import edu.pelrazo.multisearch.backend.lemur.indriws.ResultSet;

/**
 * Part of the search stand-in: a search service as backend.AxisMultisearchClient calls it.
 */
// No string is joined with + here: Axis reads this class's bytecode and knows no invokedynamic.
public class BackendService {

  public ResultSet search(String query) throws Exception {
    Collection collection = Collection.current();
    List<Collection.Hit> hits = collection.search(query);
    Document[] docs = new Document[hits.size()];
    for (int i = 0; i < docs.length; i++) {
      Collection.Hit hit = hits.get(i);
      docs[i] = new Document();
      docs[i].setRank(i + 1);
      docs[i].setTitle(hit.title);
      docs[i].setScore(hit.score);
      docs[i].setFilename(hit.filename);
      docs[i].setName(hit.name);
    }
    ResultSet reply = new ResultSet();
    reply.setResults(docs);
    reply.setName(collection.getName());
    reply.setInfo("Backend search of ".concat(collection.getName()));
    return reply;
  }
}
