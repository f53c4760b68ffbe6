/*
 * Plain holder for one video entry: an integer id, a title, a saved path and an integer named
 * sets, each reached through a getter and setter.
 */
package com.hk1949.jkhypat.bean;

public class VedioBean {
	
	public int getVedioIdNo() {
		return vedioIdNo;
	}
	public void setVedioIdNo(int vedioIdNo) {
		this.vedioIdNo = vedioIdNo;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getVideoSavePath() {
		return videoSavePath;
	}
	public void setVideoSavePath(String videoSavePath) {
		this.videoSavePath = videoSavePath;
	}
	public int getSets() {
		return sets;
	}
	public void setSets(int sets) {
		this.sets = sets;
	}
	/**
	 * The fields are package-private; the ints start at 0 and the strings at null until set.
	 */
	int vedioIdNo;
	String title;
	String videoSavePath;
	int sets;
}
