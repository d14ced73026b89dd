package edu.pelrazo.multisearch;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.FileSplit;
import org.apache.hadoop.mapred.RecordReader;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Hadoop old-API record reader. Each value is one <service> block read from the file of the split,
 * and each key is the current query.
 */
public class ServiceRecordReader implements RecordReader<Text,ServiceWritable>{

	private ServiceReader in = null;
	// the query that the job names, since a task JVM never sees Multisearch's static setting
	private String query;
	// the file's length, against which getProgress measures what is read
	private long length;

	@SuppressWarnings("deprecation")
	public static class ServiceReader {

		private DataInputStream in;
		private BufferedInputStream bis;
		private InputStream inStream;

		ServiceReader(InputStream is) throws IOException{

			inStream = is;
			bis = new BufferedInputStream(is);
			in = new DataInputStream(bis);
		}

		/**
		 * Closes the raw stream first and then both wrappers around it.
		 */
		public void close() throws IOException{

			inStream.close();
			bis.close();
			in.close();
		}

		/**
		 * Returns the byte count the buffered stream can give without blocking. getProgress and
		 * getPos both report this number.
		 */
		public int getStatus() throws IOException{
			return in.available();
		}

		/**
		 * Reads lines up to one that equals "</service>" exactly and joins them. It parses the
		 * result as XML and copies the first url, name and clientclass text into sw. The closing
		 * tag must sit alone on its line with no surrounding whitespace.
		 */
		public void readService(ServiceWritable sw) throws IOException,ParserConfigurationException,SAXException{
			DocumentBuilder docBuilder;				// retrieves the document builder 
			Document document;						// Document to hold the mapped lines
			InputSource source;						// input source for creating DOM parser
			NodeList urlTags;					// node list that holds the individual tags found
			NodeList nameTags;
			NodeList classTags;
			String prefix = "";
			String URL = "";
			String name = "";
			String client = "";
			boolean atEnd = false;


			// atEnd stops the loop after one block, so each call consumes exactly one service.
			while(in.available() != 0 && atEnd == false){

				String input = null;
				// readLine returns null at end of stream, which ends the block there, so a file
				// that ends without a "</service>" line gives a block that fails to parse.
				input = in.readLine();
				// Lines are joined with no separator, so text split across two lines is glued
				// together with no space.
				String finalInput = prefix + input;
				while(input != null && !input.equals("</service>") ){
					input = in.readLine();
					finalInput = finalInput + input;	
				}
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Rejecting DOCTYPE declarations stops the parser from defining or expanding
				// entities in the input.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				docBuilder = factory.newDocumentBuilder();	
				source = new InputSource();
				source.setCharacterStream(new StringReader(finalInput));
				document = docBuilder.parse(source);
				urlTags = document.getElementsByTagName("url");
				nameTags = document.getElementsByTagName("name");
				classTags = document.getElementsByTagName("clientclass");

				Node urlNode = urlTags.item(0);
				Node nameNode = nameTags.item(0);
				Node classNode = classTags.item(0);

				// The first child of each element is cast to Text, so the text has to come
				// directly inside the tag. An empty tag gives null here.
				org.w3c.dom.Text urlText = (org.w3c.dom.Text) urlNode.getFirstChild();
				org.w3c.dom.Text nameText = (org.w3c.dom.Text) nameNode.getFirstChild();
				org.w3c.dom.Text classText = (org.w3c.dom.Text) classNode.getFirstChild();

				URL = urlText.getNodeValue().trim();
				name = nameText.getNodeValue().trim();
				client = classText.getNodeValue().trim();

				sw.setURL(URL);
				sw.setName(name);
				sw.setClientClass(client);
				atEnd = true;

				prefix = "";
			}

		}

	}

	/**
	 * A NullPointerException while opening is only printed, which leaves in null for the later
	 * calls.
	 */
	public ServiceRecordReader(Configuration conf, FileSplit split) throws IOException{
		Path path = null;
		try {	
			path = split.getPath();
			query = conf.get("multisearch.query", Multisearch.getQuery());

			FileSystem fs = path.getFileSystem(conf);
			length = fs.getFileStatus(path).getLen();

			FSDataInputStream in = fs.open(path);
			this.in = new ServiceReader(in);
		}
		catch(NullPointerException npe){
			System.out.println("ServiceRecordReader@ " + npe.toString());
			npe.printStackTrace();
		}
	}

	@Override
	public float getProgress() throws IOException{
		return length == 0 ? 0.0f : (length - this.in.getStatus()) / (float) length;
	}
	@Override
	public void close(){
		try{
			if(in != null) in.close();
		}
		catch(IOException e){
			System.out.println("@ServiceRecordReader: " + e.toString());
		}
	}
	@Override
	public long getPos() throws IOException{
		return in.getStatus();
	}
	/**
	 * An empty service; next reads each block into it.
	 */
	@Override
	public ServiceWritable createValue(){
		return new ServiceWritable();
	}
	/**
	 * Every key carries the same string, the query that the job names.
	 */
	@Override
	public Text createKey() {
		return new Text(query);
	}

	/**
	 * Returns true while buffered bytes remain. Each true result reads one more service block
	 * into v; a block that fails to parse ends the split.
	 */
	@Override
	public synchronized boolean next(Text k, ServiceWritable v) throws IOException {
		if(in.getStatus() > 0){
			try {
				in.readService(v);
			} catch (ParserConfigurationException e) {
				System.err.println("@ServiceRecordReader: " + e.toString());
				return false;
			} catch (SAXException e) {
				System.err.println("@ServiceRecordReader: " + e.toString());
				return false;
			}
			k.set(query);

			return true;
		}
		return false;
	}
}
