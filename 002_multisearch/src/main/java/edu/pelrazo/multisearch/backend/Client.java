/*
 * Base for search clients: subclasses override call to fill rsw, which getResultSet returns and
 * which stays null until then.
 */
package edu.pelrazo.multisearch.backend;

import edu.pelrazo.multisearch.ResultSetWritable;

public class Client {

	protected String URL;
	protected ResultSetWritable rsw;
	
	public Client getInstance(){
		return new Client();
	}
	
	public void call(String s){
		
	}
	
	public void setURL(String u){
		URL = u;
	}
	
	public ResultSetWritable getResultSet(){
		return rsw;
	}
}
