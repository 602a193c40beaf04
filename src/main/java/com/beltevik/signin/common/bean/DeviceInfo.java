/*
 * Holds seven device properties as strings. Each is read and written only through its own getter
 * and setter, which do no checks or conversion.
 */
package com.beltevik.signin.common.bean;

public class DeviceInfo {

    /**
     * None of these fields has an initializer, so every getter returns null until its setter runs.
     * OffLineData differs here: its string fields start as "".
     */
    private String device_model;
    private String device_version;
    private String device_system;
    private String device_name;
    private String device_current_app_version;
    private String device_locale;
    /**
     * device_identifier is the one field that OffLineData also carries under the same name.
     */
    private String device_identifier;

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public String getDevice_version() {
        return device_version;
    }

    public void setDevice_version(String device_version) {
        this.device_version = device_version;
    }

    public String getDevice_system() {
        return device_system;
    }

    public void setDevice_system(String device_system) {
        this.device_system = device_system;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDevice_current_app_version() {
        return device_current_app_version;
    }

    public void setDevice_current_app_version(String device_current_app_version) {
        this.device_current_app_version = device_current_app_version;
    }

    public String getDevice_locale() {
        return device_locale;
    }

    public void setDevice_locale(String device_locale) {
        this.device_locale = device_locale;
    }

    public String getDevice_identifier() {
        return device_identifier;
    }

    public void setDevice_identifier(String device_identifier) {
        this.device_identifier = device_identifier;
    }
}
