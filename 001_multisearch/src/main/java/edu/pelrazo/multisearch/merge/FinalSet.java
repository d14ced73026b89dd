package edu.pelrazo.multisearch.merge;

import edu.pelrazo.multisearch.DocumentWritable;
import edu.pelrazo.multisearch.OrderedList;

/**
 * FinalSet is the base class that encapsulates a merge algorithm.
 * The abstraction allows for determining the final set of documents in the 
 * aggregator and pipeline. It is left to the individual merge algorithm to know
 * when enough documents have been received to make the final recommendation.  
 * The merge method must have both incremental and batch update capabilities.   
 *
 */
public class FinalSet 
{
  /**
   * Merged documents live here; each subclass constructor replaces it with a fresh list, so no two
   * instances share one.
   */
  protected OrderedList rankedList;
  protected DocumentWritable [] results = null;
 
  public FinalSet ()
  {
    rankedList = new OrderedList ();
  }
  
  /**
   * Each implementation of FinalSet should implement a factory method that returns
   * a new object of its own type.  The implementation can cast the return to it's
   * actual type.  
   * 
   * @return a new instance of this merge set
   */
  public FinalSet getInstance()
  {
    // Subclasses override this to return their own type, so callers get a fresh merger with an
    // empty list.
    return new FinalSet ();
  }
  
  /**
   * Method that performs the actual merge.  It should accept the 
   * old result implementation and its scores and add them to the
   * ranked list with the new implementation's scores.
   */
  public synchronized void merge (DocumentWritable [] input) 
  {
    // intentionally empty, method included for documentation purposes
  }
  
  /**
   * Returns the ranked list built by the merge method.
   * 
   * @return the ranked list
   */
  public OrderedList getList ()
  {
    return rankedList;
  }
  
  public String getMergeAlgorithm ()
  {
    // The base class names no algorithm; subclasses return their fully qualified class name.
    return "";
  }
  
  public DocumentWritable[] getResults()
  {
    // A new array is built on every call, in list order, from the documents currently held.
    DocumentWritable [] ret = new DocumentWritable[rankedList.size()];
    for (int i=0; i < rankedList.size(); i++) 
    {
      ret[i] = (DocumentWritable) rankedList.get(i);
    }
    return ret;
  }
}
