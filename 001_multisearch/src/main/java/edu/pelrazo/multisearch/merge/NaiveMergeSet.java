package edu.pelrazo.multisearch.merge;

import edu.pelrazo.multisearch.DocumentWritable;
import edu.pelrazo.multisearch.OrderedList;

/**
 * This class provides an implementation of the FinalSet class that uses the
 * Naive merge algorithm.
 *
 */
public class NaiveMergeSet extends FinalSet
{
 
  public NaiveMergeSet ()
  {
    super ();
    results = null;  // reset the results
    rankedList = new OrderedList ();
  }
  
  public NaiveMergeSet getInstance()
  {
    return new NaiveMergeSet ();
  }
  
  /**
   * This method performs the regression to determine a normalization function this is 
   * used to normalize the distributions of scores.  It then uses this normalization
   * function to rescore the documents and add them to the ranked list.
   * 
   * @param input Result set of documents to merge; null is ignored, as the other merges do
   */
  public synchronized void merge (DocumentWritable [] input) 
  {
    if (input == null)
      return;
    double x_sum = 0.0; // sum of x values (log of the rank)
    double y_sum = 0.0; // sum of y values (log of the score, referred to as log_odds below)
    double xy_sum = 0.0; // sum of the x*y values
    double xsquared_sum = 0.0; // sum of the x values squared
    
    // normalize negatives to a postive range
    DocumentWritable [] fromNeg = fromNeg (input);
    
    int len = fromNeg.length;
    
    // Exceptions are printed and not rethrown, so the list may hold only part of the batch.
    try
    {
      for (int i = 0; i < len; i++) {     
        // Ranks are 1-based, so the top document has x = ln(1) = 0.
        double log_rank = Math.log (i+1);    
        double log_odds = 0;
        DocumentWritable doc = fromNeg[i]; 
        // Scores of zero or less get log-odds 0, which avoids taking the log of zero or a
        // negative.
        if (doc.getScore () > 0) {
          // Capping keeps 1 - capped positive; a score of 1 gives ln(1 / 0.0000001), about 16.1.
          double capped =  doc.getScore() >= 1 ? 0.9999999 : doc.getScore();
          log_odds = Math.log (doc.getScore() / (1 - capped));
        }    

        x_sum += log_rank;
        y_sum += log_odds;
        xy_sum += log_rank * log_odds;
        xsquared_sum += (log_rank * log_rank);  
      }
    
      // calculate the regression line
      double m = ((len * xy_sum) - (x_sum * y_sum)) / ((xsquared_sum * len) - (x_sum * x_sum));
      double b = ((xsquared_sum * y_sum) - (xy_sum * x_sum)) / ((xsquared_sum * len) - (x_sum * x_sum));
      // One document gives no slope to fit (both lines above divide by zero): a flat line through
      // its log-odds is used, so a score between 0 and 1 stays as it was.
      if (len == 1) {
        m = 0;
        b = y_sum;
      }
      for (int i=0; i < fromNeg.length; i++) 
      {          
        try {
          DocumentWritable doc = fromNeg[i]; 
          // The logistic keeps scores in (0,1); with b=0 and m=-1, rank 2 gives 0.5/1.5, about
          // 0.333.
          doc.setScore(Math.exp(b + m * Math.log(i+1)) / (1 + Math.exp(b + m * Math.log(i+1))));
          rankedList.addRanked (doc);
          // Ranks are set only once, after the last document is added.
          if (i == (len - 1)) {  //merge is complete so set ranks
            rankedList.setRanks ();
          }          
        }
        catch (Exception e) 
        {
          e.printStackTrace ();          
        }
      }
    }
    catch (Exception e)
    {
      // Catch all exceptions for now
      e.printStackTrace();
    }
  }
  
  /**
   * Normalizes a list with negative probability scores to a list that has
   * only positive scores.
   * 
   * @param input
   * @return the same array with normalized scores
   */
  public DocumentWritable [] fromNeg (DocumentWritable [] input)
  {
    // First and last are taken as max and min, so input must be sorted descending. Scores 5, 2, -1
    // become 1, 0.5, 0. Arrays of two or fewer are returned unscaled, and the same array is
    // changed in place.
    try
    {
      if (input.length > 2)
      {
        double max = input[0].getScore ();
        double min = input[input.length - 1].getScore ();
        
        for (int i=0; i < input.length; i++) 
        {          
         double normalizedScore = (input[i].getScore() - min) / (max - min);
         input[i].setScore (normalizedScore);          
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace ();
    }
    
    return input;
  }
  
  public String getMergeAlgorithm ()
  {
    return "edu.pelrazo.multisearch.merge.NaiveMergeSet";
  }
}
