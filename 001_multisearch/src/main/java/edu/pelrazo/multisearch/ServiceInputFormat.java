/*
 * Hadoop input format that hands each split of the service files to ServiceRecordReader, which
 * yields Text keys and ServiceWritable values for the mappers. configure must run before
 * isSplitable, since it builds the codec factory that decides splitting.
 */
package edu.pelrazo.multisearch;

import java.io.IOException;

import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.compress.CompressionCodecFactory;
import org.apache.hadoop.mapred.FileInputFormat;
import org.apache.hadoop.mapred.FileSplit;
import org.apache.hadoop.mapred.InputSplit;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.JobConfigurable;
import org.apache.hadoop.mapred.Reporter;

public class ServiceInputFormat extends FileInputFormat<Text, ServiceWritable> implements JobConfigurable {

  private CompressionCodecFactory compressionCodecs = null;

  public void configure(JobConf conf) {
    compressionCodecs = new CompressionCodecFactory(conf);
  }
  
  // compressed files cannot be split
  protected boolean isSplitable(FileSystem fs, Path file) {
    // A codec is found from the file suffix, such as .gz; null means an uncompressed file, which
    // can be split.
    return compressionCodecs.getCodec(file) == null;
  }
  
  public ServiceRecordReader getRecordReader(InputSplit genericSplit, JobConf job, Reporter reporter) throws IOException {
    reporter.setStatus(genericSplit.toString());
    return new ServiceRecordReader(job, (FileSplit)genericSplit);
  }
}
