/*
 * Carries one goods or brand item as a plain data holder: names, image addresses, start and end
 * times, original and current prices, a type code, browse and follow values, a brand logo, an
 * image list, an attention flag and a phone number. Each getter and setter only returns or stores
 * the value as given, with no checks or copying.
 */
package com.jalbebex.happyfamily.entity;

import java.util.ArrayList;

/**
 * 商品/品牌实体
 */
public class GoodsEntity {
	/**
	 * A primitive int, so an unset id reads as 0 rather than null.
	 */
	private int goodsId;
	private String goodsName;
	private String goodsImageUrl;
	private String goodsIntroduce;
	private String beginTime;
	private String endTime;
	private String photo;
	/**
	 * Both prices are kept as strings, so any comparison or sum must parse them first.
	 */
	private String originalPrice;
	private String nowPrice;
	private int type;
	private String brandName;
	private String title;
	private String browse;
	private String follow;
	private String brandLogo;
	/**
	 * Null until setImageList is called; after that the getter returns the same list object, so
	 * changes made through it show in this entity.
	 */
	private ArrayList<String> imageList;
	/**
	 * isAttention and tel start as empty strings, unlike the other string fields, so they can be
	 * read without a null check before being set.
	 */
	private String isAttention = "";
	private String tel = "";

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

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getNowPrice() {
		return nowPrice;
	}

	public void setNowPrice(String nowPrice) {
		this.nowPrice = nowPrice;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBrowse() {
		return browse;
	}

	public void setBrowse(String browse) {
		this.browse = browse;
	}

	public String getFollow() {
		return follow;
	}

	public void setFollow(String follow) {
		this.follow = follow;
	}

	public String getBrandLogo() {
		return brandLogo;
	}

	public void setBrandLogo(String brandLogo) {
		this.brandLogo = brandLogo;
	}

	public ArrayList<String> getImageList() {
		return imageList;
	}

	public void setImageList(ArrayList<String> imageList) {
		this.imageList = imageList;
	}

	public String getIsAttention() {
		return isAttention;
	}

	public void setIsAttention(String isAttention) {
		this.isAttention = isAttention;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
