/*
 * Groups the two home page lists, topics and promotions, both as SpecialEntity lists; each stays
 * null until its setter is called and is returned by reference.
 */
package com.jalbebex.happyfamily.entity;

import java.util.ArrayList;

/**
 * 首页数据: 专题列表和促销列表
 */
public class UnionEntity {
	private ArrayList<SpecialEntity> specialList;
	private ArrayList<SpecialEntity> saleList;

	public ArrayList<SpecialEntity> getSpecialList() {
		return specialList;
	}

	public void setSpecialList(ArrayList<SpecialEntity> specialList) {
		this.specialList = specialList;
	}

	public ArrayList<SpecialEntity> getSaleList() {
		return saleList;
	}

	public void setSaleList(ArrayList<SpecialEntity> saleList) {
		this.saleList = saleList;
	}
}
