package com.app.eduworld.filechooser;

/**
 * Which entries the chooser may list: files, directories or both.
 */
public enum ItemType {

    /**
     * Files only.
     */
    FILE,

    /**
     * Directories only.
     */
    DIRECTORY,

    /**
     * Files and directories.
     */
    ALL
}
