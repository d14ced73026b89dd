/*
 * Ranks incoming documents by the scores they already carried: each merge call copies every
 * document's old score into its score, inserts it into the ranked list kept across calls, then
 * sets ranks once; null input changes nothing.
 */
package edu.pelrazo.multisearch.merge;

import edu.pelrazo.multisearch.DocumentWritable;
import edu.pelrazo.multisearch.OrderedList;

import uk.org.ogsadai.common.msgs.DAILogger;

public class LeapOfFaithMergeSet extends FinalSet
{
   private static final DAILogger LOG =DAILogger.getLogger(LeapOfFaithMergeSet.class);

  public LeapOfFaithMergeSet ()
  {
    super ();
    results = null;  // reset the results
    rankedList = new OrderedList ();
  }
  
  public LeapOfFaithMergeSet getInstance()
  {
    return new LeapOfFaithMergeSet ();
  }
  
  public void merge (DocumentWritable [] input) 
  {
    if(input != null) {
    
      for (int i=0; i<input.length; i++) 
      {
        DocumentWritable doc = input[i];
        // Overwrites the current score so addRanked orders the document by its old one.
        doc.setScore(doc.getOldScore());
        rankedList.addRanked(doc);
      }
      rankedList.setRanks();
    }
  }
  
  public String getMergeAlgorithm ()
  {
    return "edu.pelrazo.multisearch.merge.LeapOfFaithMergeSet";
  }
}
