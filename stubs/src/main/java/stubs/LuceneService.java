package stubs;

import java.util.List;

import edu.pelrazo.multisearch.backend.lucene.webservice.DocumentWritable;
import edu.pelrazo.multisearch.backend.lucene.webservice.ResultSetWritable;

/**
 * Part of the search stand-in: a search service as LuceneAxisClient and LemurIndriAxisClient
 * call it. Their beans have the same properties, so search.wsdd maps these under either's names.
 */
// No string is joined with + here: Axis reads this class's bytecode and knows no invokedynamic.
public class LuceneService {

  public ResultSetWritable search(String query) throws Exception {
    Collection collection = Collection.current();
    List<Collection.Hit> hits = collection.search(query);
    DocumentWritable[] docs = new DocumentWritable[hits.size()];
    for (int i = 0; i < docs.length; i++) {
      Collection.Hit hit = hits.get(i);
      docs[i] = new DocumentWritable();
      docs[i].setTitle(hit.title);
      docs[i].setScore(hit.score);
      docs[i].setFilename(hit.filename);
      docs[i].setName(hit.name);
    }
    ResultSetWritable reply = new ResultSetWritable();
    reply.setResults(docs);
    reply.setName(collection.getName());
    reply.setInfo("Search of ".concat(collection.getName()));
    return reply;
  }
}
