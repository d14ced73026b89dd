package edu.pelrazo.multisearch.merge;

import edu.pelrazo.multisearch.DocumentWritable;
import edu.pelrazo.multisearch.OrderedList;

/**
 * This class provides an implementation of the FinalSet class that ranks
 * documents by their old rank.
 *
 */
public class RankShuffleMergeSet extends FinalSet
{
  
  public RankShuffleMergeSet ()
  {
    super ();
    results = null;  // reset the results
    rankedList = new OrderedList ();
  }
  
  public RankShuffleMergeSet getInstance()
  {
    return new RankShuffleMergeSet ();
  }
  
  public void merge (DocumentWritable [] input) 
  {
    if(input != null) {
    
      for (int i=0; i<input.length; i++) 
      {
        DocumentWritable doc = input[i];
        // Earlier ranks get higher scores: old rank 1 becomes -1, above old rank 3 at -3.
        doc.setScore(doc.getOldRank()*-1);   // setting new score to negative old rank
        rankedList.addRanked(doc);
      }
      // Ranks are set once per batch; null input is ignored.
      rankedList.setRanks();
    }
  }
  
  public String getMergeAlgorithm ()
  {
    return "edu.pelrazo.multisearch.merge.RankShuffleMergeSet";
  }
}
