/*
 * Holds one form field: id, type, label, placeholder, help text, value, an optional flag, select
 * options and an image. SISFormBean2's copy constructor copies every field except the image.
 */
package com.beltevik.signin.common.bean;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.List;

/**
 * One form field as shown on screen. Unlike SISFormBean2, it also carries a Bitmap, and it is the
 * only one of the two that implements Serializable; the Bitmap is left out of its serialized form.
 */
public class SISFormBean implements Serializable {

    /**
     * No serialVersionUID is declared, so the JVM computes one from the class shape. Adding or
     * removing fields can then make older serialized instances unreadable.
     */
    private String form_id;
    private String form_type;
    private String form_label;
    private String form_input_placeholder;
    private String form_text_help;
    private String form_value;
    /**
     * This flag is the string "false" by default, not a boolean, so callers compare text. A bean
     * built with the no-arg constructor of SISFormBean2 gets null here instead.
     */
    private String optional = "false";
    /**
     * The declared type List is not itself Serializable. Serializing this bean only succeeds if
     * the list actually stored is serializable, for example an ArrayList; otherwise
     * NotSerializableException is thrown.
     */
    private List<String> form_select_options;
    /**
     * After deserialization this field comes back null and must be set again.
     */
    private transient Bitmap bitmap;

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

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getOptional() {
        return optional;
    }

    public void setOptional(String optional) {
        this.optional = optional;
    }
}
