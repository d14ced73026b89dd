package edu.pelrazo.multisearch.backend;

import edu.pelrazo.multisearch.DocumentWritable;
import edu.pelrazo.multisearch.OrderedList;
import edu.pelrazo.multisearch.ResultSet;

public class NaiveMergeSet extends FinalSet {
	
	public NaiveMergeSet(){
		try{
			totalResults = 0;
			rankedList = new OrderedList();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
		
	/*###################### print() #############################
	 * 
	 * Prints the rankedList in order. Uses the indexes of the
	 * list to track each item. Prints the rank, the new score,
	 * the server name, the original rank, the old score and
	 * the filename.
	 * 
	 */
	public void print(){
		System.out.println("NAIVE MERGE SET RESULTS");
		System.out.println();
		System.out.println("Rank \t Score \t\t Server \t Old Rank \t Old Score \t\t Filename");
		int i = 0;
		
		// The printed rank is the list position plus one, not the document's stored rank.
		for(i = 0; i < rankedList.size(); i++){
			DocumentWritable d = (DocumentWritable)rankedList.get(i);

			System.out.println(i+1 +"\t" + d.getScore()  +"\t"+ d.getName() + "\t" + d.getOldRank() + "\t" + d.getOldScore() + "\t" + d.getFilename());
		}
	}
	
	/*###################### merge() #############################
	 * 
	 * Merges in a result set and calculates the new score.
	 * First gets the ResultSet, then gets the document array and
	 * from that calculates a ranklist and oddslist. Needed for
	 * later regression. 
	 * 
	 * The x are log ranks, and y are log odds.
	 * Score is calculated by fitting curve to documents and
	 * then using the points on that curve.
	 * 
	 */
	public void merge(ResultSet r) {
			
		// fromNeg sets new scores on the Document objects held in r. A null results array throws
		// NullPointerException here, outside the try.
		DocumentWritable[] d = fromNeg(r.getResults()); 	// store the results
		int n = d.length;
		
		double sumX = 0;			// summation of x's
		double sumY = 0;			// summation of y's
		double sumXY = 0;			// summation of x*y's
		double sumSquaredX = 0;		// summation of x^2's
		
		try{
			for(int i = 0; i < n; i++){		// iterate to do the summations
				double x = Math.log(i+1);		// x values are the log of the ranks
				double y = 0;
				DocumentWritable temp = d[i];
				// A score of zero or below contributes y = 0.
				if(temp.getScore() > 0) {
					double tempScore = temp.getScore();
					// The denominator is capped so a score of 1 doesn't divide by zero. With score
					// 1, y = log(1 / 0.0000001) ≈ 16.1. With score 0.5, y = 0.
					if(temp.getScore() >= 1) tempScore = 0.9999999;
					y = Math.log(temp.getScore() / (1 - (tempScore)));		// y is the log odds of the score
				}
					sumX = sumX + x;					
					sumY = sumY + y;					
					sumXY = sumXY + (x * y);			
					sumSquaredX = sumSquaredX + (x * x);
			
			}
			
			// c = n·Σx² − (Σx)². For n = 1 the only x is log 1 = 0, so c = 0 and there is no
			// slope to fit: a flat line through the one log odds is used, so a score between 0
			// and 1 stays as it was.
			double c = ((sumSquaredX * n ) - (sumX * sumX));	// calculate the regression
			// Least-squares fit of y = a·x + b, where a is the slope and b the intercept.
			double a = ((sumXY * n) - (sumX * sumY)) / c;
			double b = ((sumSquaredX * sumY) - (sumXY * sumX)) / c;
			if(n == 1) {
				a = 0;
				b = sumY;
			}
			
			for(int i = 0; i < n; i++){		// add the result and calculate the new score
				try{
					DocumentWritable temp = d[i];
					// exp(b + a·ln r) = e^b·r^a is the fitted odds at rank r, and odds/(1+odds)
					// turns it into a score between 0 and 1. With a = −1, b = 0 and rank 2, the
					// odds are 0.5 and the score is about 0.333.
					double score = Math.exp(b + a*Math.log(i+1));		//get the point on the curve for that value
					double newValue = score/(1+score);			// calculate the new score
					
					temp.setScore(newValue);
					rankedList.addRanked(temp);		// add the result into the document array
		
					// Ranks and the total are refreshed only after the last document. With n = 0
					// neither happens.
					if(i == n-1) {
						rankedList.setRanks();
						totalResults = rankedList.size();
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			
		} 
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/*################# fromNeg #######################
	 * 
	 * Rescales the scores relative to the first and last result,
	 * so that they are non-negative for the log odds.
	 */
	public DocumentWritable[] fromNeg(DocumentWritable[] d) {
		
		try {
			// Only arrays with more than two documents are rescaled. Shorter ones keep their
			// scores.
			if (d.length > 2) {
				double first = d[0].getScore();
				double end = d[d.length-1].getScore();
				
				for(int i = 0; i < d.length; i++) {
					double x = d[i].getScore();
					// The first score maps to 1 and the last to 0, so scores 8, 5, 2 become 1,
					// 0.5, 0. Equal first and last scores divide by zero and give NaN or infinity.
					double y = (x - end) / (first - end);

					d[i].setScore(y);
				}
			}			
		}
		catch(Exception e) {
			e.printStackTrace();
		}	
		return d;
	}
}
