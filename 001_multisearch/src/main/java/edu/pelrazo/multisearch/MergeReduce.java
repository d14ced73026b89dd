package edu.pelrazo.multisearch;

import edu.pelrazo.multisearch.merge.FinalSet;

import java.io.IOException;
import java.util.Iterator;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.JobConf;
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
	
	// the merge class that the job names, since a task JVM never sees Multisearch's static setting
	private String mergeClass = Multisearch.getMergeClass();
	
	public void configure(JobConf job) {
		mergeClass = job.get("multisearch.mergeclass", mergeClass);
	}
	
	public void reduce(Text key, Iterator<ResultSetWritable> values, OutputCollector<Text, ResultSetWritable> output, Reporter reporter ) throws IOException {
		try {
			// The merge strategy is loaded by class name from the job's setting. A fresh instance
			// is made for each key.
			FinalSet finaloutput = (FinalSet)(Class.forName(mergeClass).newInstance());
			
			while (values.hasNext()) {
				// Counts incoming result sets, one per value, not individual documents.
				reporter.incrCounter(Counters.INPUT_SERVICES, 1);
				ResultSetWritable temp = values.next();
				DocumentWritable[] results = temp.get();
				reporter.setStatus("Current input from iterator: " + temp.getName() + " with key " + key.toString());
				if(results != null) {
					finaloutput.merge(results);
				}
			}
			
			// The incoming key is the query string that every map output carries.
			output.collect(key, new ResultSetWritable(finaloutput.getResults(), "FinalSet", "FinalSet for Multisearch"));
		}
		catch(ClassNotFoundException E) {
			reporter.setStatus("Class declared for Merge NOT FOUND! " + E.toString());
			throw new IOException(E);
		}
		catch(InstantiationException E) {
			reporter.setStatus("Class declared for Merge cannot be instatiated. " + E.toString());
			throw new IOException(E);
		}
		catch(IllegalAccessException E) {
			reporter.setStatus("Class declared for Merge is illegal." + E.toString());
			throw new IOException(E);
		}
		catch(IOException E) {
			reporter.setStatus(E.toString());
			throw E;
		}
	}
}
