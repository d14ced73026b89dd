package edu.pelrazo.multisearch;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedList;
import java.util.StringTokenizer;

import org.apache.hadoop.io.Writable;

/**
 * ResultSetWritable.java
 *
 * Writable class used to describe a group of DocumentWritables used in the
 * search.
 *
 **/
public class ResultSetWritable implements Writable {

  private ResultSet rset;

  /**
   * Reads the single line written by write. A partial trailing group or a missing info field
   * throws an unchecked exception that escapes. An IOException leaves rset unchanged and reaches
   * the caller.
   */
  public void readFields(DataInput in) throws IOException {
    try {
      /* We'll read everything in the line, then parse it out via StringTokenizer */
      String line = new String(in.readLine().getBytes("ISO-8859-1"), "UTF-8");

      StringTokenizer st = new StringTokenizer(line,"=");
      String name = unescape(st.nextToken());
      String info = unescape(st.nextToken());

      /* create a Linked List to collect the items */
      LinkedList list = new LinkedList();

      while(st.hasMoreTokens()) {
        // Runs at most once per outer pass and consumes exactly seven tokens per document.
        for(int i = 0; i == 0 && st.hasMoreTokens(); i++) {
          String rank = st.nextToken();
          String title = st.nextToken();
          String score = st.nextToken();
          String oldr = st.nextToken();
          String olds = st.nextToken();
          String file = st.nextToken();
          String docName = st.nextToken();

          int tmprank = Integer.parseInt(rank);
          int tmpoldr = Integer.parseInt(oldr);

          double tmpscore = Double.parseDouble(score);
          double tmpolds = Double.parseDouble(olds);
          /* parse the tokens into the document writable */
          list.add(new DocumentWritable(tmprank,tmpoldr,unescape(title),tmpscore,tmpolds,unescape(file),unescape(docName)));
        }
      }

      /* dump linked list into normal array */
      DocumentWritable drs[] = new DocumentWritable[list.size()];
      for (int i = 0; i < list.size(); i++) {
        drs[i] = (DocumentWritable)list.get(i);
      }

      /* Set everything */
      rset.setInfo(info);
      rset.setName(name);
      rset.setResults(drs);

    } catch(IOException ioe) {throw ioe;}
  };

  /**
   * Writes one '='-separated UTF-8 line, name=info followed by seven fields per document, e.g.
   * "FinalSet=info=1=t=0.5=0=0.5=/a/b.txt=n\n". Null results write only the header. '=' and '%'
   * inside a text field are written as %3D and %25.
   */
  public void write(DataOutput out) throws IOException {
    try {
      String headerInfo = escape(rset.getName())+"="+escape(rset.getInfo());
      DocumentWritable[] result = rset.getResults();
      if (result != null) {
        for (int i = 0; i < result.length; i++) {
          String title = result[i].getTitle();
          double score = result[i].getScore();
          int oldrank = result[i].getOldRank();
          double oldscore = result[i].getOldScore();
          String filename = result[i].getFilename();
          String name = result[i].getName();
          // Empty values get placeholders because StringTokenizer skips empty tokens, which would
          // shift every later field.
          if(title.equals("")) {
            title = "untitled";
          }
          if(filename.equals("")) {
            filename = "unknown";
          }
          if(name.equals("")) {
            name = "unknown";
          }
          // The rank written is the position plus one, not the stored rank, so ranks read back
          // start at 1.
          headerInfo += ("="+(i+1)+"="+escape(title)+"="+score+"="+oldrank
                       +"="+oldscore+"="+escape(filename)+"="+escape(name));
        }
      }

      /* Add newline to headerInfo and write it out */
      headerInfo += "\n";
      out.write(headerInfo.getBytes("UTF-8"));

    } catch (IOException ioe) {throw ioe;}
  }

  private static String escape(String field) {
    return field.replace("%", "%25").replace("=", "%3D");
  }

  private static String unescape(String field) {
    return field.replace("%3D", "=").replace("%25", "%");
  }

  public ResultSetWritable () {
    this.rset = new ResultSet();
  }

  public ResultSetWritable (DocumentWritable[] response, String name , String info) {
    this.rset = new ResultSet(response,name,info);
  }

  public void addResults(DocumentWritable[] newdocs) {
    rset.addResults(newdocs);
  }

  public DocumentWritable[] getResults() {
    return rset.getResults();
  }

  public String getName() {
    return rset.getName();
  }

  public String getInfo() {
    return rset.getInfo();
  }

  public void setName(String name) {
    rset.setName(name);
  }

  public void setInfo(String info) {
    rset.setInfo(info);
  }

  public void setResults(DocumentWritable[] results) {
    rset.setResults(results);
  }

  public void set(ResultSet rs) {
    this.rset = rs;
  }

  public ResultSet get() {
    return rset;
  }
}
