/*
 * Holds one sheet's settings as strings: rowkey, name, registration date, group, enable flag,
 * html, mobile, and the check-out, waiting, excel and id flags. It implements Serializable, so
 * instances can be written out whole. No serialVersionUID is declared, so changing the fields
 * changes the computed one.
 */
package com.beltevik.signin.common.bean;

import java.io.Serializable;

public class Sheet implements Serializable {

    /**
     * Every field starts as non-null text, so getters never return null unless a setter was given
     * null.
     */
    private String rowkey = "";
    private String sheet_name = "";
    private String regist_date = "";
    private String group = "";
    private String enable = "";
    private String html = "";
    private String mobile = "";
    /**
     * Flags are kept as strings, so callers compare text rather than booleans. OffLineData has a
     * field with the same name.
     */
    private String is_check_out = "";
    private String is_waiting   = "";
    /**
     * Unlike the other flags, which start as "", is_excel and has_id default to "0".
     */
    private String is_excel    = "0";
    private String has_id    = "0";

    public String getRowkey() {
        return rowkey;
    }

    public void setRowkey(String rowkey) {
        this.rowkey = rowkey;
    }

    public String getSheet_name() {
        return sheet_name;
    }

    public void setSheet_name(String sheet_name) {
        this.sheet_name = sheet_name;
    }

    public String getRegist_date() {
        return regist_date;
    }

    public void setRegist_date(String regist_date) {
        this.regist_date = regist_date;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIs_check_out() {
        return is_check_out;
    }

    public void setIs_check_out(String is_check_out) {
        this.is_check_out = is_check_out;
    }

    public String getIs_waiting() {
        return is_waiting;
    }

    public void setIs_waiting(String is_waiting) {
        this.is_waiting = is_waiting;
    }

    public String getIs_excel() {
        return is_excel;
    }

    public void setIs_excel(String is_excel) {
        this.is_excel = is_excel;
    }

    public String getHas_id() {
        return has_id;
    }

    public void setHas_id(String has_id) {
        this.has_id = has_id;
    }
}
