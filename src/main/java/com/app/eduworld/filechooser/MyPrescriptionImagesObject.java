/*
 * Carries one image's data and state as a Serializable bean with public fields. Each field is
 * paired with a get/set method that only stores or returns the value. Callers may use either the
 * fields or the accessors, since both touch the same storage, and no method checks or links any
 * values.
 */
package com.app.eduworld.filechooser;

import java.io.Serializable;

public class MyPrescriptionImagesObject implements Serializable{

    public int p_id=0;
    public int image_id=0;
    public int type_prescription_option=0;
    public String comment="";
    public int is_call=0;
    public int user_id=0;
    /**
     * Unlike the other String fields, image_url has no initializer, so it stays null until
     * setimage_url runs.
     */
    public String image_url;
    public boolean isSeleted=false;
    public boolean isUploadedToServer=false;
    public String type="";
    public String sdcardPath="";
    /**
     * The three source flags are independent booleans, and nothing here keeps them mutually
     * exclusive, so several can be true at once.
     */
    public boolean isCapturedFromCamera=false;
    public boolean isSelectedFromGallery=false;
    public boolean isSelectedFromExisting=false;
    public int viewTag=0;

    /**
     * Leaves every field at its declared default: ints at 0, booleans false, Strings empty and
     * image_url null.
     */
    public MyPrescriptionImagesObject(){

    }

    public void setp_id(int p_id){
        this.p_id=p_id;
    }

    public int getp_id(){
        return p_id;
    }

    public void setimage_id(int image_id){
        this.image_id=image_id;
    }

    public int getimage_id(){
        return image_id;
    }

    public void settype_prescription_option(int type_prescription_option){
        this.type_prescription_option=type_prescription_option;
    }

    public int gettype_prescription_option(){
        return type_prescription_option;
    }



    public void setcomment(String comment){
        this.comment=comment;
    }

    public String getcomment(){
        return comment;
    }

    public void setis_call(int is_call){
        this.is_call=is_call;
    }

    public int getis_call(){
        return is_call;
    }

    public void setuser_id(int user_id){
        this.user_id=user_id;
    }

    public int getuser_id(){
        return user_id;
    }




    public void setimage_url(String image_url){
        this.image_url=image_url;
    }

    public String getimage_url(){
        return image_url;
    }

    /**
     * The accessor names keep the field's spelling isSeleted, so a caller must use setisSeleted
     * and getisSeleted exactly.
     */
    public void setisSeleted(boolean isSeleted){
        this.isSeleted=isSeleted;
    }

    public boolean getisSeleted(){
        return isSeleted;
    }

    public void setisUploadedToServer(boolean isUploadedToServer){
        this.isUploadedToServer=isUploadedToServer;
    }

    public boolean getisUploadedToServer(){
        return isUploadedToServer;
    }

    public void settype(String type){
        this.type=type;
    }

    public String gettype(){
        return type;
    }

    public void setsdcardPath(String sdcardPath){
        this.sdcardPath=sdcardPath;
    }

    public String getsdcardPath(){
        return sdcardPath;
    }

    public void setisCapturedFromCamera(boolean isCapturedFromCamera){
        this.isCapturedFromCamera=isCapturedFromCamera;
    }

    public boolean getisCapturedFromCamera(){
        return isCapturedFromCamera;
    }

    public void setisSelectedFromGallery(boolean isSelectedFromGallery){
        this.isSelectedFromGallery=isSelectedFromGallery;
    }

    public boolean getisSelectedFromGallery(){
        return isSelectedFromGallery;
    }

    public void setisSelectedFromExisting(boolean isSelectedFromExisting){
        this.isSelectedFromExisting=isSelectedFromExisting;
    }

    public boolean getisSelectedFromExisting(){
        return isSelectedFromExisting;
    }

    /**
     * viewTag starts at 0, and the class puts no limits on the int that can be stored.
     */
    public void setviewTag(int viewTag){
        this.viewTag=viewTag;
    }

    public int getviewTag(){
        return viewTag;
    }
}
