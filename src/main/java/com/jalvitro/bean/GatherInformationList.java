/*
 * Collected information items for one student, identified by name.
 */
package com.jalvitro.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GatherInformationList implements Serializable {

    private static final long serialVersionUID = -6607769370810037886L;
    public String studentName;
    public ArrayList<GatherInformation> studentinformationArray;
}
