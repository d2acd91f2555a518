/*
 * Holds seven lowercase two-letter language code strings as public static final constants, which
 * the compiler copies into any class that reads them.
 */
package app.notice;

// ISO 639-1 language codes
public class LanguageCodes  {
    public static final String CODE_EN = "en";
    public static final String CODE_ZH = "zh";
    public static final String CODE_KO = "ko";
    public static final String CODE_JA = "ja";
    public static final String CODE_RU = "ru";
    public static final String CODE_FR = "fr";
    public static final String CODE_DE = "de";
}
