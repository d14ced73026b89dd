/*
 * Queries the Lucene search service through its generated locator and copies the returned
 * documents, info and name into a freshly made rsw.
 */
package edu.pelrazo.multisearch.backend;

import edu.pelrazo.multisearch.backend.lucene.webservice.LuceneSearcherService;
import edu.pelrazo.multisearch.backend.lucene.webservice.LuceneSearcherServiceLocator;

import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

public class LuceneClient extends Client{

	public void call(String query){
		
		try {
			rsw = new ResultSetWritable();
			LuceneSearcherService service = new LuceneSearcherServiceLocator();
			// Only service and remote errors are caught; a null result set or document array
			// raises a NullPointerException that reaches the caller.
			edu.pelrazo.multisearch.backend.lucene.webservice.ResultSet rs = service.getLuceneSearcher().search(query);	
			edu.pelrazo.multisearch.backend.lucene.webservice.Document[] docs = rs.getResults();
			// The documents keep the service's order, with their values copied field by field.
			Document[] documents = new Document[docs.length];
			for(int i = 0; i < docs.length; i++){
				documents[i] = new Document(docs[i].getRank(), docs[i].getTitle(), docs[i].getScore(), docs[i].getFilename(), docs[i].getName() );
			}
			rsw.setResults(documents);
			rsw.setInfo(rs.getInfo());
			rsw.setName(rs.getName());
		} 
		catch (ServiceException e) {
			e.printStackTrace();
		}
		catch(RemoteException e){
			e.printStackTrace();
		}
	}

}
