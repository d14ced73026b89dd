/*
 * Sends one query to a SOAP search endpoint through Axis and stores the answer in the inherited
 * result field, converted to the program's own document and result-set types. setURL must run
 * before call, because the endpoint comes from the inherited URL field; after call, getResultSet
 * returns what this run built.
 */
package edu.pelrazo.multisearch.backend;

import edu.pelrazo.multisearch.DocumentWritable;
import edu.pelrazo.multisearch.ResultSet;
import edu.pelrazo.multisearch.ResultSetWritable;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.soap.SOAPConstants;

public class AxisClient extends Client {

	@SuppressWarnings("unused")
	public void call(String qryString){
		ResultSet rs = new ResultSet();

		try {
			Service  service = new Service();
			Call     call    = (Call)service.createCall();
			// ResultSet and Document are bound to bean serializers under these names, so the
			// reply's elements map onto the generated indriws classes by their bean properties.
			QName qn = new QName("urn:LuceneSeacher","ResultSet");
			BeanSerializerFactory bf = new BeanSerializerFactory(edu.pelrazo.multisearch.backend.lemur.indriws.ResultSet.class, qn);
			BeanDeserializerFactory df = new BeanDeserializerFactory(edu.pelrazo.multisearch.backend.lemur.indriws.ResultSet.class, qn);
			call.registerTypeMapping(edu.pelrazo.multisearch.backend.lemur.indriws.ResultSet.class, qn, bf, df);
			QName qnd = new QName("urn:LuceneSeacher","Document");
			BeanSerializerFactory dbf = new BeanSerializerFactory(edu.pelrazo.multisearch.backend.lemur.indriws.Document.class, qnd);
			BeanDeserializerFactory ddf = new BeanDeserializerFactory(edu.pelrazo.multisearch.backend.lemur.indriws.Document.class, qnd);
			call.registerTypeMapping(edu.pelrazo.multisearch.backend.lemur.indriws.Document.class, qnd, dbf, ddf);
			call.setTargetEndpointAddress( new java.net.URL(URL) );
			call.setOperationName(new QName("urn:LuceneSearcher", "search"));
			call.setReturnClass(edu.pelrazo.multisearch.backend.lemur.indriws.ResultSet.class);
			call.setReturnType(qn);
			call.setUseSOAPAction(true);
			call.setEncodingStyle("http://schemas.xmlsoap.org/soap/encoding/");
			call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);

			// The query goes out as one xsd:string named in0; rss is declared as an OUT parameter
			// of the ResultSet type.
			call.addParameter("in0", org.apache.axis.encoding.XMLType.XSD_STRING, ParameterMode.IN);
			call.addParameter("rss", qn, edu.pelrazo.multisearch.backend.lemur.indriws.ResultSet.class, ParameterMode.OUT);			
			String[] args = new String[1];

			args[0] = qryString;
			edu.pelrazo.multisearch.backend.lemur.indriws.ResultSet rsFromAxis = (edu.pelrazo.multisearch.backend.lemur.indriws.ResultSet)call.invoke(args);
			edu.pelrazo.multisearch.backend.lemur.indriws.Document[] docs = rsFromAxis.getResults();
			// Each remote document becomes a DocumentWritable with the same rank, title, score,
			// filename and name, in the order the service returned them.
			DocumentWritable[] documents = new DocumentWritable[docs.length];
			for(int i = 0; i < docs.length; i++){
				documents[i] = new DocumentWritable(docs[i].getRank(), docs[i].getTitle(), docs[i].getScore(), docs[i].getFilename(), docs[i].getName() );
			}
			rs.setResults(documents);
			rs.setInfo(rsFromAxis.getInfo());
			rs.setName(rsFromAxis.getName());
			rsw = new ResultSetWritable(rs.getResults(), rs.getName(), rs.getInfo());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
