/*
 * Builds the full URL of each server endpoint by appending a fixed endpoint name to
 * Constant.HTTPHostPath, which is read once, when Constant loads. Each getter returns a new string
 * and keeps no state.
 */
package com.beltevik.signin.common;

public class ApiUtil {

	/**
	 * Every getter here puts the endpoint name straight after the host path with no separator. A
	 * host path ending in "/mobile/" gives "/mobile/login" here, but without its trailing slash
	 * the name would be glued onto the last path segment.
	 */
	public static String getLoginApi() {
		return Constant.HTTPHostPath+"login";
	}

	public static String getOrgkeyLoginApi() {
		return Constant.HTTPHostPath+"orgkeyLogin";
	}

	public static String getUserSheetApi() {
		return Constant.HTTPHostPath+"getUserSheet";
	}
	
	public static String getSheetByRowKeyApi() {
		return Constant.HTTPHostPath+"getSheetByRowKey";
	}

	public static String getSigninApi() {
		return Constant.HTTPHostPath+"signin";
	}
	public static String getOfflineSignin() {
		return Constant.HTTPHostPath+"offlineSignin";
	}

	public static String getExcelSigninApi() {
		return Constant.HTTPHostPath+"signinForExcelSheet";
	}

	public static String getExcelIdSigninApi() {
		return Constant.HTTPHostPath+"signinForIdExcelSheet";
	}
	
	public static String getSignoutApi() {
		return Constant.HTTPHostPath+"signout";
	}


	public static String getUploadImageApi() {
		return Constant.HTTPHostPath+"uploadImage";
	}

	public static String getForgotPassApi() {
		return Constant.HTTPHostPath+"forgotPass";
	}

	public static String getEditFormApi() {
		return Constant.HTTPHostPath+"editForm";
	}
	public static String getRegistUserApi() {
		return Constant.HTTPHostPath+"registUser";
	}
	
	public static String getUpdataUserApi() {
		return Constant.HTTPHostPath+"updataUser";
	}
	
	public static String getCreatSheetApi() {
		return Constant.HTTPHostPath+"creatSheet";
	}
	public static String getDelSheetApi() {
		return Constant.HTTPHostPath+"delSheet";
	}
	
	public static String getUserInfoApi() {
		return Constant.HTTPHostPath+"getUserInfo";
	}

	public static String getSelectFormApi() {
		return Constant.HTTPHostPath+"selectForm";
	}
	
}
