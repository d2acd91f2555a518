/*
 * One shared instance keeps the dialog it showed last, so isDialogShowing reflects whichever of
 * the two dialogs was created most recently. On the clipboard path, readInvitation checks the text
 * and the entry count picks the target. openInvitation then empties the clipboard and starts that
 * screen with the entries. The dialogs only start another screen or a share and return nothing to
 * the caller.
 */
package com.jalvitro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalvitro.R;
import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.SocialShareHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * The dialogs that offer to share the app or forward a link, and the clipboard check that opens
 * an invitation the teacher copied from elsewhere. Screens are started by class name, because
 * this helper is used by BaseActivity, which every screen extends.
 */
public class ShareDialogHelper {
    private static final ShareDialogHelper INSTANCE = new ShareDialogHelper();
    private static final String SEPARATOR = "~##~";
    /**
     * Overwritten by each show call. An earlier dialog is not dismissed here.
     */
    private AlertDialog dialog;

    public static ShareDialogHelper getInstance() {
        return INSTANCE;
    }

    public boolean isDialogShowing() {
        // False until a dialog has been shown.
        return dialog != null && dialog.isShowing();
    }

    /**
     * For a teacher who has classes: a copied class invitation (4 entries: class number, avatar,
     * teacher name, class name) opens the join screen; a copied friend invitation (3 entries:
     * code, avatar, name) opens the add-friend screen.
     */
    public void checkClipboard(Activity activity) {
        String[] entries = readInvitation(activity);
        if (entries == null) {
            return;
        }
        // The entry count alone decides the kind of invitation. Any other count is ignored and
        // leaves the clipboard as it was.
        if (entries.length == 4) {
            openInvitation(activity, "com.jalvitro.activity.JoinClassAutomaticallyActivity", entries);
        } else if (entries.length == 3) {
            openInvitation(activity, "com.jalvitro.activity.AddFriendAutomaticallyActivity", entries);
        }
    }

    /**
     * For a teacher without classes only a class invitation applies.
     */
    public void checkClipboardForTeacherCode(Activity activity) {
        String[] entries = readInvitation(activity);
        // Unlike checkClipboard, this ignores a 3-entry friend invitation and leaves it on the
        // clipboard.
        if (entries != null && entries.length == 4) {
            openInvitation(activity, "com.jalvitro.activity.JoinClassAutomaticallyActivity", entries);
        }
    }

    /**
     * The clipboard text as invitation entries ("key~##~value", one per line), or null when the
     * clipboard holds something else.
     */
    static String[] readInvitation(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // An absent or empty clip is not an invitation.
        if (clipboard == null || !clipboard.hasPrimaryClip() || clipboard.getPrimaryClip().getItemCount() == 0) {
            return null;
        }
        // Only the first item is read. getText may be null for a clip without text, and that also
        // counts as no invitation.
        CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
        if (text == null) {
            return null;
        }
        // Trimming removes surrounding blank lines. Every remaining line must contain the
        // separator, and the entries keep it inside them. For example, the lines a~##~1 and b~##~2
        // pass as two entries, while one plain line fails.
        String[] entries = text.toString().trim().split("\n");
        for (String entry : entries) {
            if (!entry.contains(SEPARATOR)) {
                return null;
            }
        }
        return entries;
    }

    private void openInvitation(Activity activity, String screen, String[] entries) {
        // The invitation is used once: the clipboard is emptied so the next resume does not
        // open it again.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
        Intent intent = new Intent();
        // The target is started by its class name string, so a renamed target class fails only at
        // run time.
        intent.setClassName(activity, screen);
        // The whole checked array goes under "args" as one String[] extra, in clipboard order.
        intent.putExtra("args", entries);
        activity.startActivity(intent);
    }

    /**
     * Recommends the app: on yes, the teacher's invitation page is shared to WeChat.
     */
    public AlertDialog showShareDialog(final Activity activity) {
        // Cancel has no listener, so it only closes the dialog.
        dialog = new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.share_app_tip))
                .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The id is read when the button is pressed, not when the dialog is built.
                        // An empty id still gives a link with an empty shareId.
                        String userId = PreferenceHelper.getString(activity, "userId", "");
                        // The same invitation page the Me tab shares.
                        String url = ApiEndpoints.baseUrl + "bjteacher/ShareTeacher?shareId=" + userId;
                        // Shares with the app name as the title and the tip text as the
                        // description.
                        new SocialShareHelper(activity).shareWebPageWithThumb(activity.getString(R.string.app_name),
                                activity.getString(R.string.share_app_tip), url, "", SHARE_MEDIA.WEIXIN);
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), null)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Offers to forward a link (an article the server suggests) to the teacher's classes; on yes
     * the class picker opens with it.
     */
    public void showSendUrlDialog(final Activity activity, final int newcrawlId, String title, String subTitle,
            String img, String url) {
        // Only newcrawlId reaches the class picker, as "id" with type "url". The title and the
        // subtitle only fill the dialog.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(subTitle)
                .setPositiveButton(activity.getString(R.string.forward), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Intent intent = new Intent();
                        intent.setClassName(activity, "com.jalvitro.activity.SendUrlActivity");
                        intent.putExtra("type", "url");
                        intent.putExtra("id", newcrawlId);
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), null)
                .create();
        dialog.show();
    }
}
