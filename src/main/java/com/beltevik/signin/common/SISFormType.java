/*
 * String keys naming the kinds of field a sign-in form can hold, from text input and email to
 * selects, radios, date, time, signature, phone, image and ID. The values mostly end in "_type",
 * except multiple_select, single_select and single_radios.
 */
package com.beltevik.signin.common;

public class SISFormType {

	public final static String INPUT_TYPE = "input_type";
	public final static String INFO = "info_type";
	public final static String EMAIL_TYPE = "email_type";
	public final static String MULTIPLE_SELECT = "multiple_select";
	public final static String DATE_TYPE = "date_type";
	public final static String SINGLE_SELECT = "single_select";
	public final static String SINGLE_RADIOS = "single_radios";
	public final static String SIGNATURE = "signature_type";
	public final static String TIME_TYPE = "time_type";
	public final static String PHONE_TYPE = "phone_type";
	public final static String IMAGE_TYPE = "image_type";
	public final static String ID_TYPE = "id_type";
}
