package com.app.eduworld.model;

/**
 * Actions that can be used with Multi Image Picker
 */
public class ActionForMultiImagePicker {

    /**
     * Single image pick action.
     */
    public static final String ACTION_PICK =
            "com.app.eduworld.ACTION_PICK";


}
