/*
 * Builds a fixed list of twelve SISFormBean samples, one for each index from 0 to 11, each with
 * its own label and form type.
 */
package com.beltevik.signin.sheet;

import com.beltevik.signin.common.SISFormType;
import com.beltevik.signin.common.bean.SISFormBean;

import java.util.ArrayList;
import java.util.List;

public class TestData {
	/**
	 * Returns a new list on each call. Ids run from "0" to "11"; index 3 adds a placeholder, 8 and
	 * 9 share the same four options as single and multiple choice, 10 is a signature field and 11
	 * an info field whose label is a long text.
	 */
	public static List<SISFormBean> getTestFormData() {
		List<SISFormBean> list = new ArrayList<SISFormBean>();

		for (int i = 0; i < 12; i++) {
			SISFormBean sb = new SISFormBean();
			sb.setForm_id(String.valueOf(i));
			if (i == 0) {
				sb.setForm_label("first Name");
				sb.setForm_type(SISFormType.INPUT_TYPE);
			}
			if (i == 1) {
				sb.setForm_label("Last Name");
				sb.setForm_type(SISFormType.INPUT_TYPE);
			}
			if (i == 2) {
				sb.setForm_label("Address Name");
				sb.setForm_type(SISFormType.INPUT_TYPE);
			}
			if (i == 3) {
				sb.setForm_label("email");
				sb.setForm_type(SISFormType.EMAIL_TYPE);
				sb.setForm_input_placeholder("Please input your email");
			}
			if (i == 4) {
				sb.setForm_label("date");
				sb.setForm_type(SISFormType.DATE_TYPE);
			}
			if (i == 5) {
				sb.setForm_label("time");
				sb.setForm_type(SISFormType.TIME_TYPE);
			}
			if (i == 6) {
				sb.setForm_label("phone");
				sb.setForm_type(SISFormType.PHONE_TYPE);
			}
			if (i == 7) {
				sb.setForm_label("image");
				sb.setForm_type(SISFormType.IMAGE_TYPE);
			}
			if (i == 8) {
				sb.setForm_label("single radios");
				sb.setForm_type(SISFormType.SINGLE_RADIOS);
				List<String> list11 = new ArrayList<String>();
				list11.add("Alex");
				list11.add("Jordan");
				list11.add("Robin");
				list11.add("Test");
				sb.setForm_select_options(list11);
			}
			if (i == 9) {
				sb.setForm_label("multiple select");
				sb.setForm_type(SISFormType.MULTIPLE_SELECT);
				List<String> list11 = new ArrayList<String>();
				list11.add("Alex");
				list11.add("Jordan");
				list11.add("Robin");
				list11.add("Test");
				sb.setForm_select_options(list11);
			}
			if (i == 10) {
				sb.setForm_label("signature");
				sb.setForm_type(SISFormType.SIGNATURE);
			}
			if (i == 11) {
				sb.setForm_label("Today I am  very happy to stand here, telling you a story:A Monkey and a tiger .Every one thinks the monkey is very small, but the tiger is  strong.In this story Little Monkey uses his wisdow to bit the tiger. just remenber those who are weak can beat those who are strong. let's share the story.");
				sb.setForm_type(SISFormType.INFO);
			}
			// Each bean is added whatever its index, so the list always holds 12 entries.
			list.add(sb);
		}

		return list;

	}
}
