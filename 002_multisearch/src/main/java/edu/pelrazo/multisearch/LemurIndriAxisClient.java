/*
 * Sends one query to a Lemur-Indri SOAP service through Apache Axis and stores the reply,
 * converted to this package's ResultSetWritable, in the inherited rsw field. Each call builds a
 * fresh Axis Call, maps the service's ResultSetWritable and DocumentWritable beans to XML types in
 * the urn:LemurIndriSearcher namespace, invokes the search operation and copies every returned
 * bean. The endpoint is the inherited URL, so setURL must run before call, and getResultSet is
 * read after it.
 */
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
 * LemurIndriAxisClient.java
 *
 * Client used to send searches to Lemur-Indri search engines via
 * Apache Axis using org.apache.axis.client.Service
 *
 */
public class LemurIndriAxisClient extends Client {

  /**
   * Sends the query as one RPC-encoded string and copies the service's beans into this package's
   * DocumentWritable. Errors are logged and leave rsw null, so getResultSet never returns an
   * earlier query's results.
   */
  public void call(String query) {
    try {
      /* Create the objects to manage the mapping of the beans to XML */
      QName qn1 = new QName("urn:LemurIndriSearcher", "ResultSetWritable");
      QName qn2 = new QName("urn:LemurIndriSearcher", "DocumentWritable");
      // Each backend bean class gets a serializer and a deserializer bound to its QName; Axis uses
      // the deserializers to rebuild the reply's XML as those classes.
      BeanSerializerFactory bsf1 = new BeanSerializerFactory(edu.pelrazo.multisearch.backend.lemur.indriws.ResultSetWritable.class, qn1);
      BeanDeserializerFactory bdf1 = new BeanDeserializerFactory(edu.pelrazo.multisearch.backend.lemur.indriws.ResultSetWritable.class, qn1);
      BeanSerializerFactory bsf2 = new BeanSerializerFactory(edu.pelrazo.multisearch.backend.lemur.indriws.DocumentWritable.class, qn2);
      BeanDeserializerFactory bdf2 = new BeanDeserializerFactory(edu.pelrazo.multisearch.backend.lemur.indriws.DocumentWritable.class, qn2);
      Call call = (Call) new Service().createCall();
      // A null or malformed URL throws here and ends in the catch below.
      call.setTargetEndpointAddress(new java.net.URL(URL));
      /* Set the return type of the call */
      call.registerTypeMapping(edu.pelrazo.multisearch.backend.lemur.indriws.ResultSetWritable.class, qn1, bsf1, bdf1);
      call.registerTypeMapping(edu.pelrazo.multisearch.backend.lemur.indriws.DocumentWritable.class, qn2, bsf2, bdf2);

      call.setOperationName(new QName("urn:LemurIndriSearcher", "search"));
      call.setReturnClass(edu.pelrazo.multisearch.backend.lemur.indriws.ResultSetWritable.class);
      // Return class and return type together tell Axis to decode the response element as the qn1
      // bean.
      call.setReturnType(qn1);
      call.setUseSOAPAction(true);
      call.setEncodingStyle("http://schemas.xmlsoap.org/soap/encoding/");
      call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);

      // in0 is the only IN parameter, so the one-element argument array below fills it; the two
      // OUT entries only declare the bean types.
      call.addParameter("in0", XMLType.XSD_STRING, ParameterMode.IN);
      call.addParameter("ResultSetWritable", qn1, edu.pelrazo.multisearch.backend.lemur.indriws.ResultSetWritable.class, ParameterMode.OUT);
      call.addParameter("DocumentWritable", qn2, edu.pelrazo.multisearch.backend.lemur.indriws.DocumentWritable.class, ParameterMode.OUT);

      String[] argument = new String[1];
      argument[0] = query;
      edu.pelrazo.multisearch.backend.lemur.indriws.ResultSetWritable rs = (edu.pelrazo.multisearch.backend.lemur.indriws.ResultSetWritable) call.invoke(argument);
      // Both null checks throw inside the try, so they end in the same catch as transport errors.
      if (rs == null) {
        throw new NullPointerException("Result Set Null.");
      } else {
          edu.pelrazo.multisearch.backend.lemur.indriws.DocumentWritable[] docs = rs.getResults();
          if (docs == null) {
            rsw.setResults(null);
            throw new NullPointerException("Docs null still from " + rs.getName());
          } else {
            // The array position becomes the rank, so the first hit gets rank 0 and the third rank
            // 2; the five-argument constructor copies rank and score into oldrank and oldscore and
            // derives docid from the filename.
            DocumentWritable[] mydoc = new DocumentWritable[docs.length];
            for (int j = 0; j < docs.length; j++) {
              mydoc[j] = new DocumentWritable(j,docs[j].getTitle(),docs[j].getScore(),docs[j].getFilename(),docs[j].getName());
            }
            // rsw is replaced only after every bean has been copied.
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
