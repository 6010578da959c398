/*
 * Builds every server address from one host. API actions are appended to BASEURL as "&a=...",
 * images sit under IMAGEBASEURL, and pages share the PAGE prefix. The detail pages end in "id=" or
 * "pagId=" for the caller to append.
 */
package com.jalbebex.happyfamily.util;

/**
 * 服务器地址
 */
public class UrlManager {
	private static final String HOST = "http://127.0.0.1:18080/";
	private static final String PAGE = HOST + "index.php?c=page&a=";

	// 接口地址, 后面接 "&a=..."
	public static String BASEURL = HOST + "index.php?c=api";
	// 图片地址
	public static String IMAGEBASEURL = HOST + "upload/";
	// 联系我们
	public static String CONTACTOUR = PAGE + "contact";
	// 关于我们
	public static String ABOUTUS = PAGE + "about";
	// 意见反馈
	public static String ADVICES = PAGE + "advices";
	// 活动详情
	public static String ACTIVITY = PAGE + "activity&id=";
	// 沙龙详情
	public static String MAGAZINE = PAGE + "magazine&id=";
	// 促销详情
	public static String NOACTIVITY = PAGE + "noactivity&id=";
	// 商品详情
	public static String GOODSDETILDURL = PAGE + "goods&id=";
	// 商联优惠
	public static String SLPAGE = PAGE + "sl&pagId=";
}
