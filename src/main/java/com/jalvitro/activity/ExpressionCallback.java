/*
 * Connects emoji pager events to the activity's text field. A picked emoji is added to the end of
 * the text, and delete removes a whole trailing bracketed emoji tag or else one character.
 */
package com.jalvitro.activity;

import com.jalvitro.util.ExpressionPagerAdapter;
import com.jalvitro.utils.PhoneFormatter;

class ExpressionCallback implements ExpressionPagerAdapter.ExpressionListener {
    final CreateSysMessageActivity activity;

    ExpressionCallback(CreateSysMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onExpressionSelected(String expression) {
        activity.contentEdit.append(expression);
    }

    @Override
    public void onDeleteClicked() {
        // For example, "a[x]" loses "[x]" when isEmojiTag accepts it and only "]" otherwise. Empty
        // text stays empty.
        String text = activity.contentEdit.getText().toString();
        if (text.endsWith("]")) {
            int startIndex = text.lastIndexOf("[");
            if (startIndex >= 0 && PhoneFormatter.isEmojiTag(text.substring(startIndex))) {
                text = text.substring(0, startIndex);
            } else {
                text = text.substring(0, text.length() - 1);
            }
        } else if (!text.isEmpty()) {
            text = text.substring(0, text.length() - 1);
        }
        activity.contentEdit.setText(text);
        activity.contentEdit.setSelection(text.length());
    }
}
