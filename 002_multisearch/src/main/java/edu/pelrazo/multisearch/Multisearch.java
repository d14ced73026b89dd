package edu.pelrazo.multisearch;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.conf.Configured;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.JobClient;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.util.Tool;

/**
 * Multisearch.java
 *
 * Driver file to run Multi-search.
 *
 */
public class Multisearch extends Configured implements Tool {

  private static String multisearchSuperQuery;
  private String inputFile;
  private File file;

  enum Counters { INPUT_SERVICES, OUTPUT_RESULTS }

  /**
   * Executable to create the multisearch object.
   *
   * @param args String[] with options for searches.
   * @return void
   */
  public static void main(String args[]) {

    // Fewer than two arguments only prints usage. A first argument other than -q or -f does
    // nothing.
    if (args.length == 0 || args.length == 1) { /* invalid */
      System.out.println("Please enter either a -q query or -f file with queries.");
      System.out.println("Files with queries should be formatted num:query.");
    } else if (args[0].equals("-q")) {  /* Query line here */
        // The remaining words are joined, trimmed and lowercased: "-q Foo Bar" runs "foo bar".
        String tmp = "";
        for (int i = 1; i < args.length; i++) {
          tmp += (" " + args[i]);
        }

        tmp = tmp.trim().toLowerCase();
        // The constructor runs the job itself; the object is not used afterwards.
        Multisearch ms = new Multisearch(tmp);
    } else if (args[0].equals("-f")) {
        String tmp = args[1];
        File fi = new File(tmp);
        Multisearch ms = new Multisearch(fi);
    }

  }

  public Multisearch(String query) {
    // getQuery() returns this static value, and ServiceMap and MergeReduce use it as their output
    // key, so it is set before run.
    this.multisearchSuperQuery = query;
    System.out.println("The query " + query + " is being run.");
    String[] tmpargs = {query};
    run(tmpargs);
  }

  public Multisearch(File file) {
    try {
      FileInputStream fstream = new FileInputStream(file);
      BufferedInputStream bfstream = new BufferedInputStream(fstream);
      DataInputStream in = new DataInputStream(bfstream);
      BufferedReader br = new BufferedReader(new InputStreamReader (in));
      String strLine;

      // Reused for every line; run reads the number, which names the job's output folder.
      String[] tmpargs = new String[2];

      while((strLine = br.readLine()) != null) {
        // Each line is split on ':' into number and query, and text after a second ':' is dropped:
        // "3:Foo:bar" runs "foo" with number "3". A blank line or one without ':' is skipped.
        StringTokenizer st = new StringTokenizer(strLine,":");
        if (st.countTokens() < 2) continue;
        String qnum = st.nextToken();
        String quer = st.nextToken();
        quer = quer.trim().toLowerCase();
        // getQuery() reports this line's query during its job.
        multisearchSuperQuery = quer;
        tmpargs[0] = quer;
        tmpargs[1] = qnum;
        // Each line runs one complete job before the next line is read.
        run(tmpargs);
      }

      br.close();
      in.close();
      bfstream.close();
      fstream.close();

    } catch (FileNotFoundException fnfe) {
      System.out.println(fnfe.toString());
    } catch (IOException ioe) {
      System.out.println(ioe.toString());
    }
  }

  /**
   * The run function. Execute the multisearch.
   *
   * @param args String[] options from somwere; a second one, the query number, names the output
   * folder below hadoopOutput.
   * @return 0, or 1 when the job failed
   */
  public int run(String[] args) {
    JobConf job = new JobConf(new Configuration(), Multisearch.class);
    job.setJobName("multisearch");

    job.setSessionId("id349349sd");

    job.setJar("/home/searchuser/merge/programs/MultisearchTemp.jar");


    /* set directories and key/value classes */
    ServiceInputFormat.setInputPaths(job, new Path("/home/searchuser/merge/programs/inputfiles/"));

    ResultSetOutputFormat.setOutputPath(job, new Path("/home/searchuser/merge/programs/hadoopOutput" + (args.length > 1 ? "/" + args[1] : "")));

    job.setMapperClass(ServiceMap.class);

    // The combiner and reducer are the same class, so MergeReduce must accept result sets that it
    // produced itself.
    job.setCombinerClass(MergeReduce.class);
    job.setReducerClass(MergeReduce.class);

    job.setMapOutputKeyClass(Text.class);
    job.setMapOutputValueClass(ResultSetWritable.class);

    job.setOutputKeyClass(Text.class);
    job.setOutputValueClass(ResultSetWritable.class);

    /* Do not compress output */
    job.setCompressMapOutput(false);

    job.setOutputFormat(ResultSetOutputFormat.class);

    job.setInputFormat(ServiceInputFormat.class);

    // Task JVMs read the query from the job, not from the static field.
    job.set("multisearch.query", multisearchSuperQuery);

    /* Run the job! */
    int result = 0;
    try {
      // runJob blocks until the job ends; a failed job is logged and returns 1.
      JobClient.runJob(job);
    } catch (IOException ioe) {
      System.err.println("@Multisearch.run(): " + ioe.toString());
      result = 1;
    } catch (Exception e) {
      System.err.println("@Multisearch.run(): " + e.toString());
      e.printStackTrace();
      result = 1;
    }
    System.out.println("complete.");
    return result;
  }

  public static String getQuery() {
    return multisearchSuperQuery;
  }
}
