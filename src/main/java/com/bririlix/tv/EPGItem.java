package com.bririlix.tv;

/**
 * Holds one schedule row. EPGFetcher always sets id to "1" and puts the displayed columns in tv1
 * to tv3.
 */
public class EPGItem {
	
	 private String id;
	 private String tv1;
	 private String tv2;
	 private String tv3;
	 
	public EPGItem(String id, String tv1, String tv2, String tv3) {
		this.id = id;
		this.tv1 = tv1;
		this.tv2 = tv2;
		this.tv3 = tv3;
	}
	
	public String getTv1() {
		return this.tv1;
	}
	
	public String getID() {
		return this.id;
	}
	 
	public String getTv2() {
		return this.tv2;
	}
	
	public String getTv3() {
		return this.tv3;
	}
	
	public void setID(String id) {
		this.id = id;
	}
	
	public void setTv1(String tv1) {
		this.tv1 = tv1;
	}
	
	public void setTv2(String tv2) {
		this.tv2 = tv2;
	}
	
	public void setTv3(String tv3) {
		this.tv3 = tv3;
	}
	

	public String getDuration() { return getTv1(); }

	public String getStart() { return getTv2(); }

	public String getTitle() { return getTv3(); }

}
