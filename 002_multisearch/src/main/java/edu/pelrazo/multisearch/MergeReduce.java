package edu.pelrazo.multisearch;

import edu.pelrazo.multisearch.merge.NaiveMergeSet;

import java.io.IOException;
import java.util.Iterator;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.MapReduceBase;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.Reducer;
import org.apache.hadoop.mapred.Reporter;

/**
 * MergeReduce.java
 *
 * The reduce class for the multisearch instance that will merge results from
 * the mapped result sets into a final merged result set for output.
 *
 */
public class MergeReduce extends MapReduceBase
  implements Reducer<Text,ResultSetWritable,Text,ResultSetWritable> {

  enum Counters { INPUT_SERVICES, OUTPUT_RESULTS }

  /**
   * The reduce function.
   *
   * @param key key text from mapper.
   * @param iter iterators containing result sets.
   * @param out output collector for final result set.
   * @param rep reporter for status and counters.
   * @return void
   */
  public void reduce(Text key, Iterator<ResultSetWritable> iter, OutputCollector<Text,ResultSetWritable> out, Reporter rep) throws IOException {

    // Multisearch uses this class as both combiner and reducer, so its input can include earlier
    // "FinalSet" outputs of this method.
    NaiveMergeSet set = new NaiveMergeSet();
    DocumentWritable[] tmpResults = null;

    while(iter.hasNext()) {

      // Counts every incoming result set, including ones whose results are null.
      rep.incrCounter(Counters.INPUT_SERVICES,1);
      ResultSet tmp = iter.next().get();
      tmpResults = tmp.getResults();
      rep.setStatus("Current input from iterator: "+tmp.getName()+" with key "+key.toString());

      // A null result array, as from a failed service, adds nothing to the merge.
      if(tmpResults != null) {
        set.merge(tmpResults);
      }
    }

    ResultSetWritable rsw = new ResultSetWritable(set.getResults(),"FinalSet","FinalSet for Multisearch");
    // The incoming key is the query that every map output carries.
    Text newKey = new Text(key);

    try {
      out.collect(newKey,rsw);
    } catch (IOException ioe) {
      rep.setStatus(ioe.toString());
      System.out.println("@MergeReduce: "+ioe.toString());
      throw ioe;
    }
  }
}
