package com.beltevik.signin.common.bean;

import java.io.Serializable;

/**
 * One entry offered when a sheet is created: whether it is on, and whether it is optional.
 */
public class CNSBean implements Serializable {

	private String name;
	private boolean status;
	private boolean optional;

	public CNSBean(String name, boolean status, boolean optional) {
		this.name = name;
		this.status = status;
		this.optional = optional;
	}

	public String getName() {
		return name;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public boolean isOptional() {
		return optional;
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}
}
