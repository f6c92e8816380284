/*
 * Holds one message's fields for MsgAdapter and MassageActivity, using plain getters and setters.
 */
package com.bririlix.tv;

public class MsgItem {
	private int id;
	private int mode;
	private String date;
    private String ver;
	private String title;
	private String text;
	private String link;
	private String image;
	private int notify;

	/**
	 * Arguments are matched by position, with version fourth between date and title. Swapping two
	 * String arguments still compiles, but the values end up in the wrong fields.
	 */
	public MsgItem(int id, int mode, String date, String version, String title, String text, String link, String image, int notify) {
		this.id = id;
		this.mode = mode;
		this.date = date;
		this.title = title;
		this.ver = version;
		this.text = text;
		this.link = link;
		this.image = image;
		this.notify = notify;
	}

	public int getMode() {
		return mode;
	}

	public int getID() {
		return id;
	}

	public String getDate() {
		return date;
	}

	public String getLink() {
		return link;
	}

	public String getVer() {
		return ver;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public void setID(int id) {
		this.id = id;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setNotify(int notify) {
		this.notify = notify;
	}

	public String getImage() {
		return image;
	}

	public int getNotify() {
		return notify;
	}

}
