/*
 * Makes one SOAP search call to a fixed endpoint through Axis and returns the reply as the
 * program's own ResultSet. The query and endpoint are set at construction, so makeCall can be
 * repeated to send the same query again. Each call builds a fresh Axis Call with its own type
 * mappings.
 */
package edu.pelrazo.multisearch.backend;

import edu.pelrazo.multisearch.DocumentWritable;
import edu.pelrazo.multisearch.ResultSet;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.soap.SOAPConstants;

public class AxisMultisearchClient {

	private String endpt;
	private String query;

	public AxisMultisearchClient(String q, String e) {
		query = q;
		endpt = e;
	}

	public ResultSet makeCall(){
		// Created before the call so that a failure still yields a ResultSet; it holds only what
		// was set before the failure, and none of the reply if the call itself failed.
		ResultSet rs = new ResultSet();

		try {
			Service  service = new Service();
			Call     call    = (Call)service.createCall();
			QName qn = new QName("urn:LuceneSeacher","ResultSet");
			BeanSerializerFactory bf = new BeanSerializerFactory(edu.pelrazo.multisearch.backend.lemur.indriws.ResultSet.class, qn);
			BeanDeserializerFactory df = new BeanDeserializerFactory(edu.pelrazo.multisearch.backend.lemur.indriws.ResultSet.class, qn);
			call.registerTypeMapping(edu.pelrazo.multisearch.backend.lemur.indriws.ResultSet.class, qn, bf, df);
			QName qnd = new QName("urn:LuceneSeacher","Document");
			BeanSerializerFactory dbf = new BeanSerializerFactory(edu.pelrazo.multisearch.backend.lemur.indriws.Document.class, qnd);
			BeanDeserializerFactory ddf = new BeanDeserializerFactory(edu.pelrazo.multisearch.backend.lemur.indriws.Document.class, qnd);
			call.registerTypeMapping(edu.pelrazo.multisearch.backend.lemur.indriws.Document.class, qnd, dbf, ddf);
			// The endpoint string must be a well-formed URL; a malformed one throws here, and
			// makeCall returns the unfilled set.
			call.setTargetEndpointAddress( new java.net.URL(endpt) );
			call.setOperationName(new QName("urn:LuceneSearcher", "search"));
			call.setReturnClass(edu.pelrazo.multisearch.backend.lemur.indriws.ResultSet.class);
			call.setReturnType(qn);
			call.setUseSOAPAction(true);
			call.setEncodingStyle("http://schemas.xmlsoap.org/soap/encoding/");
			call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);

			call.addParameter("in0", org.apache.axis.encoding.XMLType.XSD_STRING, ParameterMode.IN);
			call.addParameter("rss", qn, edu.pelrazo.multisearch.backend.lemur.indriws.ResultSet.class, ParameterMode.OUT);			
			String[] args = new String[1];

			args[0] = query;
			// invoke sends args as the in0 string and casts the reply to the indriws ResultSet
			// registered above.
			edu.pelrazo.multisearch.backend.lemur.indriws.ResultSet rsFromAxis = (edu.pelrazo.multisearch.backend.lemur.indriws.ResultSet)call.invoke(args);
			edu.pelrazo.multisearch.backend.lemur.indriws.Document[] docs = rsFromAxis.getResults();
			DocumentWritable[] documents = new DocumentWritable[docs.length];
			// Rank, title, score, filename and name are copied across one to one, e.g. a reply of
			// three documents gives a three-element array in the same order.
			for(int i = 0; i < docs.length; i++){
				documents[i] = new DocumentWritable(docs[i].getRank(), docs[i].getTitle(), docs[i].getScore(), docs[i].getFilename(), docs[i].getName() );
			}
			rs.setResults(documents);
			rs.setInfo(rsFromAxis.getInfo());
			rs.setName(rsFromAxis.getName());
			return rs;
		} catch (Exception e) {
			e.printStackTrace();
			return rs;
		}
	}
}
