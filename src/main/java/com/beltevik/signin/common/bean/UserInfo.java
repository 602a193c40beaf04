/*
 * Holds a user-related record as strings: email, password, company, slogan, logo, org key, login
 * and registration dates, an enable flag, a send_email value, three ad fields with ad*_sys
 * companions, five counts, user type, a paid flag, nickname, country and other_reason. Every field
 * has a plain getter and setter with no checks. toString builds a text form of part of the record.
 * Unlike Sheet, this class does not implement Serializable.
 */
package com.beltevik.signin.common.bean;

public class UserInfo {

    /**
     * Every string field except userType starts as "" or "0", so getters return non-null text
     * unless a setter was passed null.
     */
    private String logo = "";
    private String password = "";
    private String org_key = "";
    private String last_login_date = "";
    private String regist_date = "";
    private String enable = "";
    private String send_email = "";
    private String ad1 = "";
    private String ad2 = "";
    private String ad3 = "";
    /**
     * The five counts are strings defaulting to "0". Callers that need numbers must parse them:
     * "0" parses cleanly, whereas "" would make Integer.parseInt throw NumberFormatException.
     */
    private String user_num = "0";
    private String sheets_num = "0";
    private String devices_num = "0";
    private String signins_num = "0";
    private String group_num = "0";
    private String ad1_sys = "";
    private String ad2_sys = "";
    private String ad3_sys = "";
    private String email = "";
    private String company = "";
    private String slogan = "";
    /**
     * userType alone has no initializer, so getUserType returns null on a fresh instance.
     */
    private String userType;
    /**
     * The paid flag uses the same text convention as Sheet's is_excel and has_id, defaulting to
     * "0" rather than a boolean false.
     */
    private String is_paid   = "0";
    private String nickName = "";
    private String country = "";
    private String other_reason = "";

    /**
     * Covers only the eleven fields named in the string below. password, send_email, the counts,
     * the ad*_sys fields, userType, is_paid, nickName, country and other_reason are left out.
     */
    @Override
    public String toString() {
        // String concatenation turns a null field into the text "null". Here that can only happen
        // if a setter was given null, since each of these eleven fields starts as "". With
        // defaults only, the result reads "UserInfo [email=, company=, ...]".
        return "UserInfo [email=" + email + ", company=" + company
                + ", slogan=" + slogan + ", logo=" + logo
                + ", org_key=" + org_key + ", last_login_date="
                + last_login_date + ", regist_date=" + regist_date
                + ", enable=" + enable + ", ad1=" + ad1 + ", ad2=" + ad2
                + ", ad3=" + ad3 + "]";
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }


    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }


    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Stores the value exactly as passed, with no trimming or checks.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getOrg_key() {
        return org_key;
    }

    public void setOrg_key(String org_key) {
        this.org_key = org_key;
    }

    public String getLast_login_date() {
        return last_login_date;
    }

    public void setLast_login_date(String last_login_date) {
        this.last_login_date = last_login_date;
    }

    public String getRegist_date() {
        return regist_date;
    }

    public void setRegist_date(String regist_date) {
        this.regist_date = regist_date;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getAd1() {
        return ad1;
    }

    public void setAd1(String ad1) {
        this.ad1 = ad1;
    }

    public String getAd2() {
        return ad2;
    }

    public void setAd2(String ad2) {
        this.ad2 = ad2;
    }

    public String getAd3() {
        return ad3;
    }

    public void setAd3(String ad3) {
        this.ad3 = ad3;
    }


    public String getSend_email() {
        return send_email;
    }

    public void setSend_email(String send_email) {
        this.send_email = send_email;
    }

    public String getUser_num() {
        return user_num;
    }

    /**
     * Stored as text; nothing here checks that the value is numeric.
     */
    public void setUser_num(String user_num) {
        this.user_num = user_num;
    }

    public String getSheets_num() {
        return sheets_num;
    }

    public void setSheets_num(String sheets_num) {
        this.sheets_num = sheets_num;
    }

    public String getDevices_num() {
        return devices_num;
    }

    public void setDevices_num(String devices_num) {
        this.devices_num = devices_num;
    }

    public String getSignins_num() {
        return signins_num;
    }

    public void setSignins_num(String signins_num) {
        this.signins_num = signins_num;
    }

    public String getGroup_num() {
        return group_num;
    }

    public void setGroup_num(String group_num) {
        this.group_num = group_num;
    }

    public String getAd1_sys() {
        return ad1_sys;
    }

    public void setAd1_sys(String ad1_sys) {
        this.ad1_sys = ad1_sys;
    }

    public String getAd2_sys() {
        return ad2_sys;
    }

    public void setAd2_sys(String ad2_sys) {
        this.ad2_sys = ad2_sys;
    }

    public String getAd3_sys() {
        return ad3_sys;
    }

    public void setAd3_sys(String ad3_sys) {
        this.ad3_sys = ad3_sys;
    }

    public String getUserType() {
        return userType;
    }

    /**
     * The only setter whose field has no prior default, so calling it with null puts the field
     * back to its initial state.
     */
    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getIs_paid() {
        return is_paid;
    }

    public void setIs_paid(String is_paid) {
        this.is_paid = is_paid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getOther_reason() {
        return other_reason;
    }

    public void setOther_reason(String other_reason) {
        this.other_reason = other_reason;
    }



}
