/*
 * Holds one consumption record as plain strings: shop code, shop name, shopping time and amount
 * spent, with no parsing or checking of any field.
 */
package com.jalbebex.happyfamily.entity;

/**
 * 消费记录实体
 */
public class ConsumeInfoEntity {
	private String shopCode;
	private String shopName;
	private String shoppingTime;
	/**
	 * The amount is kept as text, so any arithmetic must parse it first.
	 */
	private String consumeMoney;

	public String getShopCode() {
		return shopCode;
	}

	public void setShopCode(String shopCode) {
		this.shopCode = shopCode;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShoppingTime() {
		return shoppingTime;
	}

	public void setShoppingTime(String shoppingTime) {
		this.shoppingTime = shoppingTime;
	}

	public String getConsumeMoney() {
		return consumeMoney;
	}

	public void setConsumeMoney(String consumeMoney) {
		this.consumeMoney = consumeMoney;
	}
}
