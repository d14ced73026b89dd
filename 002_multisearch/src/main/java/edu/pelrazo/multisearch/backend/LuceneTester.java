/*
 * Sends one query to two search endpoints, merges both result sets with a naive merger, rs1 first,
 * and prints the merged ranking.
 */
package edu.pelrazo.multisearch.backend;

import edu.pelrazo.multisearch.ResultSet;

public class LuceneTester {

	public static void main (String[] args) throws Exception{

		String qryString = "";
		// Arguments are joined by spaces, e.g. "web" and "search" give " web search", which is
		// then trimmed to "web search".
		for(int i = 0; i < args.length; i++){
			qryString = qryString + " " + args[i];
		}
		qryString = qryString.trim();
		
		AxisMultisearchClient amc = new AxisMultisearchClient(qryString, "http://search-host.example:8080/axis/services/LuceneSearcher");
		ResultSet rs1 = amc.makeCall();
		amc = new AxisMultisearchClient(qryString, "http://search-host.example:8080/axis/services/LemurIndriSearcher");
		ResultSet rs2 = amc.makeCall();
		
		
		NaiveMergeSet nms = new NaiveMergeSet();	// make a naive merger
		
		nms.merge(rs1);
		nms.merge(rs2);

		nms.print();			// print the final set

	}
}
