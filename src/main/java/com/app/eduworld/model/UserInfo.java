/*
 * Holds one user's profile as a Serializable bean. Its public fields each have a default and a
 * matching get/set pair that stores or returns the value unchanged. Every String starts empty and
 * every int at 0, so a new object yields no null until a setter is given one. Fields can be read
 * or written directly as well as through the accessors.
 */
package com.app.eduworld.model;

import java.io.Serializable;

public class UserInfo implements Serializable{

    /**
     * The id fields default to 0, so an object whose ids were never set cannot be told apart from
     * one given id 0.
     */
    public int user_id=0;
    public int batch_id=0;
    public String user_name="";
    public String email="";
    public String profile_image_url="";
    public String mobile_number="";
    public String address="";
    public int skill_id=0;
    public int sector_id=0;
    /**
     * is_verified is an int rather than a boolean, and the class accepts any value for it.
     */
    public int is_verified=0;

    public int getuser_id(){
        return user_id;
    }

    public void setuser_id(int user_id){
        this.user_id=user_id;
    }

    public int getbatch_id(){
        return batch_id;
    }

    public void setbatch_id(int batch_id){
        this.batch_id=batch_id;
    }

    public String getuser_name(){
        return user_name;
    }

    public void setuser_name(String user_name){
        this.user_name=user_name;
    }

    public String getemail(){
        return email;
    }

    public void setemail(String email){
        this.email=email;
    }

    public String getprofile_image_url(){
        return profile_image_url;
    }

    public void setprofile_image_url(String profile_image_url){
        this.profile_image_url=profile_image_url;
    }

    public String getmobile_number(){
        return mobile_number;
    }

    public void setmobile_number(String mobile_number){
        this.mobile_number=mobile_number;
    }

    public String getaddress(){
        return address;
    }

    public void setaddress(String address){
        this.address=address;
    }

    public int getskill_id(){
        return skill_id;
    }

    public void setskill_id(int skill_id){
        this.skill_id=skill_id;
    }

    public int getsector_id(){
        return sector_id;
    }

    public void setsector_id(int sector_id){
        this.sector_id=sector_id;
    }

    public int getis_verified(){
        return is_verified;
    }

    public void setis_verified(int is_verified){
        this.is_verified=is_verified;
    }
}
