/*
 * Serializable so a sheet's form can travel as an intent extra. It holds the form's name and its
 * ordered list of fields, which screens read and change through getForm_bean.
 */
package com.beltevik.signin.common.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A sheet's form, as held in JSON in Sheet.mobile.
 */
public class SISForm implements Serializable {

	private String form_name;
	private List<SISFormBean> form_bean;

	public String getForm_name() {
		return form_name;
	}

	public void setForm_name(String form_name) {
		this.form_name = form_name;
	}

	public List<SISFormBean> getForm_bean() {
		return form_bean;
	}

	public void setForm_bean(List<SISFormBean> form_bean) {
		this.form_bean = form_bean;
	}
}
