package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.axis.MessageContext;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.ByteBuffersDirectory;

/**
 * Part of the search stand-in: one shipped text collection (collections/NAME.txt, one
 * "title TAB text" document a line) indexed in memory with Lucene.
 */
public class Collection {

  /** One hit: the fields that every reply type carries. */
  public static class Hit {
    public String title;
    public double score;
    public String filename;
    public String name;
  }

  private static final int MAX_HITS = 10;
  private static final Map<String, Collection> open = new HashMap<>();

  private final String name;
  private final StandardAnalyzer analyzer = new StandardAnalyzer();
  private final IndexSearcher searcher;

  private Collection(String name, InputStream text) throws IOException {
    this.name = name;
    ByteBuffersDirectory dir = new ByteBuffersDirectory();
    try (IndexWriter writer = new IndexWriter(dir, new IndexWriterConfig(analyzer));
         BufferedReader in = new BufferedReader(new InputStreamReader(text, StandardCharsets.UTF_8))) {
      String line;
      int number = 0;
      while ((line = in.readLine()) != null) {
        String[] parts = line.split("\t", 2);
        if (parts.length < 2) {
          continue;
        }
        number++;
        Document doc = new Document();
        doc.add(new TextField("text", parts[0] + " " + parts[1], Field.Store.NO));
        doc.add(new StoredField("title", parts[0]));
        doc.add(new StoredField("filename", "/collections/" + name + "/" + name + "-" + number + ".txt"));
        writer.addDocument(doc);
      }
    }
    searcher = new IndexSearcher(DirectoryReader.open(dir));
  }

  /**
   * The collection of the service being called: the rest of its path after the service name
   * (/axis/services/lucene/NAME), or else its WSDD parameter "collection".
   */
  public static synchronized Collection current() throws IOException {
    MessageContext context = MessageContext.getCurrentContext();
    Object objectID = context.getProperty("objectID");
    String name = objectID != null ? objectID.toString() : (String) context.getService().getOption("collection");
    Collection collection = open.get(name);
    if (collection == null) {
      InputStream text = Collection.class.getResourceAsStream("collections/" + name + ".txt");
      if (text == null) {
        throw new IOException("No collection " + name);
      }
      collection = new Collection(name, text);
      open.put(name, collection);
    }
    return collection;
  }

  public String getName() {
    return name;
  }

  /** The best hits for any of the query's words, best first. */
  public List<Hit> search(String query) throws IOException {
    BooleanQuery.Builder words = new BooleanQuery.Builder();
    try (TokenStream tokens = analyzer.tokenStream("text", query)) {
      CharTermAttribute term = tokens.addAttribute(CharTermAttribute.class);
      tokens.reset();
      while (tokens.incrementToken()) {
        words.add(new TermQuery(new Term("text", term.toString())), BooleanClause.Occur.SHOULD);
      }
      tokens.end();
    }
    List<Hit> hits = new ArrayList<>();
    for (ScoreDoc scored : searcher.search(words.build(), MAX_HITS).scoreDocs) {
      Document doc = searcher.storedFields().document(scored.doc);
      Hit hit = new Hit();
      hit.title = doc.get("title");
      hit.score = scored.score;
      hit.filename = doc.get("filename");
      hit.name = name;
      hits.add(hit);
    }
    return hits;
  }
}
