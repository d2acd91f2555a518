/*
 * One titled item of collected information.
 */
package com.jalvitro.bean;

import java.io.Serializable;

public class GatherInformation implements Serializable {
    private static final long serialVersionUID = -358876208781224419L;

    public String title;
    public String infoContent;
}
