package com.beltevik.signin.common;

public class Constant {
	public final static String PREFS_NAME="SISPrefsFile";
	public final static String PREFS_USERINFO = "userinfo";
	public final static String PREFS_SHEET_ID = "sheetid";
	public final static String PREFS_IMAGE_INDEX = "imageindex";
	public final static String PREFS_OFF_LINE_DATA = "off_line_data";
	public final static String PREFS_SELECTED_DATA = "selected_data";
	public final static String PREFS_IS_CHECK_OUT = "ischeckout";

	/**
	 * HttpUtil sends these as Handler message ids instead of the caller's msgId, so caller ids
	 * must not reuse 440 or 441.
	 */
	public static final int HTTPCODE_NETWORK_ERROR = 440;
	public static final int HTTPCODE_NETWORK_NO_ROUTE = 441;
	/**
	 * HttpUtil matches these as substrings of the exception message text.
	 */
	public static final String NETWORK_ERROR = "Network is unreachable";
	public static final String NETWORK_NO_ROUTE = "No route to host";
	/**
	 * Must end with "/" because ApiUtil appends endpoint names directly. The system property
	 * "signin.host" points it at another server, such as the replacement in stubs/.
	 */
	public static final String HTTPHostPath = System.getProperty("signin.host", "https://portal.example/Signin/mobile/");

	public static final String CHECK_OUT_FIRST_NAME="1";
	public static final String CHECK_OUT_NUMBER="2";
	public static final String CHECK_OUT_ID_NUMBER="3";
}
