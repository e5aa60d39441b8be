/*
 * Holds one poll option: an id, its text, its vote count and a float percentage, with getters and
 * setters only. The id starts as an empty string and the percentage as 0 unless the four-argument
 * constructor sets them.
 */
package com.sytenex.mastve.structs;

public class Struct_Encuesta extends AppConfiguratorModel {

	private String id="";
	private String text;
	private int numVotes;	
	private float percent=0;
	
	public Struct_Encuesta(){
		
	}
	
	public Struct_Encuesta(String id, int numVotes, String text, float percent){
		this.id=id;
		this.numVotes=numVotes;
		this.text=text;
		this.percent=percent;
	}
	
	public String getId(){
		return id;
	}
	
	public int getNumVotes(){
		return numVotes;
	}
	
	public String getText(){
		return text;
	}
	public float getPercent(){
		return percent;
	}
	
	
	public void setId(String id){
		this.id=id;
	}
	
	public void setNumVotes(int votes){
		this.numVotes=votes;
	}
	
	public void setText(String text){
		this.text=text;
	}
	
	public void setPercent(float percent){
		this.percent=percent;
	}
}
