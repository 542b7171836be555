/*
 * Holds one job role entry: an id, a skill id, the role name and a status string. It is
 * Serializable, so it can be passed inside an Intent or Bundle.
 */
package com.app.eduworld;

import java.io.Serializable;

public class SectorObject implements Serializable {
    /**
     * Defaults of zero and empty strings mean a new object never returns null until a setter
     * stores one.
     */
    public int id = 0;
    public int skill_id = 0;
    public String jobrole = "";
    public String status = "";

    public int getid() {
        return id;
    }

    public void setid(int id) {
        this.id = id;
    }

    public int getskill_id() {
        return skill_id;
    }

    public void setskill_id(int skill_id) {
        this.skill_id = skill_id;
    }

    public String getjobrole() {
        return jobrole;
    }

    public void setjobrole(String jobrole) {
        this.jobrole = jobrole;
    }

    public String getstatus() {
        return status;
    }

    public void setstatus(String status) {
        this.status = status;
    }
}
