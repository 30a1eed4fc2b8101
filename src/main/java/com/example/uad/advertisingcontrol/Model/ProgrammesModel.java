/*
 * Holds one programme's frontcover string through plain accessors; the empty constructor leaves it
 * null.
 */
package com.example.uad.advertisingcontrol.Model;

/**
 * 节目model层
 */

public class ProgrammesModel  {

    private  String frontcover;
    public ProgrammesModel() {
    }

    public String getFrontcover() {
        return frontcover;
    }

    public void setFrontcover(String frontcover) {
        this.frontcover = frontcover;
    }
}
