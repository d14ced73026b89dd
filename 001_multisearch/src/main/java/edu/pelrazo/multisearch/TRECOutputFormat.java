/*
 * Turns result sets into TREC-style run lines: for each DocumentWritable in a ResultSetWritable it
 * writes the query number, the literal "q0", the rank, the document ID, the score and the label,
 * separated by spaces and ending with a newline. getRecordWriter opens the task's file under the
 * work output path and wraps it in a UTF-8 BufferedWriter. write only adds text to that buffer,
 * and close pushes it through to the file system stream. The Text key is never written.
 */
package edu.pelrazo.multisearch;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.FileOutputFormat;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.RecordWriter;
import org.apache.hadoop.mapred.Reporter;
import org.apache.hadoop.util.Progressable;

public class TRECOutputFormat extends FileOutputFormat<Text, ResultSetWritable> {
  
  protected static class ResultSetRecordWriter 
         implements RecordWriter<Text, ResultSetWritable> {

	DataOutputStream dos;
	OutputStreamWriter osw;
	BufferedWriter out;
       private static final String utf8 = "UTF-8";
    
    public ResultSetRecordWriter(DataOutputStream dos) throws IOException {
		this.dos=dos;
		this.osw= new OutputStreamWriter(dos, utf8);
		this.out= new BufferedWriter(osw);
    }

    /** 
     * Writes the object's string form straight to the buffered writer.
     */

    private void writeObject(Object o) throws IOException {
          out.write(o.toString());
    }
    
    /**
     * Closing the BufferedWriter first flushes its buffered lines into the UTF-8 writer and on
     * into the file stream. An IOException is shown as the task status and then rethrown.
     */
    public void close(Reporter reporter) throws IOException {
	try{
          out.close();
	  osw.close();
          dos.close();
        }catch(IOException e){
	  reporter.setStatus(e.toString());
	  throw e;
        }
    }

    public synchronized void write(Text key, ResultSetWritable value)
      throws IOException {
	    
      // one TREC result line per document
      if(value!=null){
	      // A null value or a null results array writes nothing. Example: query number 7, rank 1,
	      // ID D42, score 0.5 and label run give the line "7 q0 1 D42 0.5 run".
	      DocumentWritable[] ar = value.getResults();
	      if(ar!=null)
		      for(int x=0;x<ar.length;x++){
			      String writeme = ar[x].getQueryNumber() + " q0 " 
			              +ar[x].getRank() + " "
		                 	+ar[x].getDocID() + " " 
				        +ar[x].getScore() + " "
			                +ar[x].getLabel() + "\n";
			   writeObject(writeme);
		      }
      }
      
    }
  }

  public ResultSetRecordWriter 
         getRecordWriter(FileSystem ignored, JobConf job, String name, 
                         Progressable progress)
    throws IOException {
    Path dir = getWorkOutputPath(job);
    FileSystem fs = dir.getFileSystem(job);
    // The work output directory is made when it is missing, and compressed output is refused.
    if(!fs.exists(dir)) fs.mkdirs(dir);
    Path file = new Path(dir, name);
    boolean compress=getCompressOutput(job);
    if(!compress){
	FSDataOutputStream fileOut = fs.create(file, progress);

	return new ResultSetRecordWriter(fileOut);
    }else{
	throw(new IOException("Multisearch does not process compressed files."));
    }
  }
}
