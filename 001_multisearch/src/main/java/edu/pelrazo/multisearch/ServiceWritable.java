package edu.pelrazo.multisearch;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.io.Writable;

/**
 * A service entry (name, URL and client class), serialized as a
 * <url>=<clientclass>=<name> line.
 */
public class ServiceWritable implements Writable{
        /**
         * name starts as "empty instance"; the constructor sets URL and clientClass to "".
         */
        private String name="empty instance";
        private String URL;
        private String clientClass;

        /**
         * Read in a <url>=<clientclass>=<name> line and
         * fill this service from it.
         * @param dataInput
         * @throws IOException
         */
public void readFields(DataInput dataInput) throws IOException{
		try{
		  String input = dataInput.readLine();
		  // The last two '=' end the URL and the client class, so a URL may hold '=' (a query
		  // string); the client class and the name may not.
		  int nameAt = input.lastIndexOf('=');
		  int classAt = input.lastIndexOf('=', nameAt - 1);
		  this.URL = input.substring(0, classAt);
		  this.clientClass = input.substring(classAt + 1, nameAt);
		  this.name = input.substring(nameAt + 1);

		}catch (IOException exc){
		  exc.printStackTrace();
		  throw exc;
		}
	}

        /**
         * Write out a <url>=<clientclass>=<name> line.
         * @param dataOutput
         * @throws IOException
         */

	public void write(DataOutput dataOutput) throws IOException {
		try{
		  // Empty fields are replaced with "unknown" in this object itself; a null field throws
		  // NullPointerException here.
		  if(this.name.equals("")) this.name="unknown";
		  if(this.URL.equals("")) this.URL="unknown";
		  if(this.clientClass.equals("")) this.clientClass="unknown";

		  // writeBytes keeps only the low byte of each char, so text outside Latin-1 does not
		  // survive a write and readFields round trip.
		  dataOutput.writeBytes(this.URL+"="+this.clientClass+"="+this.name+"\n");
		}catch (IOException exc){
		  exc.printStackTrace();
		  throw exc;
		}
        }

	/**
	 * Initializes the clientClass and URL to empty strings.
	 */
	public ServiceWritable(){
	    clientClass="";
	    URL="";
	}	
	
        /**
         * Sets the name of service.
         * @param newname The name of the service.
         */
        public void setName(String newname){
                this.name=newname;
        }

        /**
         * Returns the name of the service.
         * @return The name of the service.
         */
        public String getName(){
                return name;
        }

    public void setURL(String newurl){
	this.URL = newurl;
    }

    public void setClientClass(String newcc){
	this.clientClass = newcc;
    }

    public String getClientClass(){
	return(this.clientClass);
    }

    public String getURL(){
	return(this.URL);
    }
	
}
