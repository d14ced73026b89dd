package edu.pelrazo.multisearch;

import edu.pelrazo.multisearch.merge.FinalSet;

import java.io.IOException;
import java.util.Iterator;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.MapReduceBase;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.Reducer;
import org.apache.hadoop.mapred.Reporter;

/**
 * Registered as both combiner and reducer, so its output must also be a valid reducer input: Text
 * key, ResultSetWritable value.
 */
public class MergeReduce extends MapReduceBase implements Reducer<Text, ResultSetWritable, Text, ResultSetWritable> {
	
	enum Counters {INPUT_SERVICES, OUTPUT_RESULTS}
	
	public void reduce(Text key, Iterator<ResultSetWritable> values, OutputCollector<Text, ResultSetWritable> output, Reporter reporter ) {
		try {
			// The merge strategy is loaded by class name from Multisearch's static setting. A
			// fresh instance is made for each key.
			FinalSet finaloutput = (FinalSet)(Class.forName(Multisearch.getMergeClass()).newInstance());
			
			while (values.hasNext()) {
				// Counts incoming result sets, one per value, not individual documents.
				reporter.incrCounter(Counters.OUTPUT_RESULTS, 1);
				ResultSetWritable temp = values.next();
				DocumentWritable[] results = temp.get();
				reporter.setStatus("Current input from iterator: " + temp.getName() + " with key " + key.toString());
				if(results != null) {
					finaloutput.merge(results);
				}
			}
			
			ResultSetWritable temp2 = new ResultSetWritable(finaloutput.getResults(), "FinalSet", "FinalSet for Multisearch");
			
			// Output key is the current query string, not the incoming key.
			output.collect(new Text(Multisearch.getQuery()), temp2);
		}
		catch(ClassNotFoundException E) {
			reporter.setStatus(new String("Class declared for Merge NOT FOUND! " + E.toString()));
		}
		catch(InstantiationException E) {
			reporter.setStatus(new String("Class declared for Merge cannot be instatiated. " + E.toString()));
		}
		catch(IllegalAccessException E) {
			reporter.setStatus(new String("Class declared for Merge is illegal." + E.toString()));
		}
		catch(IOException E) {
			reporter.setStatus(E.toString());
		}
	}
}
