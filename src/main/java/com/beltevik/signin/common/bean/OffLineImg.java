package com.beltevik.signin.common.bean;

/**
 * A picture taken offline: the field it belongs to, the saved file's name and, once uploaded, its
 * URL.
 */
public class OffLineImg {

	private String img_id;
	private String img_data;
	private String img_url;

	public String getImg_id() {
		return img_id;
	}

	public void setImg_id(String img_id) {
		this.img_id = img_id;
	}

	public String getImg_data() {
		return img_data;
	}

	public void setImg_data(String img_data) {
		this.img_data = img_data;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
}
