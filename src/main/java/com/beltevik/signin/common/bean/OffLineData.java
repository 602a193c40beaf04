/*
 * Groups the data for one sign-in record: a request URL, device and user identifiers, a sheet
 * rowkey, the signer's email and names, a check-out flag, sheet data, a sign time, a list of form
 * fields and a list of images. The ten strings start as "" and the two lists start as null.
 * Accessors store and return values exactly as given, with no validation.
 */
package com.beltevik.signin.common.bean;

import java.util.List;

public class OffLineData {

    /**
     * request_url :
     * device_identifier :
     * user_email :
     * sheet_rowkey :
     * sign_email :
     * sign_first_name :
     * sign_last_name :
     * is_check_out :
     * sheet_data :
     * formList :
     * imgList :
     * sign_time :
     */

    private String request_url = "";
    /**
     * Because each string field starts as "", a getter on a fresh instance returns empty text, not
     * null. It can only return null if a setter was passed null.
     */
    private String device_identifier = "";
    private String user_email = "";
    private String sheet_rowkey = "";
    private String sign_email = "";
    private String sign_first_name = "";
    private String sign_last_name = "";
    /**
     * The check-out flag is kept as text, like Sheet's field of the same name, so callers compare
     * strings rather than test a boolean.
     */
    private String is_check_out = "";
    private String sheet_data = "";
    /**
     * sign_time is free text; no format is enforced here.
     */
    private String sign_time = "";

    /**
     * The form fields use SISFormBean2, the variant without a Bitmap, which SISFormBean2's copy
     * constructor builds from a SISFormBean. Unlike the strings, this list has no initializer and
     * is null until set.
     */
    private List<SISFormBean2> formList;

    /**
     * Also null until setImgList is called.
     */
    private List<OffLineImg> imgList;

    public String getRequest_url() {
        return request_url;
    }

    public void setRequest_url(String request_url) {
        this.request_url = request_url;
    }

    public String getDevice_identifier() {
        return device_identifier;
    }

    public void setDevice_identifier(String device_identifier) {
        this.device_identifier = device_identifier;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getSheet_rowkey() {
        return sheet_rowkey;
    }

    public void setSheet_rowkey(String sheet_rowkey) {
        this.sheet_rowkey = sheet_rowkey;
    }

    public String getSign_email() {
        return sign_email;
    }

    public void setSign_email(String sign_email) {
        this.sign_email = sign_email;
    }

    public String getSign_first_name() {
        return sign_first_name;
    }

    public void setSign_first_name(String sign_first_name) {
        this.sign_first_name = sign_first_name;
    }

    public String getSign_last_name() {
        return sign_last_name;
    }

    public void setSign_last_name(String sign_last_name) {
        this.sign_last_name = sign_last_name;
    }

    public String getIs_check_out() {
        return is_check_out;
    }

    public void setIs_check_out(String is_check_out) {
        this.is_check_out = is_check_out;
    }

    public String getSheet_data() {
        return sheet_data;
    }

    public void setSheet_data(String sheet_data) {
        this.sheet_data = sheet_data;
    }

    public List<SISFormBean2> getFormList() {
        return formList;
    }

    /**
     * The list reference is stored as given, so later changes to the caller's list show up through
     * getFormList.
     */
    public void setFormList(List<SISFormBean2> formList) {
        this.formList = formList;
    }

    public List<OffLineImg> getImgList() {
        return imgList;
    }

    public void setImgList(List<OffLineImg> imgList) {
        this.imgList = imgList;
    }

    public String getSign_time() {
        return sign_time;
    }

    public void setSign_time(String sign_time) {
        this.sign_time = sign_time;
    }

}
