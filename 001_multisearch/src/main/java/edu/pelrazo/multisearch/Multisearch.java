/*
 * Command-line driver that runs one Hadoop job per query. The job maps over the files under the
 * input directory with ServiceMap, merges the result sets for each query key with MergeReduce, and
 * writes them with the configured output format. Query text, query number, merge class, selection
 * class, output format and input directory live in static fields, so main and the setters must set
 * them before a Multisearch is built and run. A single query goes through the String constructor
 * and then run(getArgs()). A batch file runs every query inside the File constructor, after which
 * cleanUp joins the per-query outputs into one file.
 */
package edu.pelrazo.multisearch;

import edu.pelrazo.multisearch.select.Select;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.conf.Configured;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.JobClient;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.util.Tool;

public class Multisearch extends Configured implements Tool {
  
  enum Counters {INPUT_SERVICES, OUTPUT_RESULTS}

  /**
   * Process-wide settings read by the constructors and run. Every Multisearch in the JVM shares
   * and overwrites them, so after a batch they hold the last query's values.
   */
  private static String multisearchSuperQuery;
  private static int multisearchSuperQueryNumber = 0;
  private static String multisearchSuperLabel = "ANY";
  private static String multisearchSuperMerge = "edu.pelrazo.multisearch.merge.NaiveMergeSet";
  private static String multisearchSuperSelect = "";
  private static String multisearchSuperOutput = "edu.pelrazo.multisearch.ResultSetOutputFormat";
  /**
   * Result limit handed to the selection class's restrict; setLimit changes it.
   */
  private static int multisearchSuperLimit = 10;

  /**
   * Input directory for the job. setRestriction can overwrite it with a selection result, and
   * later runs keep whatever it last became.
   */
  private static String inputFiles = "/home/msuser/merge/programs/inputfiles/";
  // the input set named through setInput, which cleanInput never deletes
  private static String selectedInput;
  private String outputFileBase = "/home/msuser/merge/programs/hadoopOutput/";
  /**
   * Built from outputFileBase at construction, which works because field initializers run in
   * declaration order. The merged file sits directly in outputFileBase rather than in a per-query
   * subdirectory, so cleanUp never reads it back in.
   */
  private String finoutfile = outputFileBase + "/finaloutput.out";
  
  private File inputFile;
  private String[] args;
  private String outputFile;
  /**
   * Auto-flushing writer for progress messages; setPrint can redirect it.
   */
  private PrintWriter print = new PrintWriter(System.out, true);

  public static void main(String[] args) {
    if (args.length == 0 || args.length == 1) {
      System.out.println("Appropriate format for running Multisearch 3.0:");
      System.out.println("-r restriction -m full.merge.set.class.name -q query terms");
      System.out.println("or");
      System.out.println("-r restricton -m full.merge.set.class.name -f filename with batch queries");
      System.out.println("Batch query format expected is query#:query and a newline between each");
      System.out.println("");
      System.out.println("If no MergeClass is specified, NaiveMergeSet will be used.");
      System.out.println("If no Restriction/Selection class is specified, none will be used.");
    }
    else {
      String query = "";
      String restrictClass = "";
      String mergeClass = "";
      String filename = "";

      // Flags are scanned left to right, so a later -r, -m or -f replaces an earlier one.
      for (int i = 0; i < args.length; i++) {
	if (args[i].equals("-q")) {
	  // -q takes every following argument up to -r or -m as query text, each prefixed by a space,
	  // so "-q apple pie -m X" gives " apple pie".
	  for (int j = i + 1; j < args.length ; j++) {
	    if (args[j].equals("-r") || args[j].equals("-m")){
	      break;
	    }
	    else {
	      query += (" " + args[j]);
	    }
	  }
	}
	else if (args[i].equals("-r") && (i + 1) < args.length) {
	  restrictClass = args[i + 1];
	  i++;
	}
	else if (args[i].equals("-m") && (i + 1) < args.length) {
	  mergeClass = args[i + 1];
	  i++;
	}
	else if (args[i].equals("-f") && (i + 1) < args.length) {
	  filename = args[i + 1];
	  i++;
	}
      }
      
      if (query.equals("") && filename.equals("")) {
	System.out.println("Error: No query or filename provided!");
      }
      else { 
	if (!mergeClass.equals("")) {
	  multisearchSuperMerge = mergeClass;
	}
	if (!restrictClass.equals("")) {
	  multisearchSuperSelect = restrictClass;
	}
	// A batch file wins when both -f and -q are given: the File constructor runs every job and
	// cleanUp then merges their outputs.
	if (!filename.equals("")) {
	  File tempFile = new File(filename);
	  Multisearch searcher = new Multisearch(tempFile);
	  searcher.cleanUp();
	}
	else {
	  multisearchSuperQuery = query;
	  Multisearch searcher = new Multisearch(query);
	  searcher.run(searcher.getArgs());
	}
      } 
    }
  }
  
  /**
   * Prepares one query; run(getArgs()) searches it.
   */
  public Multisearch(String query) {
    // The query goes into the static first because the selection class's restrict reads it.
    multisearchSuperQuery = query;
    if (!(multisearchSuperSelect.equals("")))
      setRestriction(multisearchSuperSelect);
    print.println("The query " + query + " is being run.");
    // run reads only args[2], here the shared outputFileBase, so every single-query run targets
    // the same output directory.
    args = new String[] {query, String.valueOf(multisearchSuperQueryNumber), outputFileBase};
  }

  /**
   * A selection class can replace the input directory through restrict(query, limit). Any
   * exception keeps the current input.
   */
  public void setRestriction(String restrictClass) {
    try {
      print.println("The restriction class " + restrictClass + " is being run.");
      // Loaded by name, so the class needs a public no-argument constructor. The returned path is
      // used unchanged by run's setInputPaths.
      Select restrict = (Select)(Class.forName(restrictClass).newInstance());
      inputFiles = restrict.restrict(multisearchSuperQuery, multisearchSuperLimit);
    }
    catch (Exception E) {
      E.printStackTrace();
      print.println("The search will continue running on default input.");
    }
  }
  
  /**
   * Each line must be "number:query"; blank lines and lines without both parts are skipped. The
   * number must parse as an int, and the query is trimmed and lowercased. Each query writes to
   * outputFileBase/number.
   */
  public Multisearch(File queries) {
    try {
      FileInputStream streaminput = new FileInputStream(queries);
      BufferedInputStream bufferedinput = new BufferedInputStream(streaminput);
      DataInputStream reader = new DataInputStream(bufferedinput);
      // readLine ends a line at \n, \r or \r\n, and the loop stops once no buffered or file bytes
      // remain.
      while (reader.available() != 0) {
	String currentQuery = reader.readLine();
	StringTokenizer query = new StringTokenizer(currentQuery, ":");
	// A line such as "7:red:wine" has three tokens, and only "red" becomes the query; "3: Apple
	// Pie" gives query "apple pie" and output directory outputFileBase + "/3".
	if (query.countTokens() < 2)
	  continue;
	String queryNumber = query.nextToken();
	String queryText = query.nextToken().trim().toLowerCase();
	String[] args = new String[3];
	args[0] = queryText;
	args[1] = queryNumber;
	args[2] = outputFileBase + "/" + queryNumber;
	// The statics are set before setRestriction and run because both read them.
	multisearchSuperQuery = queryText;
	multisearchSuperQueryNumber = Integer.parseInt(queryNumber);
	if (!(multisearchSuperSelect.equals("")))
	  setRestriction(multisearchSuperSelect);
	// Each job ends before the next line is read, since JobClient.runJob waits for completion.
	run(args);
      }
      reader.close();
      bufferedinput.close();
      streaminput.close();
    }
    catch(FileNotFoundException E) {
      System.out.println(E.toString());
    }
    catch(IOException E) {
      System.out.println(E.toString());
    }
  }
  
  /**
   * args[0] is the query, args[1] the number, and args[2] an optional output directory. Only
   * args[2] is read here. Returns 0, or 1 when the job failed; failures are also printed.
   */
  public int run(String[] args) {
    String outputFiles = outputFileBase;
    if (args.length > 2) {
      outputFiles = args[2];
    }
    // Kept so getOutputFile reports the last directory written.
    outputFile = outputFiles;
    JobConf conf = new JobConf(new Configuration(), Multisearch.class);
    conf.setJobName("multisearch");

    conf.setJar("/home/msuser/merge/programs/Multisearch.jar");
    
        
    // Input comes from the static inputFiles, which a restriction may have replaced.
    ServiceInputFormat.setInputPaths(conf, new Path[] {new Path(inputFiles)});
    ResultSetOutputFormat.setOutputPath(conf, new Path(outputFiles));
    
    conf.setMapperClass(ServiceMap.class);

    // MergeReduce also serves as combiner, so each map's output for a key can be merged before the
    // reducer merges again. Its input and output types match, as a combiner requires.
    conf.setCombinerClass(MergeReduce.class);
    conf.setReducerClass(MergeReduce.class);

    conf.setMapOutputKeyClass(Text.class);
    conf.setMapOutputValueClass(ResultSetWritable.class);

    conf.setOutputKeyClass(Text.class);
    conf.setOutputValueClass(ResultSetWritable.class);
    conf.setCompressMapOutput(false);

    // The output format is set through its property by class name, so setOutputType can swap it
    // with any class name.
    conf.set("mapred.output.format.class", multisearchSuperOutput);
    conf.setInputFormat(ServiceInputFormat.class);
    // Task JVMs read the query and merge class from the job, not from these statics.
    conf.set("multisearch.query", multisearchSuperQuery);
    conf.set("multisearch.mergeclass", multisearchSuperMerge);

    int result = 0;
    try {
      // runJob blocks until the job ends and throws IOException when it fails, which the first
      // catch turns into a return of 1.
      JobClient.runJob(conf);
    }
    catch (IOException E) {
      System.err.println("@Multisearch.run(): " + E.toString());
      result = 1;
    }
    catch (Exception E) {
      System.err.println("@Multisearch.run(): " + E.toString());
      E.printStackTrace();
      result = 1;
    }
    // Printed after a failure as well.
    print.println("complete.");
    return result;
  }

  public static String getQuery() {
    return multisearchSuperQuery;
  }

  public static String getLabel() {
    return multisearchSuperLabel;
  }

  public static int getQueryNumber() {
    return multisearchSuperQueryNumber;
  }

  public static String getMergeClass() {
    return multisearchSuperMerge;
  }

  public void setMergeClass(String mergeClass) {
    multisearchSuperMerge = mergeClass;
  }

  public static String getInput() {
    return inputFiles;
  }

  /**
   * Also recorded as selectedInput so cleanInput will not delete this directory.
   */
  public static void setInput(String input) {
    inputFiles = input;
    selectedInput = input;
  }

  public static void setLimit(int limit) {
    multisearchSuperLimit = limit;
  }

  public static void setOutputType(String outputFormatClass) {
    multisearchSuperOutput = outputFormatClass;
  }

  public void setPrint(PrintWriter print) {
    this.print = print;
  }

  public String[] getArgs() {
    return args;
  }

  public String getOutputFile() {
    return outputFile;
  }

  /**
   * Deletes a folder of service files that a restriction made, unless it is the selected input
   * set itself.
   */
  public static void cleanInput(File restricted) {
    // Absolute paths are compared, so a relative name and its absolute form match.
    if (selectedInput != null && new File(selectedInput).getAbsoluteFile().equals(restricted.getAbsoluteFile())) {
      return;
    }
    // listFiles returns null when restricted is not a directory. Children are deleted first
    // because File.delete does not remove a non-empty directory, and only direct children are
    // removed.
    File[] files = restricted.listFiles();
    if (files != null) {
      for (int i = 0; i < files.length; i++) {
	files[i].delete();
      }
    }
    restricted.delete();
  }
  
  public void cleanUp() {
    File cleanUpDirectory = new File(outputFileBase);
    if (cleanUpDirectory.exists() && cleanUpDirectory.isDirectory()) {
      BufferedWriter out = null;
      try {
	File finaloutput = new File(finoutfile);
	if (!finaloutput.exists()) {
	  finaloutput.createNewFile();
	}
	// FileWriter truncates earlier content, so each cleanUp rebuilds the merged file.
	FileWriter fstream = new FileWriter(finaloutput);
	out = new BufferedWriter(fstream);
	// Only subdirectories of the base are read, one per batch query number; files at the top
	// level, including finaloutput.out, are skipped.
	File[] topFiles = cleanUpDirectory.listFiles();
	for (int i = 0; i < topFiles.length; i++) {
	  if (topFiles[i].isDirectory()) {
	    File[] insideTopFiles = topFiles[i].listFiles();
	    for (int j = 0; j < insideTopFiles.length; j++) {
	      // Hidden files, such as names starting with a dot on Unix, are left out.
	      if (!(insideTopFiles[j].isHidden())) {
		FileInputStream streamin = new FileInputStream(insideTopFiles[j]);
		BufferedInputStream bufferdin = new BufferedInputStream(streamin);
		DataInputStream datain = new DataInputStream(bufferdin);
		try {
		  while (datain.available() != 0) {
		    // Each line is preceded by a newline, so the merged file starts with an empty line and
		    // has no trailing newline.
		    out.write("\n" + datain.readLine());
		  }
		}
		finally {
		  datain.close();
		  bufferdin.close();
		  streamin.close();
		}
	      }
	    }
	  }
	}
	out.close();
      }
      catch (Exception E) {
	E.printStackTrace();
      }
      finally {
	// What was gathered before a failure still reaches the file.
	try {
	  if (out != null)
	    out.close();
	}
	catch (IOException E) {
	  E.printStackTrace();
	}
      }
    }
    else {
      System.out.println("File base " + outputFileBase + " is not a directory or does not exist.");
    }
  }
}
