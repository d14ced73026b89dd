/*
 * Reads service blocks from a text file line by line and parses each one into a DOM to pull out
 * the url, name and clientclass values. readThis takes one block per call from the stream held in
 * the fields, so main's three calls read the first three blocks in order before close. readService
 * instead opens its own stream and walks every block in it.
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

public class XMLTest {

	/**
	 * The three streams are layered over one file and shared by every readThis call, so each call
	 * resumes where the last one stopped.
	 */
	private FileInputStream fis = new FileInputStream("/home/jdoe/merge/programs/inputfiles/xmlinput.txt");
	private BufferedInputStream bis = new BufferedInputStream(fis);
	private DataInputStream in = new DataInputStream(bis);

	public static void main(String[] args) {
		try{
			XMLTest xt = new XMLTest();
			xt.readThis();
			xt.readThis();
			xt.readThis();
			xt.close();
		}
		catch(Exception e){e.printStackTrace();}

	}

	public void close(){
		try{
			bis.close();
			fis.close();
			in.close();
		}
		catch(Exception e){e.printStackTrace();}
	}

	public XMLTest() throws Exception{

	}

	public void readThis() throws Exception{

		ServiceWritable sw = new ServiceWritable();

		String input =  null;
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

		// atEnd is set after the first parsed block, so this loop runs at most once per call and
		// reads nothing once the stream reports no bytes available.
		while(in.available() != 0 && atEnd == false){
			input = in.readLine();
			// Lines are joined with no separator, e.g. "<service>" then "<url>a</url>" gives
			// "<service><url>a</url>"; this is harmless between tags, since only the whitespace
			// between them is lost.
			String finalInput = prefix + input;
			while(!input.equals("</service>") ){
				input = in.readLine();
				finalInput = finalInput + input;	
			}
			// A new builder is made for each block, and each block is parsed as a document of its
			// own.
			docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();	
			source = new InputSource();
			source.setCharacterStream(new StringReader(finalInput));
			document = docBuilder.parse(source);
			urlTags = document.getElementsByTagName("url");
			nameTags = document.getElementsByTagName("name");
			classTags = document.getElementsByTagName("clientclass");

			// Only the first match of each tag is used; item(0) is null when a block lacks that
			// tag.
			Node urlNode = urlTags.item(0);
			Node nameNode = nameTags.item(0);
			Node classNode = classTags.item(0);

			// The first child of each element is taken as its text, so an element that starts with
			// a child element instead of text fails the cast.
			Text urlText = (Text) urlNode.getFirstChild();
			Text nameText = (Text) nameNode.getFirstChild();
			Text classText = (Text) classNode.getFirstChild();

			// trim drops the whitespace around each value, e.g. " name " becomes "name".
			URL = urlText.getNodeValue().trim();
			name = nameText.getNodeValue().trim();
			client = classText.getNodeValue().trim();

			sw.setURL(URL);
			sw.setName(name);
			sw.setClientClass(client);
			atEnd = true;
			System.out.println("XML: " + finalInput);

			prefix = "";


		}
		System.out.println("Finished reading first one: ");
		System.out.println("Service @ " + sw.getURL() + " named " + sw.getName() + " and classed " + sw.getClientClass());
		
	}
	
	public void readService(){

		try{
			FileInputStream fis = new FileInputStream("/home/jdoe/merge/programs/xmlinput.txt");
			BufferedInputStream bis = new BufferedInputStream(fis);
			DataInputStream in = new DataInputStream(bis);

			String input =  null;
			DocumentBuilder docBuilder;				// retrieves the document builder 
			Document document;						// Document to hold the mapped lines
			InputSource source;						// input source for creating DOM parser
			NodeList urlTags;					// node list that holds the individual tags found
			NodeList nameTags;
			NodeList classTags;
			String prefix = "";

			while(in.available() != 0){
				input = in.readLine();
				String finalInput = prefix + input;
				while(!input.equals("</service>") ){
					input = in.readLine();
					finalInput = finalInput + input;	
				}
				System.out.println(finalInput);
				docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();	
				source = new InputSource();
				source.setCharacterStream(new StringReader(finalInput));
				document = docBuilder.parse(source);
				urlTags = document.getElementsByTagName("url");
				nameTags = document.getElementsByTagName("name");
				classTags = document.getElementsByTagName("clientclass");

				Node urlNode = urlTags.item(0);
				Node nameNode = nameTags.item(0);
				Node classNode = classTags.item(0);

				Text urlText = (Text) urlNode.getFirstChild();
				Text nameText = (Text) nameNode.getFirstChild();
				Text classText = (Text) classNode.getFirstChild();

				String URL = urlText.getNodeValue();
				String name = nameText.getNodeValue();
				String client = classText.getNodeValue();


				prefix = "";
			}

			in.close();
			bis.close();
			fis.close();
		}
		catch(Exception e){e.printStackTrace();}
	}
}
