/*
 * Two global integer settings, both non-final, so any code can reassign them.
 */
package com.app.eduworld.model;

public class AppConstants {

    public static int INTEGER_FOR_RESEND_OTP_TIME_COUNTER=15000;
    public static int INTEGER_FOR_SPLASH_TIMEOUT_COUNTER=3000;


}
