package edu.pelrazo.multisearch;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.soap.SOAPConstants;

/**
 * LuceneAxisClient.java
 *
 * Client used to send searches to Lucene search engines. This is the
 * Apache Axis version and uses Apache Axis org.apache.axis.client.Service
 *
 */
public class LuceneAxisClient extends Client {

  /**
   * Queries the Lucene service as one RPC-encoded string and converts its beans into this
   * package's DocumentWritable. Errors are logged and leave rsw null, so getResultSet never
   * returns an earlier query's results.
   */
  public void call(String query) {
    try {
      /* Create the objects to manage the mapping of the beans to XML */
      QName qn1 = new QName("urn:LuceneSearcher", "ResultSetWritable");
      QName qn2 = new QName("urn:LuceneSearcher", "DocumentWritable");
      // Both bean classes are registered under QNames in the service's namespace so Axis can turn
      // the reply XML back into beans.
      BeanSerializerFactory bsf1 = new BeanSerializerFactory(edu.pelrazo.multisearch.backend.lucene.webservice.ResultSetWritable.class, qn1);
      BeanDeserializerFactory bdf1 = new BeanDeserializerFactory(edu.pelrazo.multisearch.backend.lucene.webservice.ResultSetWritable.class, qn1);
      BeanSerializerFactory bsf2 = new BeanSerializerFactory(edu.pelrazo.multisearch.backend.lucene.webservice.DocumentWritable.class, qn2);
      BeanDeserializerFactory bdf2 = new BeanDeserializerFactory(edu.pelrazo.multisearch.backend.lucene.webservice.DocumentWritable.class, qn2);
      Call call = (Call) new Service().createCall();
      call.setTargetEndpointAddress(new java.net.URL(URL));
      /* Set the return type of the call */
      call.registerTypeMapping(edu.pelrazo.multisearch.backend.lucene.webservice.ResultSetWritable.class, qn1, bsf1, bdf1);
      call.registerTypeMapping(edu.pelrazo.multisearch.backend.lucene.webservice.DocumentWritable.class, qn2, bsf2, bdf2);

      call.setOperationName(new QName("urn:LuceneSearcher", "search"));
      call.setReturnClass(edu.pelrazo.multisearch.backend.lucene.webservice.ResultSetWritable.class);
      call.setReturnType(qn1);
      // SOAPAction, SOAP encoding and SOAP 1.1 have to agree with the service's binding.
      call.setUseSOAPAction(true);
      call.setEncodingStyle("http://schemas.xmlsoap.org/soap/encoding/");
      call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);

      // The query string is the single input; the OUT entries only name the bean types returned.
      call.addParameter("in0", XMLType.XSD_STRING, ParameterMode.IN);
      call.addParameter("ResultSetWritable", qn1, edu.pelrazo.multisearch.backend.lucene.webservice.ResultSetWritable.class, ParameterMode.OUT);
      call.addParameter("DocumentWritable", qn2, edu.pelrazo.multisearch.backend.lucene.webservice.DocumentWritable.class, ParameterMode.OUT);

      String[] argument = new String[1];
      argument[0] = query;
      edu.pelrazo.multisearch.backend.lucene.webservice.ResultSetWritable rs = (edu.pelrazo.multisearch.backend.lucene.webservice.ResultSetWritable) call.invoke(argument);
      if (rs == null) {
        // This exception is caught below and never reaches the caller.
        throw new NullPointerException("Result Set Null.");
      } else {
          edu.pelrazo.multisearch.backend.lucene.webservice.DocumentWritable[] docs = rs.getResults();
          if (docs == null) {
            rsw.setResults(null);
            throw new NullPointerException("Docs null still from " + rs.getName());
          } else {
            DocumentWritable[] mydoc = new DocumentWritable[docs.length];
            for (int j = 0; j < docs.length; j++) {
              // Position j, starting at 0, becomes the rank, keeping the service's order. Old rank
              // and score start equal to the new ones.
              mydoc[j] = new DocumentWritable(j,docs[j].getTitle(),docs[j].getScore(),docs[j].getFilename(),docs[j].getName());
            }
            rsw = new ResultSetWritable(mydoc,rs.getName(),rs.getInfo());
          }
      }
    } catch (Exception e) {
      System.err.println("@AxisClient: " + e.toString());
      e.printStackTrace();
      rsw = null;
    }
  }
}
