package edu.pelrazo.multisearch;

import java.io.IOException;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.MapReduceBase;
import org.apache.hadoop.mapred.Mapper;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.Reporter;

/**
 * ServiceMap.java
 *
 * The map class for the Multisearch program. This will set up the needed
 * clients, run the search, and collect a ResultSetWritable of results.
 *
 */
public class ServiceMap extends MapReduceBase implements Mapper<Text,ServiceWritable,Text,ResultSetWritable> {

  enum Counters { INPUT_SERVICES, OUTPUT_RESULTS }

  /**
   * Map function. This will run the specified client to get the search
   * results for the text query.
   *
   * @param query The specified query for the run.
   * @param services The specified client with URL.
   * @param out collector for the ResultSetWritable with results.
   * @param rep reporter for status and counters.
   * @return void
   */
  public void map(Text query, ServiceWritable services, OutputCollector<Text,ResultSetWritable> out, Reporter rep) {
    try {

      // The class named by the service record must have an accessible no-argument constructor.
      Client c = (Client)Class.forName(services.getClientClass()).newInstance();
      rep.setStatus("Starting client "+services.getName()+ " from key " + query.toString());
      c.setURL(services.getURL());
      // call logs its own errors, so rs can be null or hold an earlier set.
      c.call(query.toString());
      ResultSetWritable rs = c.getResultSet();

      // Every map output uses the query as its key, so a single reduce call merges all services.
      Text tmp = new Text(query);

      out.collect(tmp,rs);

      // Reached only after collect succeeds, so INPUT_SERVICES counts collected outputs.
      rep.setStatus("Collecting "+rs.getName()+" from key "+tmp.toString());
      rep.incrCounter(Counters.INPUT_SERVICES,1);
    } catch (InstantiationException e) { /* Invalid client.java */
      rep.setStatus("Cannot instantiate given client class : "+e.toString());
      System.err.println("@ServiceMap: Cannot instantiate given client class. "+e.toString());
    } catch (ClassNotFoundException cnfe) { /* invalid client class */
      rep.setStatus("Client Class specified does not exist: "+cnfe.toString());
      System.err.println("@ServiceMap: Client class does not exist. "+cnfe.toString());
    } catch (IllegalAccessException iae) { /* Invalid client access */
      rep.setStatus("IllegalAccess: Class not accessible: "+iae.toString());
      System.err.println("@ServiceMap: Class not accessible "+iae.toString());
    } catch (IOException ioe) {/* IO Exception */
      rep.setStatus("IO Error from output collector: "+ioe.toString());
      System.err.println("@ServiceMap: IO Error "+ioe.toString());
    } catch (NullPointerException npe) { /* Results are null */
      rep.setStatus(npe.toString());
      System.err.println("@ServiceMap: Null error: "+npe.toString());
    } catch (Exception e) {
      rep.setStatus("Error from Client: "+e.toString());
      System.err.println("@ServiceMap: Client has responded with error. "+e.toString());
      e.printStackTrace();
    }
  }
}
