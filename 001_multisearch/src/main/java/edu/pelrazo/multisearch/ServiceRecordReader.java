package edu.pelrazo.multisearch;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.FileSplit;
import org.apache.hadoop.mapred.RecordReader;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses an xml configuration file into new ServiceWritable objects.
 *
 * ServiceReader returns the number of bytes
 * processed during readService(). This
 * is utilized by ServiceRecordReader.
 */
public class ServiceRecordReader implements RecordReader<Text, ServiceWritable > {
	/**
	 * Each record is one five-line service stanza; pos advances by the bytes that stanza used, and
	 * progress is measured between start and end.
	 */
	private long start;
	private long pos;
	private long end;
	private ServiceReader in = null;
	// bytes consumed by the last readService() call
	private int newsize;
	// the query that the job names, since a task JVM never sees Multisearch's static setting
	private String query;
	  
	/**
	 * Buffered byte reader over the config stream; readService needs each stanza on exactly five
	 * lines.
	 */
	public static class ServiceReader {
      private static final int DEFAULT_BUFFER_SIZE = 64 * 1024;
      private int bufferSize = DEFAULT_BUFFER_SIZE;
      private InputStream in;
      private byte[] buffer;
      // the number of bytes of real data in the buffer
      private int bufferLength = 0;
      // the current position in the buffer
      private int bufferPosn = 0;
	  
	  private String xmltopper="<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	  /*
	   * xml elements are:
	   * service
	   *  -name
	   *  -clientclass
	   *  -url
	   */
	  
	  public ServiceReader(InputStream in){
		this.in=in;
		buffer=new byte[this.bufferSize];
	  }
	  
	  /**
		 * Fill the buffer with more data.
		 * @return was there more data?
		 * @throws IOException
		 */
		boolean backfill() throws IOException {
	      // read returns -1 at end of stream, so bufferLength can be negative; callers only
	      // compare bufferPosn against it.
	      bufferPosn = 0;
		  bufferLength = in.read(buffer);
	      return bufferLength > 0;
		}
		
      /**
       * Close the underlying stream.
       * @throws IOException
       */
      public void close() throws IOException {
        in.close();
      }
      
      /**
       * Read from the InputStream into the given Text.
       * @param str the object to store the given line
       * @return the number of bytes read including the newline
       * @throws IOException if the underlying stream throws
       */
      public int readLine(Text str) throws IOException {
        // A line ends at "\n", "\r" or "\r\n". The terminator is not stored but is counted in the
        // return value: 1 for "\n" or "\r", 2 for "\r\n".
        boolean hadFinalNewline = false;
        boolean hadFinalReturn = false;
        boolean hitEndOfFile = false;
        int startPosn = bufferPosn;
        outerLoop: while (!hadFinalNewline || !hadFinalReturn) {
          if (bufferPosn >= bufferLength) {
            if (!backfill()) {
              hitEndOfFile = true;
              break;
            }
          }
          startPosn = bufferPosn;
          for(; bufferPosn < bufferLength; ++bufferPosn) {
            switch (buffer[bufferPosn]) {
            case '\n':
              hadFinalNewline = true;
              bufferPosn += 1;
              break outerLoop;
            // After a lone "\r", the next byte, or a second "\r", is left in the buffer and starts
            // the next line.
            case '\r':
              if (hadFinalReturn) {
                // leave this \r in the stream, so we'll get it next time
                break outerLoop;
              }
              hadFinalReturn = true;
              break;
            default:
              if (hadFinalReturn) {
                break outerLoop;
              }
            }
          }
          // outer loop exits here if this read is a line substring
          int read = bufferPosn - startPosn - (hadFinalReturn ? 1 : 0);
          if (read >= 0) {
            str.append(buffer, startPosn, read);
          }
        }
       int newlineLen = (hadFinalNewline ? 1 : 0) + (hadFinalReturn ? 1 : 0);
        if (!hitEndOfFile) {
          int read = bufferPosn - startPosn - newlineLen;
          if (read > 0) {
            str.append(buffer, startPosn, read);
          }

        }
        // Text length is in UTF-8 bytes, so the result is a byte count: "<url>x</url>\n" gives 12
        // + 1 = 13.
        return str.getLength() + newlineLen;
      }
	  /** Reads a service XML stanza from the xml config file.
	   * @param ser the object to store the service information
	   * @return the number of bytes read including the newlines,
	   *	-1 if an empty line was read, or 0 if reading or parsing failed
	   */
	  public int readService(ServiceWritable ser){
		try{
          int numbytes=0;
		  String localxml = xmltopper;

		  // Reads exactly five lines and joins them after the XML declaration with no separators,
		  // so a value split across lines is glued together. A blank line or end of file returns
		  // -1.
		  for(int x=0; x<5; x++){
		     Text line = new Text();
		     numbytes+=readLine(line);
		     String readline = line.toString();
		     if( (readline == null) || (readline.equals("")) ) return -1;
		     localxml+=readline;
		   }
		  //Build XML parser

		  DocumentBuilderFactory factory =
		    DocumentBuilderFactory.newInstance();
		  // External general and parameter entities are not resolved, so a stanza cannot pull
		  // content from outside the file.
		  factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		  factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		  DocumentBuilder builder = factory.newDocumentBuilder();

		  //Uses the InputSource.setCharacterSteam method
		  InputSource xsource = new InputSource();
		  xsource.setCharacterStream(new StringReader(localxml));

		  Document document = null;
		  
			document = builder.parse(xsource);

		    // Only the first element of each name is used. A missing or empty element gives a null
		    // child, and the resulting NullPointerException is caught below and returns 0.
		    NodeList urlNodes = document.getElementsByTagName("url");
		    NodeList nameNodes = document.getElementsByTagName("name");
		    NodeList ccNodes = document.getElementsByTagName("clientclass");

		    Node urlNode = urlNodes.item(0);
		    Node nameNode = nameNodes.item(0);
		    Node ccNode = ccNodes.item(0);

		    org.w3c.dom.Text turl = (org.w3c.dom.Text) urlNode.getFirstChild();
		    org.w3c.dom.Text tname = (org.w3c.dom.Text) nameNode.getFirstChild();
		    org.w3c.dom.Text tcc = (org.w3c.dom.Text) ccNode.getFirstChild();

		    String url = turl.getNodeValue().trim();
		    String name = tname.getNodeValue().trim();
		    String cc = tcc.getNodeValue().trim();  
          
		    ser.setURL(url);
		    ser.setName(name);
		    ser.setClientClass(cc);
		return numbytes;
		}catch(java.io.IOException io){
		  // A return of 0 makes next() return false, ending the split at this stanza.
		  io.printStackTrace();
		  return 0;
		}catch(Exception e){
		  e.printStackTrace();
		  return 0;
		}
      }
	  
    }

    /**
     * Create the ServiceReader.
     * @param conf configuration file
     * @param split split for the file
     * @throws IOException
     */
    public ServiceRecordReader(Configuration conf, 
                             FileSplit split) throws IOException {
		try{
			start = split.getStart();
			end = start + split.getLength();
			pos = start;
			query = conf.get("multisearch.query", Multisearch.getQuery());
			FSDataInputStream fileIn = split.getPath().getFileSystem(conf).open(split.getPath());
			fileIn.seek(start);
			in = new ServiceReader(fileIn);
		}catch(NullPointerException npe){
			System.out.println("ServiceRecordReader@ "+npe.toString());
			npe.printStackTrace();
		}
    }
	  
    public long getPos() {
	  return pos;
    }
	  
    public float getProgress() throws IOException {
      if (start == end) {
        return 0.0f;
      } else {
        // Capped at 1.0; e.g. start 0, end 600, pos 150 gives 0.25.
        return Math.min(1.0f, (pos - start) / (float)(end - start));
      }
    }
    
    public void close(){
	  try{
    	if (in != null) {
	      in.close(); 
    	}
	  }catch(IOException ioe){
	    System.out.println("@ServiceRecordReader: "+ioe.toString());
	  }
    }
	  
    /**
     * An empty service; next() reads each stanza into it.
     */
    public ServiceWritable createValue() {
      return new ServiceWritable();
    }
	  
    public int getSize() {
	  return newsize;
    }

    public Text createKey() {
	  return new Text(query);
    }
	  

   /**
   * Read the next service into value; return false at the
   * end of the split or if no service was read.
   */
  public synchronized boolean next(Text key, ServiceWritable value)
                                    throws IOException {
	// Stops at the split end, or when readService returns 0 (error) or -1 (blank line or end of
	// file).
	if (pos >= end) {
	  return false;
	}
	key.set(query);
	newsize = in.readService(value);
	if(newsize > 0){
	  pos += newsize;
	  return true;
	}else{
	  return false;
	}
  }

}
