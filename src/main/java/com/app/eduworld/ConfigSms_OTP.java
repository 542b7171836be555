/*
 * Holds two public string constants: a colon delimiter and an origin value.
 */
package com.app.eduworld;

public class ConfigSms_OTP {

    public static final String OTP_DELIMITER = ":";
    public static final String SMS_ORIGIN = "ANHIVE";
}
