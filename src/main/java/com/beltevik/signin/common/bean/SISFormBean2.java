/*
 * A form field without the image, built either empty or by copying a SISFormBean. OffLineData
 * keeps its form list as this type. It does not implement Serializable.
 */
package com.beltevik.signin.common.bean;

import java.util.List;

public class SISFormBean2 {
    /**
     * Leaves every field null, including optional, which SISFormBean defaults to "false".
     */
    public SISFormBean2() {
    }
    /**
     * Copies each field of sisfb except the bitmap. Strings are immutable, but form_select_options
     * is the same list object, so changes to it are seen by both beans. A null sisfb throws
     * NullPointerException at the first getter call.
     */
    public SISFormBean2(SISFormBean sisfb){
        form_id=sisfb.getForm_id();
        form_type=sisfb.getForm_type();
        form_label=sisfb.getForm_label();
        form_input_placeholder=sisfb.getForm_input_placeholder();
        form_text_help=sisfb.getForm_text_help();
        form_value=sisfb.getForm_value();
        optional=sisfb.getOptional();
        form_select_options=sisfb.getForm_select_options();
    }

    private String form_id;
    private String form_type;
    private String form_label;
    private String form_input_placeholder;
    private String form_text_help;
    private String form_value;
    private String optional;
    private List<String> form_select_options;

    public String getForm_id() {
        return form_id;
    }

    public void setForm_id(String form_id) {
        this.form_id = form_id;
    }

    public String getForm_type() {
        return form_type;
    }

    public void setForm_type(String form_type) {
        this.form_type = form_type;
    }

    public String getForm_label() {
        return form_label;
    }

    public void setForm_label(String form_label) {
        this.form_label = form_label;
    }

    public String getForm_input_placeholder() {
        return form_input_placeholder;
    }

    public void setForm_input_placeholder(String form_input_placeholder) {
        this.form_input_placeholder = form_input_placeholder;
    }

    public String getForm_text_help() {
        return form_text_help;
    }

    public void setForm_text_help(String form_text_help) {
        this.form_text_help = form_text_help;
    }

    public String getForm_value() {
        return form_value;
    }

    public void setForm_value(String form_value) {
        this.form_value = form_value;
    }

    public List<String> getForm_select_options() {
        return form_select_options;
    }

    public void setForm_select_options(List<String> form_select_options) {
        this.form_select_options = form_select_options;
    }

    public String getOptional() {
        return optional;
    }

    public void setOptional(String optional) {
        this.optional = optional;
    }
}
