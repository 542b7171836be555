package com.app.eduworld.filechooser;

/**
 *
 * The selection mode.
 *
 */
public enum SelectionMode {
    /**
     * User can select a single item.
     */
    SINGLE_ITEM,

    /**
     * User can select multiple items.
     */
    MULTIPLE_ITEM
}
