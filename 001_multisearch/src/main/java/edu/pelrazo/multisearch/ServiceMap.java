package edu.pelrazo.multisearch;

import java.io.IOException;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.MapReduceBase;
import org.apache.hadoop.mapred.Mapper;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.Reporter;

/**
 * Runs one search client per input service and emits its result set keyed by the current query, so
 * all services' results for that query reach the reducer under one key.
 */
public class ServiceMap
    extends MapReduceBase
    implements Mapper<Text, ServiceWritable, Text, ResultSetWritable>
{

  enum Counters {INPUT_SERVICES, OUTPUT_RESULTS};

  /**
   * The input key is the query: the client searches its text, and it is also the output key.
   */
  public void map(Text key,
		  ServiceWritable service,
		  OutputCollector<Text,ResultSetWritable> output,
		  Reporter reporter) {
    // Every failure below is caught and only reported through the task status and stderr, so one
    // bad service never fails the task; it just contributes no output.
    try {

      /**
       * Grab the client class and use the Class.forName() method to
       * get a Class object to instantiate and hold a client.
       */
      Class theClientClass = Class.forName(service.getClientClass());
      /**
       * Instantiate a client of that class for our client.
       */
      
      Client theClient = (Client)theClientClass.newInstance();		
      
      reporter.setStatus("Starting client " + service.getName() +
			 " from key " + key.toString());
      
      /**
       * Set a few options.
       */
      theClient.setName(service.getName());
      theClient.setURL(service.getURL());
      /**
       * Change the Text into a string so Clients can use it.
       */
      String local_key = key.toString();

      reporter.setStatus("Client creation completed.");

      /**
       * Call the client.
       */
      theClient.call(local_key);

      // A null result set is turned into a NullPointerException, which the catch for that type
      // reports, so that service is skipped and nothing is collected for it.
      reporter.setStatus("Client call complete.");
      
      /**
       * Grab the resultset
       */
      ResultSetWritable resultSet=theClient.getResultSet();

      /**
       * Report errors!
       */
      if(resultSet==null)
	throw new NullPointerException("NewValue is null, sad llama "
				       + service.getName()
				       + " "
				       + service.getURL());
      /**
       * Create a new text object and fill it with the query.
       */
      Text newKey=new Text(key);
      
      /**
       * Collect the results temporarily.
       */      
      output.collect(newKey, resultSet);
      
      // The counter is reached only after a successful collect, so INPUT_SERVICES counts services
      // that produced output, not services read.
      reporter.setStatus("Collecting " +
			 resultSet.getName() +
			 " from key " +
			 newKey.toString()
			 );

      /**
       * Count the processed service.
       */
      reporter.incrCounter(Counters.INPUT_SERVICES,
			   1);

    }catch(java.lang.InstantiationException ie){
      /**
       * Cannot instantiate the given client object, throw an error.
       */
      reporter.setStatus("Cannot instantiate given client class : " + ie.toString());
      System.err.println("@ServiceMap: Cannot instantiate given client class. " + ie.toString());
    }catch(java.lang.ClassNotFoundException cnf){
	/**
	 * The client object specified cannot be found, throw an error
	 */
	reporter.setStatus("Client Class specified does not exist: " + cnf.toString());
	System.err.println("@ServiceMap: Client class does not exist. " + cnf.toString());
    }catch(java.lang.IllegalAccessException ia){
	/**
	 * Class not accessible, throw an error
	 */
	reporter.setStatus("IllegalAccess: Class not accessible: " + ia.toString());
	System.err.println("@ServiceMap: Class not accessible " + ia.toString());
    }catch(java.io.IOException io){
      /**
       * Error from the output collector;
       */
      reporter.setStatus("IO Error from output collector: " + io.toString());
      System.err.println("@ServiceMap: IO Error " + io.toString());
    }catch(java.lang.NullPointerException npe){
	/**
	 * Well something was null and shouldn't be
	 */
	reporter.setStatus(npe.toString());
	System.err.println("@ServiceMap: Null error: " + npe.toString());
    }catch(Exception e){
	/**
	 * Something happened in client land. Let people know, but
	 * keep processing.
	 */
	reporter.setStatus("Error from Client: " + e.toString());
	// A cast failure, when the named class is not a Client, also lands here as a
	// ClassCastException.
	System.err.println("@ServiceMap: Client has responded with error. " + e.toString());
	e.printStackTrace();
    }
  }
}
