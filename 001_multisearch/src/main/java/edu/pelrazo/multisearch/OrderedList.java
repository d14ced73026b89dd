/*
 * LinkedList of DocumentWritable kept in descending score order by addRanked; setRanks then
 * numbers positions from 1.
 */
package edu.pelrazo.multisearch;

import java.util.LinkedList;

public class OrderedList extends LinkedList {
  
  public void addRanked(DocumentWritable doc) {
    try {
      if (isEmpty()) {
	addFirst(doc);
      }
      else {
	double score = doc.getScore();
	DocumentWritable current = (DocumentWritable)(getFirst());
	int index = -1;
	// Inserts before the first element whose score is less or equal, so on a tie the newer
	// document goes first: [0.9, 0.5] plus 0.5 gives [0.9, new 0.5, 0.5].
	for (int i = 0; i < size() && current != null; i++) {
	  if (current.getScore() > score) {
	    current = (i + 1 < size()) ? (DocumentWritable)(get(i + 1)) : null;
	  }
	  else {
	    index = indexOf(current);
	    i = size() + 1;
	  }
	}
	if (index > -1) {
	  add(index, doc);
	}
	else {
	  addLast(doc);
	}
      }
    }
    catch(Exception E) {
      E.printStackTrace();
    }
  }

  public void setRanks() {
    try {
      DocumentWritable temp = null;
      for (int i = 0; i < size(); i++) {
	temp = (DocumentWritable)(get(i));
	temp.setRank(i + 1);
      }
    }
    catch(Exception E) {
      E.printStackTrace();
    }
  }

}
