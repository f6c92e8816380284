package com.bririlix.tv;

/**
 * Holds one schedule row. EpgFetcher always sets id to "1"; duration holds an end time on the
 * guides that give one.
 */
public class EPGItem {
	
	 private String id;
	 private String duration;
	 private String start;
	 private String title;
	 
	public EPGItem(String id, String duration, String start, String title) {
		this.id = id;
		this.duration = duration;
		this.start = start;
		this.title = title;
	}
	
	public String getDuration() {
		return this.duration;
	}
	
	public String getID() {
		return this.id;
	}
	 
	public String getStart() {
		return this.start;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public void setID(String id) {
		this.id = id;
	}
	
	public void setDuration(String duration) {
		this.duration = duration;
	}
	
	public void setStart(String start) {
		this.start = start;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	

}
