/*
 * Static helpers for phone, email, URL, password and chat text. They group a phone number 3-4-4 as
 * it is typed or deleted in an EditText, run regex checks, choose a phone number from the contacts
 * provider and build spannable text. buildEmojiText first gets linked text from linkify, then lays
 * image spans over bracket tags whose names are keys in the given map. No state is shared between
 * calls.
 */
package com.jalvitro.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.util.LinkSpanBuilder;
import com.jalvitro.util.SpanTouchMovementMethod;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneFormatter {
    /**
     * 删除字符后重新格式化手机号码
     */
    public static void formatPhoneOnDelete(int start, String s, EditText et_phone) {
        if (s != null) {
            int selection = et_phone.getSelectionEnd();
            String text = s.toString();
            // start must index a character of s. Deleting the 8 from "138 1234" leaves "13 1234",
            // which has a space at index 2. That space is removed too, giving "131234", and the
            // cursor steps back one. No regrouping happens on this path.
            if (text.substring(start, start + 1).equals(" ")) {
                text = "" + s.subSequence(0, start)
                        + s.subSequence(start + 1, s.length());
                et_phone.setText(text);
                et_phone.setSelection(selection - 1);
                return;
            }

            // 去掉空格后重新按3-4-4分组
            text = s.replaceAll(" ", "");
            // Eight or more digits are regrouped as 3-4-rest and four to seven as 3-rest. With
            // fewer than four digits, setText is not called and the field is left as it is.
            if (text.length() >= 8) {
                text = text.subSequence(0, 3) + " "
                        + text.subSequence(3, 7) + " "
                        + text.subSequence(7, text.length());
                et_phone.setText(text);
            } else if (text.length() >= 4) {
                text = text.subSequence(0, 3) + " "
                        + text.subSequence(3, text.length());
                et_phone.setText(text);
            }

            // Positions 4 and 9 sit just after the two separator spaces, so the cursor moves one
            // further right; elsewhere it goes back to where it was before setText.
            if (selection == 4 || selection == 9) {
                et_phone.setSelection(selection + 1);
            } else {
                et_phone.setSelection(selection);
            }
        }
    }

    /**
     * [Public]检查邮箱合规性
     *
     * @param email 邮箱
     * @return 邮箱合法性（true合法，false不合法）
     */
    public static boolean isValidEmail(String email) {
        try {
            Pattern p = Pattern
                    .compile("^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
            // A null email makes matcher throw, and the catch turns that into false.
            Matcher m = p.matcher(email);

            return m.matches();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * [Public] 格式化手机号
     *
     * @param s       字符串
     * @param et_Phone 编辑框
     */
    public static void formatPhoneInput(String s, EditText et_Phone) {
        if (s != null) {
            int selection = et_Phone.getSelectionEnd();
            String text = s.replaceAll(" ", "");
            // More than 11 digits leaves the field untouched. Otherwise setText always runs, so
            // even input under four digits is rewritten without its spaces.
            if (text.length() > 11) {
                return;
            }
            if (text.length() >= 8) {
                text = text.subSequence(0, 3) + " "
                        + text.subSequence(3, 7) + " "
                        + text.subSequence(7, text.length());
            } else if (text.length() >= 4) {
                text = text.subSequence(0, 3) + " "
                        + text.subSequence(3, text.length());
            }

            et_Phone.setText(text);

            if (selection == 4 || selection == 9) {
                et_Phone.setSelection(selection - 1);
            } else {
                et_Phone.setSelection(selection);
            }
        }
    }

    /**
     * [Public] 手机联系人手机号
     *
     * @param context 窗口
     * @param cursor  联系人Cursor
     * @return 手机号
     */
    public static String getContactPhone(Activity context, Cursor cursor) {
        String phoneNumber = "";
        // Reads HAS_PHONE_NUMBER from the caller's current row. A missing column, or a missing _ID
        // column later, returns the empty string.
        int phoneColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER);
        int phoneNum = 0;
        if (phoneColumn >= 0) {
            phoneNum = cursor.getInt(phoneColumn);
        } else {
            return phoneNumber;
        }

        if (phoneNum > 0) { // 获得联系人的ID号
            int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            String contactId = "";
            if (idColumn >= 0) {
                contactId = cursor.getString(idColumn);
            } else {
                return phoneNumber;
            }

            // 获得联系人电话的cursor
            Cursor phone = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
            if (phone != null && phone.moveToFirst()) {
                for (; !phone.isAfterLast(); phone.moveToNext()) {
                    int index = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    if (index >= 0) {
                        phoneNumber = phone.getString(index);
                    } else {
                        continue;
                    }
                    // Each readable number overwrites phoneNumber, and the loop stops at the first
                    // one that is exactly 11 digits. If none is, the last row's number is
                    // returned.
                    if (PhoneFormatter.isPhoneNumber(phoneNumber)) {
                        break;
                    }
                }

                if (!phone.isClosed()) {
                    phone.close();
                }
            }
        }
        return phoneNumber;
    }

    /**
     * [Public] 是否是正确手机号
     *
     * @param phone 手机号
     * @return true是，false不是
     */
    public static boolean isPhoneNumber(String phone) {
        if (phone == null) {
            return false;
        }

        // Requires exactly 11 digits and nothing else, so "138 1234 5678" or a +86 prefix fails.
        Pattern pattern = Pattern.compile("^\\d{11}$");
        Matcher matcher = pattern.matcher(phone);

        return matcher.matches();
    }

    /**
     * [Public] 判断是否是Url
     */
    public static boolean isUrl(String url) {
        String reg = "((http|https)://|www.)[^\\s]*";
        Pattern wordPattern = Pattern.compile(reg);
        Matcher match = wordPattern.matcher(url);
        if (match.matches()) {
            return true;
        }
        return false;
    }

    /**
     * [Public] 是否是表情符号标签
     *
     * @param msg 消息标签
     * @return true是
     */
    public static boolean isEmojiTag(String msg){
        // True only when the whole message is one bracketed tag of one to three characters, such
        // as "[ab]"; "[ab] hi" is false.
        return Pattern.compile("^\\[.{1,3}\\]$").matcher(msg).matches();
    }

    /**
     * [Public] 构建带链接和表情图片的文字
     * @param context 调用界面
     * @param text 文字
     * @return emojiText
     */
    public static SpannableStringBuilder buildEmojiText(Activity context, String text, Map<String, Integer> expressionImages, TextView tv_message){
        if (tv_message != null) {
            // Set before the argument checks, so it applies even when the fallback returns plain
            // text.
            tv_message.setMovementMethod(SpanTouchMovementMethod.sharedInstance());
        }

        if (context != null && text != null && expressionImages != null) {
            SpannableStringBuilder sb = linkify(context, text);
            // Tags are found in the original text, and their start and end offsets are used
            // directly on sb.
            Matcher m = Pattern.compile("\\[.{1,3}\\]").matcher(text);
            while (m.find()) {
                if (null != expressionImages.get(m.group())) {// 如果没匹配到，不替换
                    Drawable d = context.getResources().getDrawable(expressionImages.get(m.group()));
                    // Images are drawn at half their intrinsic width and height. A tag with no
                    // entry in expressionImages stays as plain characters.
                    d.setBounds(0, 0, d.getIntrinsicWidth() / 2, d.getIntrinsicHeight() / 2);
                    ImageSpan span = new ImageSpan(d);
                    sb.setSpan(span, m.start(), m.end(), Spannable.SPAN_MARK_MARK);
                }
            }
            return sb;
        } else {
            // Without a context, text or image map, no links or images are added; null text
            // becomes an empty builder.
            return new SpannableStringBuilder(text == null ? "" : text);
        }
    }

    /**
     * [Public] 是否只有数字
     *
     * @param s 字符串
     * @return 是否全是数字
     */
    public static boolean isDigits(String s){
        return Pattern.compile("^[0-9]{1,}$").matcher(s).matches();
    }

    /**
     * [Public] 是否为6到18位字母或数字
     *
     * @param s 字符串
     * @return 是否都是字母和数字且长度符合
     */
    public static boolean isAlphanumericPassword(String s){
        // Letters and digits only, 6 to 18 long: "abc123" passes, while "abc12" and "abc 123"
        // fail.
        return Pattern.compile("^[0-9A-Za-z]{6,18}$").matcher(s).matches();
    }

    /**
     * [Public] 为文本中的URL添加链接
     * @param context 调用界面
     * @param url 文本
     * @return 带链接的文本
     */
    public static LinkSpanBuilder linkify(Activity context, String url){
        if (url == null || url.equals("")) {
            return new LinkSpanBuilder(context);
        }

        Pattern pattern = Pattern.compile("((Http|http|Https|https|Ftp|ftp)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?");
        return new LinkSpanBuilder(context).findLinks(pattern, url);
    }

    /**
     * [Public] 把手机号格式化为3-4-4分组，不合法时返回空串
     *
     * @param context       上下文
     * @param phoneNumber   手机号
     * @param remindInvalid 是否提醒输入正确格式
     * @return 合适的手机号码格式
     */
    public static String formatPhoneDisplay(Context context, String phoneNumber, boolean remindInvalid) {
        if (phoneNumber == null || phoneNumber.equals("")) {
            return "";
        }

        // Example: "+86 138 1234 5678" loses the prefix and then its spaces, leaving
        // "13812345678", which becomes "138 1234 5678".
        if (phoneNumber.startsWith("+86")) {
            phoneNumber = phoneNumber.replace("+86", "").trim();
        }

        if (phoneNumber.contains(" ")) {
            phoneNumber = phoneNumber.replaceAll(" ", "");
        }

        // Only the length and a leading zero are checked, not that every character is a digit. Any
        // other input returns the empty string, after a toast when remindInvalid is set.
        if (phoneNumber.length() == 11 && !phoneNumber.startsWith("0")) {
            StringBuffer sb = new StringBuffer();
            sb.append(phoneNumber.substring(0, 3)).append(" ").append(phoneNumber.substring(3, 7)).append(" ").append(phoneNumber.substring(7, 11));
            return sb.toString();
        } else {
            if (remindInvalid) {
                ShareNotifier.getInstance().showShortToast(context, context.getResources().getString(R.string.enter_correct_phone_number));
            }
        }
        return "";
    }
}
