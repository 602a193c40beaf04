package com.beltevik.signin.common;

public class ResultCode {
	/**
	 * The result EditSISFBActivity gives when Save hands the edited field back.
	 */
	public static final int R_CODE_1 = 1;

}
