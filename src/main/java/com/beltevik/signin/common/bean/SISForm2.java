package com.beltevik.signin.common.bean;

import java.util.List;

/**
 * The bitmap-free form that is sent to the server as sheet_data.
 */
public class SISForm2 {

	private String form_name;
	private List<SISFormBean2> form_bean;

	public String getForm_name() {
		return form_name;
	}

	public void setForm_name(String form_name) {
		this.form_name = form_name;
	}

	public List<SISFormBean2> getForm_bean() {
		return form_bean;
	}

	public void setForm_bean(List<SISFormBean2> form_bean) {
		this.form_bean = form_bean;
	}
}
