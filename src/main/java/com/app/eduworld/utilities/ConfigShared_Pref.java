/*
 * Holds four string key constants; they are non-final, so reassigning one changes that key for
 * every reader.
 */
package com.app.eduworld.utilities;

public class ConfigShared_Pref {

    public static String STRING_USER_CAME_SECOND_TIME = "user_came_second_time";
    public static String STRING_IS_DUMMY_DATA_INSERTED = "dummy_data_inserted";
    public static String STRING_DEVICE_TOKEN = "device_token";
    public static String STRING_IS_USER_LOGGED_IN = "user_logged_in";


}
