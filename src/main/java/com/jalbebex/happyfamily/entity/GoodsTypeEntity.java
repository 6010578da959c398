/*
 * Carries one category, activity or gift item as a plain data holder: id, name, several image
 * addresses, content and introduction text, start and end times, and a score. Getters and setters
 * only store and return values; every string field starts as null and the id starts at 0.
 */
package com.jalbebex.happyfamily.entity;

/**
 * 分类/活动/礼品实体
 */
public class GoodsTypeEntity {
	/**
	 * A primitive int, so an unset id reads as 0 rather than null.
	 */
	private int goodsId;
	private String goodsName;
	private String goodsImageUrl;
	private String rightImage;
	private String content;
	private String goodsIntroduce;
	private String beginTime;
	private String endTime;
	private String bigImage;
	/**
	 * The score is kept as text, so parse it before comparing or adding.
	 */
	private String score;
	private String picTwo;
	private String picThree;

	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsImageUrl() {
		return goodsImageUrl;
	}

	public void setGoodsImageUrl(String goodsImageUrl) {
		this.goodsImageUrl = goodsImageUrl;
	}

	public String getRightImage() {
		return rightImage;
	}

	public void setRightImage(String rightImage) {
		this.rightImage = rightImage;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getGoodsIntroduce() {
		return goodsIntroduce;
	}

	public void setGoodsIntroduce(String goodsIntroduce) {
		this.goodsIntroduce = goodsIntroduce;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getBigImage() {
		return bigImage;
	}

	public void setBigImage(String bigImage) {
		this.bigImage = bigImage;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getPicTwo() {
		return picTwo;
	}

	public void setPicTwo(String picTwo) {
		this.picTwo = picTwo;
	}

	public String getPicThree() {
		return picThree;
	}

	public void setPicThree(String picThree) {
		this.picThree = picThree;
	}
}
