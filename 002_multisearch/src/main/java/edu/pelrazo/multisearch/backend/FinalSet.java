package edu.pelrazo.multisearch.backend;

import edu.pelrazo.multisearch.DocumentWritable;
import edu.pelrazo.multisearch.OrderedList;

/**
 * A subclass must set rankedList before addResult is called. Otherwise the NullPointerException is
 * caught and only printed.
 */
public abstract class FinalSet {
	
	OrderedList rankedList;	// the ordered list of documents
	int totalResults;			// how many total results there are
	
	/*#######################	addResult() ##################
	 * 
	 * This method adds the passed result to a rankedList
	 * that inserts them in the correct location based on
	 * their score, then updates the total and the ranks.
	 * ####################################################*/
	public void addResult(DocumentWritable d){

		try{
			rankedList.addRanked(d);
			// After each insertion the total is taken again from the list size and the ranks are
			// renumbered.
			totalResults = rankedList.size();
			rankedList.setRanks();
		}
		catch(Exception e){e.printStackTrace();}
	}
	public OrderedList getList(){
		return rankedList;
	}
	
	public int getTotal(){
		return totalResults;
	}
}
