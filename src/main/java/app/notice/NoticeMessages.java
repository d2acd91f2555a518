/*
 * Builds the user-visible strings and styled TextView content for class notices, invitations,
 * votes and membership requests, in either Chinese or English. Methods that return a String drop
 * their arguments into one of two fixed sentence templates. The show methods instead fill two to
 * four Text segments with a size and colour, set each segment's content for the language, and pass
 * them in reading order to a new TextSpanHelper, which writes them into the given TextView. The
 * two result-title methods also look up the sender through UserDao to put a teacher name in front.
 * The class keeps no state, so every call reads the language again from the Context.
 */
package app.notice;

import android.content.Context;
import android.widget.TextView;

import com.jalvitro.bean.Text;
import com.jalvitro.bean.User;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.TextSpanHelper;

import app.db.UserDao;

import java.util.Locale;

/**
 * Every method picks Chinese when AndroidUtils.getLanguage(context) starts with "zh" and English
 * for any other language. Text is built in code, so a new language means a new branch in each
 * method.
 */
public class NoticeMessages {

    /**
     * The count is joined in unchanged with no plural handling, so 3 gives "3 teachers joined",
     * and in Chinese the number sits between the fixed words.
     */
    public static String teacherCountText(Context context, int count) {
        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            return "已有" + count + "位老师";
        }
        return count + " teachers joined";
    }

    /**
     * The type string is placed inside the sentence as given; a null type is joined in as the text
     * "null".
     */
    public static String fileSendHint(Context context, String type) {
        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            return "登录 " + type + " Web端发文件";
        }
        return "log on " + type + " to send file to parents";
    }

    /**
     * The class name appears twice in each template; for example, classname "Grade 2" and name
     * "Lee" give "You will transfer Grade 2 to Lee, after that, you will be the course teacher of
     * Grade 2".
     */
    public static String transferTeacherText(Context context, String classname, String name) {
        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            return "您将要把" + classname + "移交给" + name + "，移交后您将成为" + classname + "任课老师";
        }
        return "You will transfer " + classname + " to " + name + ", after that, you will be the course teacher of " + classname;
    }

    public static String voteCountText(Context context, int count) {
        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            return "共" + count + "票";
        }
        return "Total " + count + " Votes";
    }

    public static String selectedCountText(Context context, int count) {
        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            return "共有" + count + "人选此项";
        }
        return "Total " + count + " Selected";
    }

    /**
     * The content is appended after a fixed label, with the same form in both languages apart from
     * the label.
     */
    public static String webUrlText(Context context, String content) {
        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            return "Web端网址: " + content;
        }
        return "Web URL: " + content;
    }

    /**
     * The name segment is set at 20 in green between two grey 18 segments so that it stands out.
     * The embedded newlines split the hint into lines: in English the name gets a line of its own,
     * and in Chinese the break comes after the name.
     */
    public static void showAddTeacherHint(Context context, TextView view, String name) {
        Text text = new Text();
        text.size = 18;
        text.color = "#a2a2a2";

        Text text1 = new Text();
        text1.size = 20;
        text1.color = "#26c972";

        Text text2 = new Text();
        text2.size = 18;
        text2.color = "#a2a2a2";

        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            text.content = "即将与 ";
            text1.content = name;
            text2.content = " 老师\n成为【老师说】联系人";
        } else {
            text.content = "Please add Teacher\n";
            text1.content = name;
            text2.content = "\nas [TChat] Contact";
        }
        TextSpanHelper textSpan = new TextSpanHelper();
        textSpan.appendTexts(view, true, text, text1, text2);
    }

    /**
     * Only two segments are used: a blue 18 headline and a black 16 tail. The Chinese headline
     * ends in two spaces to keep it apart from the tail.
     */
    public static void showFreeInvitationCardHint(Context context, TextView view) {
        Text text = new Text();
        text.size = 18;
        text.color = "#45a1f3";

        Text text1 = new Text();
        text1.size = 16;
        text1.color = "#000000";

        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            text.content = "免费邮寄家长邀请卡  ";
            text1.content = "发给家长";
        } else {
            text.content = "Apply free Parents invitation cards ";
            text1.content = "and distribute to parents";
        }

        TextSpanHelper textSpan = new TextSpanHelper();
        textSpan.appendTexts(view, true, text, text1);
    }

    /**
     * No colour is set on text1 here; both branches below always assign it. A roleType of 2 picks
     * the blue parent label, and every other value, including 0 or a negative one, falls through
     * to the green teacher label.
     */
    public static void showJoinClassApplication(Context context, TextView view, int roleType) {
        Text text = new Text();
        text.size = 15;
        text.color = "#3A3A3A";

        Text text1 = new Text();
        text1.size = 17;

        Text text2 = new Text();
        text2.size = 15;
        text2.color = "#3A3A3A";

        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            text.content = "申请作为 ";
            if (roleType == 2) { // 身份是家长
                text1.color = "#548fff";
                text1.content = "家长";
            } else { // 身份是老师
                text1.color = "#1ac56b";
                text1.content = "老师";
            }

            text2.content = " 加入班级";
        } else {
            text.content = "Apply to join the class as ";
            if (roleType == 2) { // 身份是家长
                text1.color = "#548fff";
                text1.content = "Parent";
            } else { // 身份是老师
                text1.color = "#1ac56b";
                text1.content = "Teacher";
            }
            // The English sentence ends on the role word, so the third segment is empty but is
            // still passed, keeping one call shape for both languages.
            text2.content = "";
        }

        TextSpanHelper textSpan = new TextSpanHelper();
        textSpan.appendTexts(view, true, text, text1, text2);
    }

    /**
     * Only an approveState of exactly 1 counts as approval; 0, 2 or any other value gives the
     * rejection text.
     */
    public static String approvalResultText(Context context, String name, int approveState) {
        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            if (approveState == 1) {
                return "您同意了 " + name + " 加入班级的申请";
            } else {
                return "您拒绝了 " + name + " 加入班级的申请";
            }

        } else {
            if (approveState == 1) {
                return "You have approved " + name + "‘s request for join the class";
            } else {
                return "You have rejected " + name + "‘s request for join the class";
            }

        }
    }

    /**
     * friendState is compared as a string, so only exactly "1" means accepted, and "01" or " 1"
     * give the rejection text. A null friendState throws NullPointerException, because equals is
     * called on it.
     */
    public static String friendResponseText(Context context, String name, String friendState) {
        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            if (friendState.equals("1")) {
                return "您添加了 " + name + " 成为好友";
            } else {
                return "您拒绝了 " + name + " 的好友申请";
            }

        } else {
            if (friendState.equals("1")) {
                return "You have added " + name + " as a friend";
            } else {
                return "You have rejected " + name + "‘s friend request";
            }

        }
    }

    /**
     * The msg phrase is spliced into the sentence after "already", and the text ends by asking
     * whether to delete the message instead.
     */
    public static String parentAlreadyJoinedWarning(Context context, String msg) {
        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            return "此条沟通已有家长" + msg + "，不可修改\n是否直接删除此条沟通？";

        } else {
            return "Parents have already " + msg + ",\ndelete this message?";
        }
    }

    /**
     * The line breaks come from \n in the templates; the English form runs over three lines, with
     * the class name alone on the last.
     */
    public static String classSizeHint(Context context, String cname) {
        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            return "为避免错过其他消息\n请设置 " + cname + " 班级人数";

        } else {
            return "To avoid miss messege\nplease set students num of\n" + cname;
        }
    }

    public static String enterClassSizeHint(Context context, String cname) {
        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            return "设置班级人数\n" + cname;

        } else {
            return "Enter students number\n" + cname;
        }
    }

    /**
     * The method only formats one value and runs no timer; the caller passes each tick, for
     * example 30 gives "30s Resend". The Chinese form uses a capital S.
     */
    public static String resendCountdownText(Context context, int second) {
        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            return second + "S后重新获取";
        } else {
            return second + "s Resend";
        }
    }

    /**
     * Keeps the title from being doubled. The Chinese branch checks for a trailing teacher word.
     * The English branch checks for a leading "teacher", compared in lower case under the device's
     * default locale, so "TEACHER Lin" is returned unchanged and "Lin" becomes "Teacher Lin". A
     * null tname throws.
     */
    public static String teacherNameLabel(Context context, String tname) {
        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            if (tname.endsWith("老师")) {
                return tname;
            }
            return tname + " 老师";
        } else {
            if (tname.toLowerCase(Locale.getDefault()).startsWith("teacher")) {
                return tname;
            }
            return "Teacher " + tname;
        }
    }

    /**
     * The line break sits inside the green segment in Chinese but inside the first black segment
     * in English, so the lines split at different points in the two languages.
     */
    public static void showInviteByGroupHint(Context context, TextView view) {
        Text text = new Text();
        text.size = 18;
        text.color = "#000000";

        Text text1 = new Text();
        text1.size = 18;
        text1.color = "#00d20d";

        Text text2 = new Text();
        text2.size = 18;
        text2.color = "#000000";


        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            text.content = "通过 ";
            text1.content = "微信群/QQ群\n";
            text2.content = "邀请家长加入班级";
        } else {
            text.content = "Invite parents\nby ";
            text1.content = "Wechat/QQ ";
            text2.content = "group";
        }
        TextSpanHelper textSpan = new TextSpanHelper();
        textSpan.appendTexts(view, true, text, text1, text2);

    }

    /**
     * The group name is the larger blue 20 segment between black 17 text. The Chinese name is
     * padded with spaces, and the English trailer is empty because its sentence ends on the group
     * name.
     */
    public static void showQqParentGroupHint(Context context, TextView view) {
        Text text = new Text();
        text.size = 17;
        text.color = "#000000";

        Text text1 = new Text();
        text1.size = 20;
        text1.color = "#12b7f5";

        Text text2 = new Text();
        text2.size = 17;
        text2.color = "#000000";

        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            text.content = "通过 ";
            text1.content = " QQ家长群 ";
            text2.content = "告诉家长";
        } else {
            text.content = "Inform Parents by ";
            text1.content = "QQ Parents Group";
            text2.content = "";
        }
        TextSpanHelper textSpan = new TextSpanHelper();
        textSpan.appendTexts(view, true, text, text1, text2);
    }

    /**
     * The sizes and layout match showQqParentGroupHint; only the highlight colour and the group
     * name differ.
     */
    public static void showWechatParentGroupHint(Context context, TextView view) {
        Text text = new Text();
        text.size = 17;
        text.color = "#000000";

        Text text1 = new Text();
        text1.size = 20;
        text1.color = "#00d20d";

        Text text2 = new Text();
        text2.size = 17;
        text2.color = "#000000";

        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            text.content = "通过 ";
            text1.content = " 微信家长群 ";
            text2.content = "告诉家长";
        } else {
            text.content = "Inform Parents by ";
            text1.content = "Wechat Parents Group";
            text2.content = "";
        }
        TextSpanHelper textSpan = new TextSpanHelper();
        textSpan.appendTexts(view, true, text, text1, text2);
    }

    /**
     * The English text matches invitationsSentTeacherText; only the Chinese text names who is
     * awaited, here parents.
     */
    public static String invitationsSentParentText(Context context, int count) {
        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            return "您已发出" + count + "次邀请\n请等待家长陆续加入";
        }
        return count + " invitations sent, \nwait for joined";
    }

    /**
     * This differs from invitationsSentParentText only in the Chinese wording, which awaits
     * teachers.
     */
    public static String invitationsSentTeacherText(Context context, int count) {
        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            return "您已发出" + count + "次邀请\n请等待老师陆续加入";
        }
        return count + " invitations sent, \nwait for joined";
    }

    /**
     * Only English output maps the exact Chinese self-reference "我" to "me". Any other name, and
     * every name in Chinese, comes back unchanged; a null username passes through in Chinese but
     * throws in English.
     */
    public static String localizeSelfName(Context context, String username) {
        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            return username;
        }
        if (username.equals("我")) {
            return "me";
        }
        return username;
    }

    /**
     * text1 sets no size or colour, so the explanatory body keeps Text's defaults and only the
     * headline is styled.
     */
    public static void showCardsSentHint(Context context, TextView view) {
        Text text = new Text();
        text.color = "#45a1f3";
        text.size = 18;

        Text text1 = new Text();

        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            text.content = "卡片已处理";
            text1.content = "\n您将在3天内收到卡片\n收到卡片后您可以把卡片分发给家长\n家长会根据卡片加入您的班级";
        } else {
            text.content = "Cards have been sent out.";
            text1.content = "\nYou will receive the cards within 3 days, then you can distribute to Parents to let them join your class.";
        }

        TextSpanHelper textSpan = new TextSpanHelper();
        textSpan.appendTexts(view, true, text, text1);
    }

    /**
     * The segments are built inside each branch because the layouts differ. Chinese uses four
     * segments at 18, with a separate word after the highlighted card name. English uses three at
     * 16 and places its line breaks inside the first two segments. text3 has no size in either
     * branch, so the example note keeps Text's default size.
     */
    public static void showNoGroupInviteHint(Context context, TextView view) {
        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            Text text = new Text();
            text.size = 18;
            text.color = "#000000";

            Text text1 = new Text();
            text1.size = 18;
            text1.color = "#12b7f5";

            Text text2 = new Text();
            text2.size = 18;
            text2.color = "#000000";

            Text text3 = new Text();
            text3.color = "#7e7e7e";

            text.content = "没有微信群/QQ群\n通过";
            text1.content = "\"家长邀请卡\"";
            text2.content = "邀请\n";
            text3.content = "(例如：班级是新入学的学生)";

            TextSpanHelper textSpan = new TextSpanHelper();
            textSpan.appendTexts(view, true, text, text1, text2, text3);
        } else {
            Text text = new Text();
            text.size = 16;
            text.color = "#000000";

            Text text1 = new Text();
            text1.size = 16;
            text1.color = "#12b7f5";

            Text text3 = new Text();
            text3.color = "#7e7e7e";

            text.content = "No Wechat/QQ parents group\nInvite parents by\n";
            text1.content = "\"invitation parents cards\"\n";
            text3.content = "(F.X. Students are new entrance)";

            TextSpanHelper textSpan = new TextSpanHelper();
            textSpan.appendTexts(view, true, text, text1, text3);
        }
    }

    public static String parentsJoinedText(Context context, int count) {
        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            return "已有" + count + "位家长";
        }
        return count + " parents joined";
    }

    /**
     * In English the result is only a suffix beginning with an apostrophe, such as "'s Dad" for
     * "爸爸", so it reads after a preceding name. In Chinese the input is returned whole. Anything
     * other than the two exact Chinese words maps to the catch-all suffix, and a null name throws
     * in English.
     */
    public static String possessiveSuffixName(Context context, String name) {
        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            return name;
        }
        if (name.equals("爸爸")) {
            return "'s Dad";
        }
        if (name.equals("妈妈")) {
            return "'s Mom";
        }
        return "'s Others";
    }

    /**
     * This mirrors possessiveSuffixName but returns a prefix ending in a space, for example "妈妈"
     * gives "Mom's ", so the next word can follow directly.
     */
    public static String possessivePrefixName(Context context, String name) {
        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            return name;
        }
        if (name.equals("爸爸")) {
            return "Dad's ";
        }
        if (name.equals("妈妈")) {
            return "Mom's ";
        }
        return "Others's ";
    }

    /**
     * Small grey 11 text surrounds a blue 14 action phrase. The English phrase starts with a space
     * because the first segment ends on "click" with none.
     */
    public static void showSaveQrHint(Context context, TextView view) {
        Text text = new Text();
        text.size = 11;
        text.color = "#333333";

        Text text1 = new Text();
        text1.size = 14;
        text1.color = "#639dd4";

        Text text2 = new Text();
        text2.size = 11;
        text2.color = "#333333";

        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            text.content = "如果没有家长群, 点击";
            text1.content = "保存图片\n";
            text2.content = "邀请家长微信扫一扫, 加入班级";
        } else {
            text.content = "No parents group, click";
            text1.content = " save the picture\n";
            text2.content = "to invite parents by Wechat SCAN and join your class";
        }
        TextSpanHelper textSpan = new TextSpanHelper();
        textSpan.appendTexts(view, true, text, text1, text2);
    }

    public static String sentCountText(Context context, int count) {
        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            return "发送" + count + "人";
        }
        return count + " sent";
    }

    /**
     * A new UserDao is created and queried by sender on each call. If no user is found, or the
     * user has no name, the name part is skipped and the result starts straight with the
     * full-width colon or the fallback phrase. For example, userName "Wang" with title "Trip" in
     * English gives "Teacher Wang：Trip", and with an empty title gives "Teacher WangInformation
     * Collection".
     */
    public static String collectionResultTitle(Context context, String sender, String title) {
        UserDao userDao = new UserDao(context);
        User user = userDao.queryUser(sender);
        StringBuffer sb = new StringBuffer();
        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            if (user != null && user.userName != null) {
                if (user.userName.endsWith("老师")) {
                    sb.append(user.userName);
                } else {
                    sb.append(user.userName + "老师");
                }
            }
            // A null title and "" both count as no title, but a title of only spaces is appended
            // after the colon.
            if (title != null && !title.equals("")) {
                sb.append("：" + title);
            } else {
                sb.append("发布的收集信息结果");
            }
        } else {
            if (user != null && user.userName != null) {
                if (user.userName.toLowerCase(Locale.getDefault()).startsWith("teacher")) {
                    sb.append(user.userName);
                } else {
                    sb.append("Teacher " + user.userName);
                }
            }
            if (title != null && !title.equals("")) {
                sb.append("：" + title);
            } else {
                sb.append("Information Collection");
            }
        }

        return sb.toString();
    }

    /**
     * This follows collectionResultTitle step for step; only the fallback phrases used when there
     * is no title differ.
     */
    public static String voteResultTitle(Context context, String sender, String title) {
        UserDao userDao = new UserDao(context);
        User user = userDao.queryUser(sender);
        StringBuffer sb = new StringBuffer();
        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            if (user != null && user.userName != null) {
                if (user.userName.endsWith("老师")) {
                    sb.append(user.userName);
                } else {
                    sb.append(user.userName + "老师");
                }
            }
            if (title != null && !title.equals("")) {
                sb.append("：" + title);
            } else {
                sb.append("发布的投票结果");
            }
        } else {
            if (user != null && user.userName != null) {
                if (user.userName.toLowerCase(Locale.getDefault()).startsWith("teacher")) {
                    sb.append(user.userName);
                } else {
                    sb.append("Teacher " + user.userName);
                }
            }
            if (title != null && !title.equals("")) {
                sb.append("：" + title);
            } else {
                sb.append("Vote Result");
            }
        }

        return sb.toString();
    }

    /**
     * The count is the red segment between two green segments, all at 12. In Chinese the red
     * segment also carries the measure word, and in English "" + unreadCount turns the int into
     * text, so 5 gives "you have 5 unread messages".
     */
    public static void showUnreadMessagesHint(Context context, TextView view, int unreadCount) {
        Text text = new Text();
        text.color = "#25c972";
        text.size = 12;

        Text text1 = new Text();
        text1.color = "#ff0000";
        text1.size = 12;

        Text text2 = new Text();
        text2.color = "#25c972";
        text2.size = 12;

        if (AndroidUtils.getLanguage(context).startsWith("zh")) {
            text.content = "您有";
            text1.content = unreadCount + "条";
            text2.content = "未读私信";
        } else {
            text.content = "you have ";
            text1.content = "" + unreadCount;
            text2.content = " unread messages";
        }
        TextSpanHelper textSpan = new TextSpanHelper();
        textSpan.appendTexts(view, true, text, text1, text2);
    }
}
