/*
 * Exercises the search pieces by hand: main calls one LuceneAxisClient with a fixed query and
 * service URL, then prints each returned document's 1-based position, score and title. The
 * constructor opens a fixed local file as a FileInputStream, BufferedInputStream and
 * DataInputStream chain, which readThis reads from and close shuts. readThis and readService parse
 * <service> stanzas the way ServiceRecordReader.readService does: they join lines, parse them with
 * a DOM builder, and take the first url, name and clientclass text.
 */
package edu.pelrazo.multisearch;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class XMLTest{

  private FileInputStream fis;
  private BufferedInputStream bis;
  private DataInputStream in;	

  public static void main(String[] args){
    String query = "government spending";

    try{
	// Building XMLTest opens the input file first, so a missing file throws into the catch below
	// before the client is ever called.
	XMLTest xmlTest = new XMLTest();

	LuceneAxisClient client = new LuceneAxisClient();
	client.setName("143");
	client.setURL("http://search-node.example:8080/axis/services/ogsadai/Gov143");
	client.call(query);
	ResultSetWritable resultSet = client.getResultSet();
	if( resultSet == null)
	    System.out.println("ERROR: No result set.");
	else{
	DocumentWritable[] docs = resultSet.getResults();
	// A result set with no results array prints a notice instead of running the loop; q+1 numbers
	// the printed documents from 1.
	if(docs==null) System.out.println("Docs are null.");
	else
	for(int q=0; q<docs.length; q++){
	    System.out.println((q+1) + " " + docs[q].getScore()
		+ " " + docs[q].getTitle());
	    }
	}
	xmlTest.close();
    }catch(Exception exc){
	exc.printStackTrace();
    }

  }

  /**
   * Each stream is closed in turn. The first exception stops the remaining closes and is only
   * printed.
   */
  public void close(){
	try{
		bis.close();
		fis.close();
		in.close();
	}catch(Exception exc){
		exc.printStackTrace();
	}
  }

  public XMLTest() throws Exception{
    fis = new FileInputStream("/home/jdoe/merge/programs/inputfiles/DaiInput");
    bis = new BufferedInputStream(fis);
    in = new DataInputStream(bis);	
  }

    /**
     * Reads only the first stanza. Lines are joined without separators until one equals
     * "</service>" exactly, the three values are trimmed into mypiece, and flag=1 ends the outer
     * loop.
     */
    public void readThis() throws Exception{
	ServiceWritable mypiece = new ServiceWritable();
	String tmpxml="";
	short flag=0;

		while(in.available() != 0 && flag==0){
		    String line = in.readLine();
		    String xml = tmpxml+line;
		    while(!line.equals("</service>")){
		      line = in.readLine();
		      xml = xml+line;
		    }

               	    //Build XML parser
	            DocumentBuilderFactory factory =
	  	      DocumentBuilderFactory.newInstance();
	            // External general and parameter entities are switched off, so the parser does not
	            // load outside content named by the stanza.
	            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	            DocumentBuilder builder = factory.newDocumentBuilder();

               	    //Uses the InputSource.setCharacterSteam method
	            InputSource xsource = new InputSource();
	            xsource.setCharacterStream(new StringReader(xml));

	            Document document = builder.parse(xsource);
        	    NodeList urlNodes = document.getElementsByTagName("url");
	            NodeList nameNodes = document.getElementsByTagName("name");
        	    NodeList ccNodes = document.getElementsByTagName("clientclass");
	            Node urlNode = urlNodes.item(0);
        	    Node nameNode = nameNodes.item(0);
	            Node ccNode = ccNodes.item(0);

	            // Each element's first child must be a text node. An empty element gives null here
	            // and a NullPointerException at getNodeValue.
	            Text turl = (Text) urlNode.getFirstChild();
	            Text tname = (Text) nameNode.getFirstChild();
	            Text tcc = (Text) ccNode.getFirstChild();

	            String url = turl.getNodeValue().trim();
	            String name = tname.getNodeValue().trim();
		    String cc = tcc.getNodeValue().trim();

		    // reinitialize the tmpxml
                    tmpxml = "";

		    mypiece.setURL(url);
                    mypiece.setName(name);
		    mypiece.setClientClass(cc);

		    System.out.println("XML: "+ xml);
		    flag=1;
		}		
	
	    System.out.println("Finished reading first one: ");
	System.out.println("Service @ "+mypiece.getURL()+
		" named "+mypiece.getName()+
		" and classed "+mypiece.getClientClass());

	}


  /**
   * Walks every stanza of a second fixed file and prints each joined stanza before parsing it.
   * Unlike readThis, it keeps the values untrimmed, and any exception ends the whole walk through
   * the single catch.
   */
  public void readService(){
	try{
	  FileInputStream fis = new FileInputStream("/home/jdoe/merge/programs/xmlinput.txt");
	  BufferedInputStream bis = new BufferedInputStream(fis);
	  DataInputStream dis = new DataInputStream(bis);
	  String tmpxml="";
	  while(dis.available() != 0){
		String line = dis.readLine();
		String xml = tmpxml + line;
                while(!line.equals("</service>")){
                      line = dis.readLine();
                      xml = xml+line;
                }
		System.out.println(xml);

		 //Build XML parser
                  DocumentBuilderFactory factory =
                    DocumentBuilderFactory.newInstance();
                  factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                  factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                  DocumentBuilder builder = factory.newDocumentBuilder();

                  //Uses the InputSource.setCharacterSteam method
                  InputSource xsource = new InputSource();
                  xsource.setCharacterStream(new StringReader(xml));

                  Document document = builder.parse(xsource);
                  NodeList urlNodes = document.getElementsByTagName("url");
                  NodeList nameNodes = document.getElementsByTagName("name");
              	  NodeList ccNodes = document.getElementsByTagName("clientclass");
                  Node urlNode = urlNodes.item(0);
                  Node nameNode = nameNodes.item(0);
                  Node ccNode = ccNodes.item(0);

                  Text turl = (Text) urlNode.getFirstChild();
                  Text tname = (Text) nameNode.getFirstChild();
                  Text tcc = (Text) ccNode.getFirstChild();

                  String url = turl.getNodeValue();
                  String name = tname.getNodeValue();
		  String clientClass = tcc.getNodeValue();

		  tmpxml="";
	   }

	dis.close();
	bis.close();
	fis.close();
	}catch(Exception exc){exc.printStackTrace();}
  }
}
