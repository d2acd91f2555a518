package com.jalvitro.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An edit box that can tell emoji characters apart, so a screen can refuse them. The screen keeps
 * the text from before the last change in savedText and restores it with resetText set.
 */
public class ContainsEmojiEditText extends EditText {
    public boolean resetText;
    public int cursorPos;
    public String savedText;

    public ContainsEmojiEditText(Context context) {
        super(context);
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True if the text holds a character outside the ones a label may use: emoji and other
     * pictographs (beyond the basic plane, or in the symbol and dingbat blocks).
     */
    public boolean containsEmoji(String text) {
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (Character.isSupplementaryCodePoint(cp) || (cp >= 0x2600 && cp <= 0x27BF)
                    || (cp >= 0x2B00 && cp <= 0x2BFF) || cp == 0x200D || (cp >= 0xFE00 && cp <= 0xFE0F)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }
}
