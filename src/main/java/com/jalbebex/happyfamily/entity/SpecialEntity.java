/*
 * Holds one special topic, promotion or magazine entry: id, main and sub titles, tags, cover path,
 * several time strings, a type string and a click count. Values are stored and returned exactly as
 * set, with no parsing of the time strings.
 */
package com.jalbebex.happyfamily.entity;

/**
 * 专题/促销/杂志实体
 */
public class SpecialEntity {
	private int id;
	private String mainTitle;
	private String viceTitle;
	private String beginTime;
	private String tags;
	private String coverPath;
	private String endTime;
	private String ctime;
	private String agoTime;
	private String type;
	/**
	 * An int counter, so it reads 0 until set, while the times and type stay as raw strings.
	 */
	private int clickCount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMainTitle() {
		return mainTitle;
	}

	public void setMainTitle(String mainTitle) {
		this.mainTitle = mainTitle;
	}

	public String getViceTitle() {
		return viceTitle;
	}

	public void setViceTitle(String viceTitle) {
		this.viceTitle = viceTitle;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getCoverPath() {
		return coverPath;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getAgoTime() {
		return agoTime;
	}

	public void setAgoTime(String agoTime) {
		this.agoTime = agoTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getClickCount() {
		return clickCount;
	}

	public void setClickCount(int clickCount) {
		this.clickCount = clickCount;
	}
}
