/*
 * Stored phrase; PhraseAdapter matches its search keyword against firstLetter and content.
 */
package com.jalvitro.bean;

import java.io.Serializable;

public class CommonPhrase implements Serializable {
    private static final long serialVersionUID = 5127385670630632263L;
    public String content;
    public String firstLetter;
    public int subject;
    public int languageType;
}
