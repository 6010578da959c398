/*
 * Holds one member's profile as carried in a ResultEntity: a numeric openId plus workplace,
 * address, email, level, number, phone, credit and card image as strings.
 */
package com.jalbebex.happyfamily.entity;

/**
 * 会员信息
 */
public class UserInfo {
	/**
	 * ResultEntity.getUid returns this value, so an unset openId reads as 0.
	 */
	private int openId;
	private String workPlace;
	private String address;
	private String email;
	private String level;
	private String no;
	private String tel;
	/**
	 * Credit is kept as text; parse it before any arithmetic.
	 */
	private String credit;
	private String cardImage;

	public int getOpenId() {
		return openId;
	}

	public void setOpenId(int openId) {
		this.openId = openId;
	}

	public String getWorkPlace() {
		return workPlace;
	}

	public void setWorkPlace(String workPlace) {
		this.workPlace = workPlace;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public String getCardImage() {
		return cardImage;
	}

	public void setCardImage(String cardImage) {
		this.cardImage = cardImage;
	}
}
