/*
 * Holds one search service's URL, name and client class, as read from a service block, plus a
 * result set attached later through set; setResults forwards documents to that attached set. Its
 * Writable methods read and write nothing.
 */
package edu.pelrazo.multisearch;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.io.Writable;

public class ServiceWritable implements Writable{

	private String URL;
	private String clientClass;
	private ResultSetWritable rsw;
	/**
	 * Stays "empty instance" until setName is called.
	 */
	private String name = "empty instance";

	@Override
	public void readFields(DataInput input) throws IOException {		
	}

	@Override
	public void write(DataOutput output) throws IOException {
	}

	public ServiceWritable(){
		clientClass = "";
		URL = "";
	}

	public void setName(String s){
		name = s;
	}

	public void setResults(DocumentWritable[] d){
		rsw.setResults(d);
	}

	public String getName(){
		return name;
	}
	
	public void setURL(String u){
		URL = u;
	}

	public void setClientClass(String c){
		clientClass = c;
	}

	public String getClientClass(){
		return clientClass;
	}

	public String getURL(){
		return URL;
	}

	public ResultSetWritable get(){
		return rsw;
	}
	
	public void set(ResultSetWritable r){
		rsw = r;
	}
}
