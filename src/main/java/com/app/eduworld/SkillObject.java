package com.app.eduworld;

import java.io.Serializable;

/**
 * One row of the skill table: the sector list of the register and profile screens.
 */
public class SkillObject implements Serializable {
    public int id = 0;
    public String skill = "";
    public String status = "";

    public int getid() {
        return id;
    }
}
