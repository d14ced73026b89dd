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

      // Reused for every line; run does not read its args.
      String[] tmpargs = new String[2];

      while((strLine = br.readLine()) != null) {
        // Each line is split on ':' into number and query, and text after a second ':' is dropped:
        // "3:Foo:bar" runs "foo" with number "3". A line without ':' throws
        // NoSuchElementException, which is not caught here.
        StringTokenizer st = new StringTokenizer(strLine,":");
        String qnum = st.nextToken();
        String quer = st.nextToken();
        quer = quer.trim().toLowerCase();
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
   * @param args String[] options from somwere.
   * @return always 1
   */
  public int run(String[] args) {
    JobConf job = new JobConf(new Configuration(), Multisearch.class);
    job.setJobName("multisearch");

    job.setSessionId("id349349sd");

    job.setJar("/home/searchuser/merge/programs/MultisearchTemp.jar");


    /* set directories and key/value classes */
    ServiceInputFormat.setInputPaths(job, new Path("/home/searchuser/merge/programs/inputfiles/"));

    ResultSetOutputFormat.setOutputPath(job, new Path("/home/searchuser/merge/programs/hadoopOutput"));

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

    /* Run the job! */
    try {
      // runJob blocks until the job ends; a failed job is only logged.
      JobClient.runJob(job);
    } catch (IOException ioe) {
      System.err.println("@Multisearch.run(): " + ioe.toString());
    } catch (Exception e) {
      System.err.println("@Multisearch.run(): " + e.toString());
      e.printStackTrace();
    }
    System.out.println("complete.");
    // Returns 1 whatever the outcome.
    return 1;
  }

  public static String getQuery() {
    return multisearchSuperQuery;
  }
}
