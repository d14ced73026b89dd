/*
 * Hadoop output format that writes each final ResultSetWritable as readable text. getRecordWriter
 * opens one UTF-8 file per task under the job's work output directory. The record writer prints a
 * header line and then one space-separated line per document, in array order, with each document's
 * stored rank. The key is not written.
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

public class ResultSetOutputFormat extends FileOutputFormat<Text, ResultSetWritable> {
	
	protected static class ResultSetRecordWriter implements RecordWriter<Text, ResultSetWritable> {
	  
		DataOutputStream dos;
		OutputStreamWriter osw;
		BufferedWriter out;
		private static final String utf8 = "UTF-8";
		
		public ResultSetRecordWriter(DataOutputStream dos) throws IOException {
			this.dos = dos;
			// Text is encoded as UTF-8 and buffered, so nothing reaches the file until the buffer
			// fills or close runs.
			osw = new OutputStreamWriter(dos, utf8);
			out = new BufferedWriter(osw);
		}
		
		private void writeObject(Object o) throws IOException {
			out.write(o.toString());
		}

		public void close(Reporter reporter) throws IOException {
			try {
				// Closed outermost first so buffered text is flushed through to the file stream.
				out.close();
				osw.close();
				dos.close();
			} 
			catch (IOException e) {
				reporter.setStatus(e.toString());
				throw e;
			}
		}
		
		public synchronized void write(Text key, ResultSetWritable value) throws IOException {
			if(value != null) {
				DocumentWritable[] temp = value.getResults();
				// The header is written for every non-null value, even one holding no documents.
				writeObject("Rank Score " + "\t\t Service Name \t Old Score \t Old Rank \t Filename\n");
				if(temp != null) {
					for(int i = 0; i < temp.length; i++) {
						writeObject(temp[i].getRank() + " " + temp[i].getScore() + " " + temp[i].getName() + " " + temp[i].getOldScore() + " " + temp[i].getOldRank() + " " + temp[i].getFilename() + " \n");
					}
				}
			}
		}
	}
	
	/**
	 * The work output directory is made when it is missing. The file is named by the name Hadoop
	 * passes in. Compressed output is always rejected.
	 */
	public ResultSetRecordWriter getRecordWriter(FileSystem ignored, JobConf job, String name, Progressable progress) throws IOException {
		// getWorkOutputPath is the task's temporary directory, which Hadoop moves into the output
		// path when the task commits.
		Path file = getWorkOutputPath(job);
		FileSystem fs = file.getFileSystem(job);
		if(!fs.exists(file)) {
			fs.mkdirs(file);
		}
		
		Path fullPath = new Path(file, name);
		boolean isCompressed = getCompressOutput(job);
		
		if(!isCompressed) {
			FSDataOutputStream fileOut = fs.create(fullPath, progress);
			return new ResultSetRecordWriter(fileOut);
		}
		else {
			//Compression not supported for this implementation.
			throw new IOException("Multisearch does not process compressed files.");
		}
	}
	
}
