/*
 * Holds the file, user and batch ids of one uploaded form as public int fields, each 0 until set,
 * with plain getters and setters; the history adapter displays batch_id.
 */
package com.app.eduworld;

public class UploadedFormObject {

    public int file_id = 0;
    public int user_id = 0;
    public int batch_id = 0;

    public UploadedFormObject() {
    }

    public int getfile_id() {
        return file_id;
    }

    public void setfile_id(int file_id) {
        this.file_id = file_id;
    }

    public int getuser_id() {
        return user_id;
    }

    public void setuser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getbatch_id() {
        return batch_id;
    }

    public void setbatch_id(int batch_id) {
        this.batch_id = batch_id;
    }
}
