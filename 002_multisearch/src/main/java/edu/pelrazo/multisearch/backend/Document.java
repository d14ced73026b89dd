/*
 * Holds one search result's title, rank, score, filename and name.
 */
package edu.pelrazo.multisearch.backend;

/*########### Document Class #################
 * 
 * This class represents a search result document. It contains
 * the rank and score.
 * 
 ###########################################3*/

public class Document{

	private String title = "untitled";
	private int rank;
	private double score;
	private String filename;
	/**
	 * oldrank and oldscore copy the constructor's rank and score and have no setters, so they keep
	 * the original values after setRank or setScore change the current ones, e.g. rank 3 reset to
	 * 1 still reports old rank 3.
	 */
	private int oldrank = 0;
	private double oldscore = 0.0;
	private String name;

	public Document(int r, String t, double s, String f, String n){
		rank = r;
		oldrank = r;
		title = t;
		score = s;
		oldscore = s;
		filename = f;
		name = n;
	}

	/**
	 * Zero rank and score, with title "untitled" and an empty filename and name.
	 */
	public Document(){
		rank = 0;
		oldrank = 0;
		title = "untitled";
		score = 0;
		oldscore = 0;
		filename = "";
		name = "";
	}

	public String getFilename(){
		return filename;
	}

	public String getTitle(){
		return title;
	}

	public int getRank() {
		return rank;
	}
	
	public double getScore() {
		return score;
	}
	
	public double getOldScore() {
		return oldscore;
	}
	
	public int getOldRank() {
		return oldrank;
	}
	
	public String getName() {
		return name;
	}
	
	public void setRank(int r){
		rank = r;
	}
	
	public void setScore(double s){
		score = s;
	}

}
