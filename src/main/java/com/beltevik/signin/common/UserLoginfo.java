/*
 * Keeps the current UserInfo in one lazily created static instance. currentUser makes it on first
 * call, and clearLoginInfo discards it so the next call starts over with a null user. isVerify
 * checks for user type "1" and isLogin for a non-empty email, and both return false when no
 * instance exists.
 */
package com.beltevik.signin.common;

import com.beltevik.signin.common.bean.UserInfo;

public class UserLoginfo {
	private static UserLoginfo loginfo = null;
	UserInfo user = null;

	private UserLoginfo() {
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public static UserLoginfo currentUser() {

		if (loginfo == null) {
			loginfo = new UserLoginfo();
		}

		return loginfo;
	}

	public static void clearLoginInfo() {
		loginfo = null;
	}

	/**
	 * 判断是否已验证
	 */
	public static boolean isVerify() {
		// Both static checks read loginfo.user directly, so a user must have been set on an
		// existing instance before they are called.
		if (loginfo != null&&loginfo.user.getUserType().equals("1")) {
			return true;
		}
		return false;
	}
	/**
	 * 判断是否登录
	 */
	public static boolean isLogin() {
		if (loginfo != null&&loginfo.user.getEmail().length()>0) {
			return true;
		}
		return false;
	}

	public void printInfo() {
		System.out.println("email ==" + user.getEmail());
	}

}
