/*
 * Queries the Lemur Indri search service through its generated locator and stores the converted
 * documents, info and name in the inherited rsw. The endpoint comes from the locator, not from the
 * URL field.
 */
package edu.pelrazo.multisearch.backend;

import edu.pelrazo.multisearch.backend.lemur.indriws.LemurIndriSearcherService;
import edu.pelrazo.multisearch.backend.lemur.indriws.LemurIndriSearcherServiceLocator;
import edu.pelrazo.multisearch.backend.lemur.indriws.LemurIndriSearcher_PortType;

import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

public class LemurIndriClient extends Client {

	public void call(String query){

		try{
			// rsw is replaced before the call, so after a failure getResultSet returns this new
			// object rather than an earlier call's results.
			rsw = new ResultSetWritable();
			LemurIndriSearcherService service = new LemurIndriSearcherServiceLocator();
			LemurIndriSearcher_PortType searcher = service.getLemurIndriSearcher();
			edu.pelrazo.multisearch.backend.lemur.indriws.ResultSet rs = searcher.search(query);
			
			// A null service, searcher or result is turned into a NullPointerException, which the
			// catch below only prints.
			if(service == null || searcher == null || rs == null){
				throw new NullPointerException("Service, searcher, or ResultSet are all null.");
			}
			
			edu.pelrazo.multisearch.backend.lemur.indriws.Document[] docs = rs.getResults();
			
			if(docs == null){
				throw new NullPointerException("Documents are null. Curses.");
			}
			Document[] documents = new Document[docs.length];
			for(int i = 0; i < docs.length; i++){
				documents[i] = new Document(docs[i].getRank(), docs[i].getTitle(), docs[i].getScore(), docs[i].getFilename(), docs[i].getName() );
			}
			rsw.setResults(documents);
			rsw.setInfo(rs.getInfo());
			rsw.setName(rs.getName());
			
			if( rs == null) System.out.println("ResultSet is null.");
		}
		catch(ServiceException e){
			e.printStackTrace();
		}
		catch(RemoteException e){
			e.printStackTrace();
		}
		catch(NullPointerException npe){
			npe.printStackTrace();
		}
	}
}
