package com.beltevik.signin.common;

public class ResultCode {
	/**
	 * The only code defined here, with value 1.
	 */
	public static final int R_CODE_1 = 1;

}
