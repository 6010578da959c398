/*
 * Holds an interface result: a boolean code, a message, a show flag and an optional UserInfo, from
 * which getUid reads the member id.
 */
package com.jalbebex.happyfamily.util;

import com.jalbebex.happyfamily.entity.UserInfo;

/**
 * 接口返回结果
 */
public class ResultEntity {
	private boolean code;
	private String msg;
	private boolean show;
	private UserInfo user;

	public boolean isCode() {
		return code;
	}

	public void setCode(boolean code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	// The registered member's id
	public int getUid() {
		// Requires a user to be set; with user null this throws NullPointerException.
		return user.getOpenId();
	}
}
