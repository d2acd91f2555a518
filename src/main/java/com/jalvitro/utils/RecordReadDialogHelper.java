/*
 * Fetches the per-recipient read, signature, completion or download status of a note or exam
 * transcript and shows it in a modal dialog with a done list, a pending list and a resend or
 * remind button. Each loader calls a network helper, parses the JSON reply with org.json and Gson
 * into RecoderReadStatus lists, writes counts and lists to local DAOs, notifies the caller, then
 * opens showStatusDialog unless a dialog is already showing. The page loaders add later pages to
 * the open dialog's adapters and refresh its labels through updateCountText. The dialogShowing
 * flag, the two adapters, loadingView and the weak view references are shared state that every
 * showStatusDialog call rebinds, so page results reach the screen only after a dialog has been
 * shown.
 */
package com.jalvitro.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitro.R;
import com.jalvitro.bean.RecoderReadStatus;
import com.jalvitro.bean.Record;
import com.jalvitro.getdata.MessageSender;
import com.jalvitro.getdata.NotSignReminder;
import com.jalvitro.getdata.ReadReportFetcher;
import com.jalvitro.getdata.SendNoteApi;
import com.jalvitro.getdata.SendSignatureApi;
import com.jalvitro.getdata.SignatureReportApi;
import com.jalvitro.getdata.UnreadMessageRequest;
import com.jalvitro.getdata.UnsignedMessageFetcher;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.util.ScaleTouchListener;
import com.jalvitro.xwidget.PositionedToastPopup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.db.ReadStatusDao;
import app.db.RecordDao;
import app.db.ExamInfoDao;

/**
 * Holds at most one cached helper. Loaders may be called repeatedly; the dialog they open is built
 * from scratch on each call.
 */
public class RecordReadDialogHelper {

    /**
     * Static cache read by getInstance. It keeps the helper alive, but the helper holds its
     * activity only weakly.
     */
    private static RecordReadDialogHelper instance;
    /**
     * Set true right after a dialog is shown and reset by that dialog's dismiss listener.
     * loadReadStatus and loadSignStatus return at once while it is true. The exam loaders still
     * send their request but skip opening a second dialog, and the page loaders use it to decide
     * whether to touch the adapters.
     */
    private boolean dialogShowing = false;
    /**
     * Weak so the helper does not keep a finished activity in memory. Every method fetches it
     * first and returns quietly when it has been cleared.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Created in the constructor and recreated lazily in showMessage if it is null. Its iconMode
     * and textMode values choose how showMessage renders a result.
     */
    private PositionedToastPopup tipHelper;
    /**
     * Used for the dp-to-pixel conversion of the resend icon padding and for the version name
     * passed to resendToRecipient.
     */
    AndroidUtils layoutHelper = new AndroidUtils();
    /**
     * Adapter of the done list in the latest dialog. It is replaced on every showStatusDialog
     * call, and loadReadPage and loadSignPage append to its records only while dialogShowing is
     * true.
     */
    StatusListAdapter readAdapter;
    /**
     * Adapter of the pending list in the latest dialog. The page loaders replace its records
     * wholesale instead of appending.
     */
    StatusListAdapter unreadAdapter;
    /**
     * Progress bar of the latest dialog. It is visible only when showStatusDialog gets primary
     * true, and each arriving page hides it, even after that dialog has been dismissed.
     */
    ProgressBar loadingView;


    /**
     * Label of the done count in the latest dialog. showMessage also uses it as the anchor for
     * mode-0 popups, so before any dialog exists the anchor is null.
     */
    private WeakReference<TextView> readCountView;
    /**
     * Label of the pending count, rewritten by showStatusDialog and updateCountText.
     */
    private WeakReference<TextView> unreadCountView;
    private WeakReference<TextView> resendButtonText; // 重发按钮的 TextView
    /**
     * Clickable row around the resend button. It is shown, enabled or disabled according to the
     * dialog type and whether anyone is pending.
     */
    private WeakReference<RelativeLayout> resendLayout;
    /**
     * Holds the same view that loadingView points to. showStatusDialog reads it back through this
     * reference.
     */
    private WeakReference<ProgressBar> loadingBar;

    /**
     * onCountLoaded receives a bare count from the exam loaders and the page loaders. onLoaded is
     * called by loadReadStatus and loadSignStatus after they have updated the Record's fields.
     */
    public interface ReadStatusCallback {
        void onCountLoaded(int read);

        void onLoaded();
    }

    /**
     * Takes the activity that later requests, DAOs and dialogs use. The popup helper is built
     * right away so showMessage rarely has to create one.
     */
    public RecordReadDialogHelper(Activity activity) {
        activityRef = new WeakReference<>(activity);
        tipHelper = new PositionedToastPopup(activity);
    }

    /**
     * Compares activities by identity. A new helper is made when none exists, when a different
     * activity asks, or when the old activity has been collected, since get() then returns null
     * and that never equals a live activity. State of the previous helper, including
     * dialogShowing, is not carried over.
     */
    public static RecordReadDialogHelper getInstance(Activity activity) {
        if (instance == null || instance.activityRef.get() != activity) {
            instance = new RecordReadDialogHelper(activity);
        }
        return instance;
    }

    /**
     * Mode 0 shows a short toast-style popup anchored at the done-count label. Any other mode is
     * handed to tipHelper.showMessage; callers here pass tipHelper.iconMode for success and
     * tipHelper.textMode for failures. Nothing is shown if the activity is gone.
     */
    private void showMessage(int mode, String  msg) {
        Activity activity = activityRef.get();
        if (activity == null) return;
        TextView anchorView = readCountView != null ? readCountView.get() : null;
        if (tipHelper==null) tipHelper = new PositionedToastPopup(activity);
        if (mode == 0) {
            tipHelper.showToastAt(msg, null,anchorView);
            return;
        } else {
            tipHelper.showMessage(mode, msg);
        }
    }

    /**
     * Sends the not-signed or not-finished reminder through NotSignReminder. The dialog's resend
     * row calls it for types 2 and 3. The reply arrives in onResult, while onStart and onFinish
     * only show the sending and no-network messages.
     */
    private void resendToRecipient(int noteID, int classId, String noteName, String noteTitle) {
        Activity activity = activityRef.get();
        if (activity == null) return;
        new NotSignReminder(activity).sendNotSignReminder(noteID, classId, noteName, noteTitle, new NotSignReminder.NotSignReminderCallback() {
            @Override
            public void onStart() {
                showMessage(0,activity.getResources().getString(R.string.sending));
            }

            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt returns 0 when the key is absent or not a number. A reply without
                    // responseStatus therefore takes the success branch.
                    int responseStatus = jsonObject.optInt("responseStatus");

                    if (responseStatus == 0) {
                        showMessage(tipHelper.iconMode, activity.getResources().getString(R.string.send_success));
                    } else {
                        // A non-zero status shows the server's error text as produced by
                        // ResponseUtil as a text-mode popup.
                        String message = ResponseUtil.getErrorMessage(jsonObject);
                        showMessage(tipHelper.textMode, message);
                    }
                } catch (Exception e) {
                    // Any parse failure, for example a body that is not JSON, ends in the generic
                    // send-failed text.
                    showMessage(tipHelper.textMode, activity.getResources().getString(R.string.send_failed));
                }
            }

            @Override
            public void onFinish() {
                // Shows the no-network text as a long toast each time the helper calls onFinish.
                ShareNotifier.getInstance().showLongToast(activity, activity.getResources().getString(R.string.no_network));
            }
        });
    }


    /**
     * Resends the note to the listed students' parents through SendNoteApi. The type-1 resend
     * button passes a comma-joined id list with a trailing comma and an empty name list. userId
     * comes from preferences and is "" when none is stored. onSuccess only shows "sending"; the
     * reply is parsed in onError.
     */
    private void resendToStudents(int noteId, String studentIdList, String studentNameList) {
        Activity activity = activityRef.get();
        if (activity == null) return;
        String userId = PreferenceHelper.getString(activity, "userId", "");

        new SendNoteApi(activity).sendNoteToParent(userId, noteId, studentIdList, studentNameList, new SendNoteApi.SendNoteCallback() {
            @Override
            public void onSuccess() {
                showMessage(0,activity.getResources().getString(R.string.sending));
            }

            @Override
            public void onError(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int responseStatus = jsonObject.optInt("responseStatus");

                    // Status 0 is only the transport result. The real outcome is in
                    // responseData.sendStatus.
                    if (responseStatus == 0) {
                        JSONObject responseData = jsonObject.optJSONObject("responseData");
                        if (responseData != null && responseData.length() > 0) {
                            // sendStatus 0 shows send_success with an icon, 2 shows has_send with
                            // an icon, and 1 or any other value shows send_failed1. For example
                            // {"responseStatus":0,"responseData":{"sendStatus":2}} yields
                            // has_send. An absent or empty responseData also yields send_failed1.
                            int status = responseData.optInt("sendStatus");
                            if (status == 0) {
                                showMessage(tipHelper.iconMode, activity.getResources().getString(R.string.send_success));
                            } else if (status == 1) {
                                showMessage(tipHelper.textMode, activity.getResources().getString(R.string.send_failed1));
                            } else if (status == 2) {
                                showMessage(tipHelper.iconMode, activity.getResources().getString(R.string.has_send));
                            } else {
                                showMessage(tipHelper.textMode, activity.getResources().getString(R.string.send_failed1));

                            }
                        } else {

                            showMessage(tipHelper.textMode, activity.getResources().getString(R.string.send_failed1));

                        }
                    } else if (jsonObject.optInt("responseStatus") == 1) {
                        // Status 1 prefers the server's message and falls back to send_failed1
                        // when that message is empty.
                        String message = ResponseUtil.getErrorMessage(jsonObject);
                        if (!message.isEmpty()) {

                            showMessage(tipHelper.textMode, message);

                        } else {

                            showMessage(tipHelper.textMode, activity.getResources().getString(R.string.send_failed1));

                        }
                    } else {

                        showMessage(tipHelper.textMode, activity.getResources().getString(R.string.send_failed1));

                    }
                } catch (Exception e) {

                    // Malformed replies end in the same send_failed1 text as a declined send.
                    showMessage(tipHelper.textMode, activity.getResources().getString(R.string.send_failed1));

                }
            }

            @Override
            public void onComplete() {
                ShareNotifier.getInstance().showLongToast(activity, activity.getResources().getString(R.string.no_network));
            }
        });
    }


    /**
     * Loads the read list of one note, refreshes the local record and cache, then opens a type-1
     * dialog. The call is dropped while a dialog is showing, so a double tap cannot stack two
     * requests on an open dialog. primary is forwarded as showStatusDialog's judgeOutofDate, which
     * decides whether the resend row appears.
     */
    public void loadReadStatus(boolean primary, Record record, String recordName, ReadStatusCallback callback) {
        Activity activity = activityRef.get();
        if (activity == null || dialogShowing) return;
        // The note id is sent as a decimal string with an empty first argument. onSuccess only
        // switches the loading state on, and the reply body is handled in onFailure.
        new MessageSender(activity).sendMessage("", "" + record.noteID, new MessageSender.MessageCallback() {
            @Override
            public void onSuccess() {
                // Loading state 1 shows the getting-data indicator. The finally block below always
                // sets state 2, so the indicator is cleared on success, on error status and on
                // exceptions alike.
                ShareNotifier.getInstance().setLoadingState(activity, 1, activity.getResources().getString(R.string.getting_data));
            }

            @Override
            public void onFailure(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int responseStatus = jsonObject.optInt("responseStatus");

                    if (responseStatus == 0) {
                        // For this request responseData is an array, and only its first element is
                        // used. An empty or absent array leaves everything unchanged and shows
                        // nothing beyond clearing the indicator.
                        JSONArray jsonArray = jsonObject.optJSONArray("responseData");

                        if (jsonArray != null && jsonArray.length() > 0) {
                            //解析数据并更新回执数据
                            JSONObject jsonObject1 = jsonArray.optJSONObject(0);
                            ContentValues values = new ContentValues();
                            // Writes the read_num and read columns of the local record row. The
                            // row is matched by the noteId in the reply together with this
                            // record's objId and objType.
                            values.put("read_num", jsonObject1.optInt("readNum"));
                            values.put("read", jsonObject1.optInt("read"));
                            RecordDao recordDao = new RecordDao(activity);
                            recordDao.updateRecordByNote(jsonObject1.optInt("noteId"), record.objId, record.objType, values);
                            //根据返回数据取得已读未读列表

                            JSONArray readJsonArray = jsonObject1.optJSONArray("readNumList");
                            // Absent lists are parsed from "[]", so both lists are empty rather
                            // than null. Later size() and isEmpty() calls rely on that.
                            ArrayList<RecoderReadStatus> readNumList = new Gson().fromJson(readJsonArray != null ? readJsonArray.toString() : "[]", new TypeToken<ArrayList<RecoderReadStatus>>() {
                            }.getType());
                            JSONArray notReadJsonArray = jsonObject1.optJSONArray("NotReadNumList");
                            ArrayList<RecoderReadStatus> NotReadNumList = new Gson().fromJson(notReadJsonArray != null ? notReadJsonArray.toString() : "[]", new TypeToken<ArrayList<RecoderReadStatus>>() {
                            }.getType());
                            // The in-memory Record is updated only when the reply is about the
                            // same note. The database row above is written either way.
                            if (record.noteID == jsonObject1.optInt("noteId")) {
                                record.readNum = jsonObject1.optInt("readNum");
                                record.read = jsonObject1.optInt("read");
                            }
                            // Called before the dialog opens so the caller can refresh its own row
                            // from the updated Record first.
                            callback.onLoaded();
                            // Checked again because the reply arrives asynchronously, after the
                            // entry check. primary false hides the progress bar, since the full
                            // list is already present.
                            if (!dialogShowing) {
                                showStatusDialog(false, primary, 1, record.noteID, readNumList, NotReadNumList, record.classId, recordName);
                            }
                            //删除已读未读数据在更新
                            String userId = PreferenceHelper.getString(activity, "userId", "");
                            // The cached rows of this user and note are replaced rather than
                            // merged. Old rows are deleted first, then the read list is stored
                            // with flag 1 and the unread list with flag 0. This runs after the
                            // dialog is shown, so a database error here still leaves the dialog
                            // open and then shows the check_detail_failed toast.
                            ReadStatusDao dao = new ReadStatusDao(activity);
                            if (dao.getReadCount(userId, record.noteID) > 0) {
                                dao.deleteReadStatus(userId, record.noteID);
                            }
                            dao.insertReadStatus(userId, record.noteID, 1, readNumList);
                            dao.insertReadStatus(userId, record.noteID, 0, NotReadNumList);

                        }
                    } else {
                        // A non-zero status shows the server's message as a short toast. No dialog
                        // opens.
                        String message = ResponseUtil.getErrorMessage(jsonObject);
                        ShareNotifier.getInstance().showShortToast(activity, message);

                    }
                } catch (Exception e) {
                    // Any exception during parsing or storage shows the generic check-failed toast
                    // and logs the message.
                    ShareNotifier.getInstance().showShortToast(activity, activity.getResources().getString(R.string.check_detail_failed));
                    LogUtils.logInfo(getClass(), "查询记录已读状态：异常：" + e.getMessage());
                } finally {
                    ShareNotifier.getInstance().setLoadingState(activity, 2, "");
                }

            }

            @Override
            public void onComplete() {
                // Shows the no-network text as a long toast each time the helper calls onComplete.
                ShareNotifier.getInstance().showLongToast(activity, activity.getResources().getString(R.string.no_network));
            }
        });
    }

    /**
     * Loads parents' read status for an exam transcript and opens a type-1 dialog. There is no
     * entry check on dialogShowing, so the request is always sent and only the dialog is skipped
     * if one is open. The dialog receives transcriptsId as its note id, examType in the class-id
     * slot and studentNameList as the name, and these reach the resend call if the button is
     * tapped.
     */
    public void loadExamReadStatus(boolean isPrimary, int examType, int transcriptsId, String classList, int subjectId, String studentNameList, ReadStatusCallback callback) {
        Activity activity = activityRef.get();
        if (activity == null) return;

        new ReadReportFetcher(activity).fetchReadReportList(examType, transcriptsId, classList, subjectId, new ReadReportFetcher.ReadReportCallback() {
            @Override
            public void onStart() {
                ShareNotifier.getInstance().setLoadingState(activity, 1, activity.getResources().getString(R.string.getting_data));
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("responseStatus") == 0) {
                        // Here responseData is a single object, not an array. A null object leaves
                        // nothing to do except clear the indicator.
                        JSONObject jsonObject1 = jsonObject.optJSONObject("responseData");
                        if (jsonObject1 != null) {
                            ContentValues values = new ContentValues();
                            // Stores the reply's read count as read_num of the local exam row for
                            // the current user and the transcriptsId from the reply.
                            values.put("read_num", jsonObject1.optInt("read"));
                            ExamInfoDao dao = new ExamInfoDao(activity);
                            int transcripts_id = jsonObject1.optInt("transcriptsId");
                            dao.updateExamInfo(PreferenceHelper.getString(activity, "userId", ""), transcripts_id, values);
                            JSONArray readJsonArray = jsonObject1.optJSONArray("readNumList");
                            List<RecoderReadStatus> readNumList = new Gson().fromJson(readJsonArray != null ? readJsonArray.toString() : "[]", new TypeToken<ArrayList<RecoderReadStatus>>() {
                            }.getType());
                            JSONArray notReadJsonArray = jsonObject1.optJSONArray("NotReadNumList");
                            List<RecoderReadStatus> NotReadNumList = new Gson().fromJson(notReadJsonArray != null ? notReadJsonArray.toString() : "[]", new TypeToken<ArrayList<RecoderReadStatus>>() {
                            }.getType());
                            // Reports the server's read total, which can differ from the list size
                            // shown in the dialog labels.
                            callback.onCountLoaded(jsonObject1.optInt("read"));
                            if (!dialogShowing) {
                                showStatusDialog(false, isPrimary, 1, transcripts_id, readNumList, NotReadNumList, examType, studentNameList);
                            }
                        }
                    } else {
                        String message = ResponseUtil.getErrorMessage(jsonObject);
                        ShareNotifier.getInstance().showShortToast(activity, message);
                    }
                } catch (Exception e) {
                    // Exceptions are only logged here, without a toast, unlike loadReadStatus.
                    LogUtils.logInfo(getClass(), "查看考试成绩的家长阅读情况-异常：" + e.getMessage());
                } finally {
                    ShareNotifier.getInstance().setLoadingState(activity, 2, "");
                }
            }

            @Override
            public void onFinish() {
                ShareNotifier.getInstance().showShortToast(activity, activity.getResources().getString(R.string.no_network));
            }
        });
    }

    /**
     * Signature counterpart of loadExamReadStatus. It uses the signature fields and the
     * signatureNumList and NotSignatureNumList arrays, stores the count under the "sing_num"
     * column, and opens a type-2 dialog whose remind button calls resendToRecipient.
     */
    public void loadExamSignStatus(boolean primary, int examType, int transcriptsId, String classList, int subjectId, String studentNameList, ReadStatusCallback callback) {
        Activity activity = activityRef.get();
        if (activity == null) return;
        new SignatureReportApi(activity).getSignatureReportList(examType, transcriptsId, classList, subjectId, new SignatureReportApi.SignatureReportCallback() {
            @Override
            public void onSuccess() {
                ShareNotifier.getInstance().setLoadingState(activity, 1, activity.getResources().getString(R.string.getting_data));
            }

            @Override
            public void onError(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("responseStatus") == 0) {
                        JSONObject jsonObject1 = jsonObject.optJSONObject("responseData");
                        // The ContentValues object is created even when responseData is null, but
                        // it is only used inside the null check.
                        ContentValues values = new ContentValues();
                        if (jsonObject1 != null) {
                            values.put("sing_num", jsonObject1.optInt("signature"));
                            ExamInfoDao dao = new ExamInfoDao(activity);
                            int transcripts_id = jsonObject1.optInt("transcriptsId");
                            dao.updateExamInfo(PreferenceHelper.getString(activity, "userId", ""), transcripts_id, values);
                            JSONArray readJsonArray = jsonObject1.optJSONArray("signatureNumList");
                            List<RecoderReadStatus> readNumList = new Gson().fromJson(readJsonArray != null ? readJsonArray.toString() : "[]", new TypeToken<ArrayList<RecoderReadStatus>>() {
                            }.getType());
                            JSONArray notReadJsonArray = jsonObject1.optJSONArray("NotSignatureNumList");
                            List<RecoderReadStatus> NotReadNumList = new Gson().fromJson(notReadJsonArray != null ? notReadJsonArray.toString() : "[]", new TypeToken<ArrayList<RecoderReadStatus>>() {
                            }.getType());
                            // Reports the server's signature total rather than the length of the
                            // signed list.
                            callback.onCountLoaded(jsonObject1.optInt("signature"));
                            if (!dialogShowing) {
                                showStatusDialog(false, primary, 2, transcripts_id, readNumList, NotReadNumList, examType, studentNameList);
                            }
                        }
                    } else {
                        String message = ResponseUtil.getErrorMessage(jsonObject);
                        ShareNotifier.getInstance().showShortToast(activity, message);
                    }
                } catch (Exception e) {
                    LogUtils.logInfo(getClass(), "查看考试成绩的家长签字情况-异常：" + e.getMessage());
                } finally {
                    ShareNotifier.getInstance().setLoadingState(activity, 2, "");
                }
            }

            @Override
            public void onComplete() {
                ShareNotifier.getInstance().showShortToast(activity, activity.getResources().getString(R.string.no_network));

            }
        });
    }

    /**
     * Signature or completion counterpart of loadReadStatus for a note, with the same entry check
     * on dialogShowing, the same loading-state handling and the same cache replacement. The reply
     * is handled in onResponse and no-network in onError.
     */
    public void loadSignStatus(boolean primary, Record record, String recordName, ReadStatusCallback callback) {
        Activity activity = activityRef.get();
        if (activity == null || dialogShowing) return;
        new SendSignatureApi(activity).sendSignature("", "" + record.noteID, new SendSignatureApi.SendSignatureCallback() {
            @Override
            public void onStart() {
                ShareNotifier.getInstance().setLoadingState(activity, 1, activity.getResources().getString(R.string.getting_data));
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int responseStatus = jsonObject.optInt("responseStatus");

                    if (responseStatus == 0) {
                        JSONArray jsonArray = jsonObject.optJSONArray("responseData");

                        if (jsonArray != null && jsonArray.length() > 0) {
                            //解析数据并更新回执数据
                            JSONObject jsonObject1 = jsonArray.optJSONObject(0);
                            ContentValues values = new ContentValues();
                            // The reply's signature count goes to sign_num and signatureNum goes
                            // to read_num. The same pairing is applied to the in-memory Record
                            // below when the note ids match.
                            values.put("sign_num", jsonObject1.optInt("signature"));
                            values.put("read_num", jsonObject1.optInt("signatureNum"));
                            RecordDao recordDao = new RecordDao(activity);
                            recordDao.updateRecordByNote(jsonObject1.optInt("noteId"), record.objId, record.objType, values);
                            JSONArray readJsonArray = jsonObject1.optJSONArray("signatureNumList");
                            ArrayList<RecoderReadStatus> readNumList = new Gson().fromJson(readJsonArray != null ? readJsonArray.toString() : "[]", new TypeToken<ArrayList<RecoderReadStatus>>() {
                            }.getType());
                            JSONArray notReadJsonArray = jsonObject1.optJSONArray("NotSignatureNumList");
                            ArrayList<RecoderReadStatus> NotReadNumList = new Gson().fromJson(notReadJsonArray != null ? notReadJsonArray.toString() : "[]", new TypeToken<ArrayList<RecoderReadStatus>>() {
                            }.getType());
                            if (record.noteID == jsonObject1.optInt("noteId")) {
                                record.readNum = jsonObject1.optInt("signatureNum");
                                record.signatureNum = jsonObject1.optInt("signature");
                            }
                            callback.onLoaded();
                            if (!dialogShowing) {
                                // Picks the dialog type. A non-empty attachment URL gives 4
                                // (download, no resend row). Otherwise an isTask of 1, 4 or 5
                                // gives 3 (completion), and anything else gives 2 (signature). For
                                // example, isTask 4 without a file gives 3, and isTask 2 without a
                                // file gives 2.
                                int type;
                                if(record.noteFileUrl!=null && record.noteFileUrl.noteFileUrl!=null && !record.noteFileUrl.noteFileUrl.isEmpty()){
                                    type = 4;
                                }else {
                                    type = record.isTask == 1 || record.isTask == 4 || record.isTask == 5 ? 3 : 2;
                                }
                                showStatusDialog(false, primary,type, record.noteID, readNumList, NotReadNumList, record.classId, recordName);
                            }
                            //删除已读未读数据在更新
                            String userId = PreferenceHelper.getString(activity, "userId", "");
                            ReadStatusDao dao = new ReadStatusDao(activity);
                            if (dao.getReadCount(userId, record.noteID) > 0) {
                                dao.deleteReadStatus(userId, record.noteID);
                            }
                            // Signature lists are cached with insertSignStatus, flag 1 for signed
                            // and 0 for unsigned, after the same delete-if-present step used for
                            // read status.
                            dao.insertSignStatus(userId, record.noteID, 1, readNumList);
                            dao.insertSignStatus(userId, record.noteID, 0, NotReadNumList);
                        }
                    } else {
                        String message = ResponseUtil.getErrorMessage(jsonObject);
                        ShareNotifier.getInstance().showShortToast(activity, message);

                    }
                } catch (Exception e) {
                    ShareNotifier.getInstance().showShortToast(activity, activity.getResources().getString(R.string.check_detail_failed));
                    LogUtils.logInfo(getClass(), "查询记录家长签字状态：异常：" + e.getMessage());
                } finally {
                    ShareNotifier.getInstance().setLoadingState(activity, 2, "");
                }
            }

            @Override
            public void onError() {
                ShareNotifier.getInstance().showLongToast(activity, activity.getResources().getString(R.string.no_network));

            }
        });
    }

    /**
     * Fetches one more page of the read list, selected by recordName, noteID, recordTime and
     * pageCount. It shows no loading indicator, and onStart and onFinish do nothing. Every
     * failure, including malformed JSON, is swallowed without a message.
     */
    public void loadReadPage(String recordName, Record record, String recordTime, int pageCount, ReadStatusCallback callback) {
        Activity activity = activityRef.get();
        if (activity == null) return;
        String userId = PreferenceHelper.getString(activity, "userId", "");
        new UnreadMessageRequest(activity).requestUnreadMessage(recordName, record.noteID, recordTime, pageCount, new UnreadMessageRequest.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int responseStatus = jsonObject.optInt("responseStatus");
                    if (responseStatus == 0) {
                        JSONObject responseData = jsonObject.optJSONObject("responseData");
                        // A page for a different note is ignored entirely. This covers a reply
                        // that arrives after the user has opened another note's dialog.
                        if (responseData == null || record.noteID != responseData.optInt("noteId")) {
                            return;
                        }
                        JSONArray readJsonArray = responseData.optJSONArray("readNumList");
                        ArrayList<RecoderReadStatus> readNumList = new Gson().fromJson(readJsonArray != null ? readJsonArray.toString() : "[]", new TypeToken<ArrayList<RecoderReadStatus>>() {
                        }.getType());
                        JSONArray notReadJsonArray = responseData.optJSONArray("NotReadNumList");
                        List<RecoderReadStatus> NotReadNumList = new Gson().fromJson(notReadJsonArray != null ? notReadJsonArray.toString() : "[]", new TypeToken<ArrayList<RecoderReadStatus>>() {
                        }.getType());
                        // Hides the progress bar of the last built dialog whether or not that
                        // dialog is still open.
                        if (loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }
                        // Only while a dialog is showing: read entries are appended to the
                        // existing list, but the unread list is replaced, because each page
                        // carries the full current unread set. The done count comes from the
                        // server's read total and the pending count from the new list's size.
                        if (dialogShowing) {
                            readAdapter.records.addAll(readNumList);
                            readAdapter.notifyDataSetChanged();
                            unreadAdapter.records = NotReadNumList;
                            unreadAdapter.notifyDataSetChanged();
                            //更新统计数量
                            updateCountText(1, responseData.optInt("read"), NotReadNumList.size());
                        }

                        //更新回执数据
                        ReadStatusDao dao = new ReadStatusDao(activity);
                        dao.markReadStatus(userId, record.noteID, readNumList);
                        ContentValues values = new ContentValues();
                        values.put("read", responseData.optInt("read"));
                        RecordDao recordDao = new RecordDao(activity);
                        recordDao.updateRecordByNote(responseData.optInt("noteId"), record.objId, record.objType, values);
                        callback.onCountLoaded(responseData.optInt("read"));
                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Fetches one more page of the signature or completion list, as loadReadPage does for reads.
     * This variant does not check responseStatus: any reply with a responseData whose noteId
     * matches is processed, and every exception is swallowed.
     */
    public void loadSignPage(String recordName, Record record, String recordTime, int pageCount, ReadStatusCallback callback) {
        Activity activity = activityRef.get();
        if (activity == null) return;
        String userId = PreferenceHelper.getString(activity, "userId", "");
        new UnsignedMessageFetcher(activity).fetchUnsignedMessages(recordName, record.noteID, record.classId, recordTime, pageCount, new UnsignedMessageFetcher.UnsignedMessageCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject responseData = jsonObject.optJSONObject("responseData");
                    if (responseData == null || record.noteID != responseData.optInt("noteId")) {
                        return;
                    }
                    JSONArray readJsonArray = responseData.optJSONArray("signatureNumList");
                    ArrayList<RecoderReadStatus> readNumList = new Gson().fromJson(readJsonArray != null ? readJsonArray.toString() : "[]", new TypeToken<ArrayList<RecoderReadStatus>>() {
                    }.getType());
                    JSONArray notReadJsonArray = responseData.optJSONArray("NotSignatureNumList");
                    List<RecoderReadStatus> NotReadNumList = new Gson().fromJson(notReadJsonArray != null ? notReadJsonArray.toString() : "[]", new TypeToken<ArrayList<RecoderReadStatus>>() {
                    }.getType());
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    if (dialogShowing) {
                        readAdapter.records.addAll(readNumList);
                        readAdapter.notifyDataSetChanged();
                        unreadAdapter.records = NotReadNumList;
                        unreadAdapter.notifyDataSetChanged();
                        // Recomputes the dialog type with the same rule as loadSignStatus, so the
                        // relabelled counts match the wording the dialog was opened with.
                        int type;
                        if(record.noteFileUrl ==null || record.noteFileUrl.noteFileUrl==null || record.noteFileUrl.noteFileUrl.isEmpty()){
                            type = record.isTask == 1 || record.isTask == 4 || record.isTask == 5 ? 3 : 2;
                        }else {
                            type = 4;
                        }
                        //更新统计数量
                        updateCountText(type, responseData.optInt("signatureNum"), NotReadNumList.size());
                    }

                    //更新回执数据
                    ReadStatusDao dao = new ReadStatusDao(activity);
                    // Marks the page's entries as signed in the cache, stores signatureNum in the
                    // sign_num column, and reports that same number to the caller.
                    dao.markSignedStatus(userId, record.noteID, readNumList);
                    ContentValues values = new ContentValues();
                    values.put("sign_num", responseData.optInt("signatureNum"));
                    RecordDao recordDao = new RecordDao(activity);
                    recordDao.updateRecordByNote(responseData.optInt("noteId"), record.objId, record.objType, values);
                    callback.onCountLoaded(responseData.optInt("signatureNum"));
                } catch (Exception e) {
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    // type: 1 已读, 2 签字, 3 完成, 其他 下载
    @SuppressLint("SetTextI18n")
    public void showStatusDialog(boolean primary,boolean judgeOutofDate,int type, int noteId, List<RecoderReadStatus> readNumList, List<RecoderReadStatus> NotReadNumList, int classID, String noteName) {
        // Builds a new dialog on every call and rebinds all shared view references, loadingView
        // and both adapters to it. Count labels use the list sizes. primary only toggles the
        // progress bar, and judgeOutofDate together with a type other than 4 enables the resend
        // row. Both lists must be non-null, which the loaders here ensure by parsing absent arrays
        // as "[]".
        Activity activity = activityRef.get();
        if (activity == null) return;
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View view = View.inflate(activity, R.layout.dialog_recoder_read_new, null);
        readCountView = new WeakReference<>(view.findViewById(R.id.tv_read));
        unreadCountView = new WeakReference<>(view.findViewById(R.id.tv_unread));
        loadingBar = new WeakReference<>(view.findViewById(R.id.pb_loading_unread));
        ListView lvRead = view.findViewById(R.id.lv_read_parent);
        ListView lvUnread = view.findViewById(R.id.lv_unread_parent);
        resendLayout = new WeakReference<>(view.findViewById(R.id.rl_resend));
        resendButtonText = new WeakReference<>(view.findViewById(R.id.tv_unread_resend));

        // The locals shadow the fields on purpose. Each weak reference is read once, and the click
        // listener below captures these strong locals.
        TextView readCountView = this.readCountView != null ? this.readCountView.get() : null;
        TextView unreadCountView = this.unreadCountView != null ? this.unreadCountView.get() : null;
        TextView resendButton = this.resendButtonText != null ? this.resendButtonText.get() : null;
        RelativeLayout resendLayout = this.resendLayout != null ? this.resendLayout.get() : null;
        ProgressBar progressBar = this.loadingBar != null ? this.loadingBar.get() : null;
        loadingView = progressBar;
        if (progressBar != null) {
            progressBar.setVisibility(primary ? View.VISIBLE : View.GONE);
        }

        // Labels are set only when all three text views exist. For type 4 the resend button text
        // is left as the layout provides it, because that row is hidden anyway.
        if (null != readCountView && null != unreadCountView && null != resendButton) {
            //设置已读未读列表数量
            if (type == 1) {

                readCountView.setText(activity.getResources().getString(R.string.has_read) + "（" + readNumList.size() + "）" + activity.getResources().getString(R.string.person));
                unreadCountView.setText(activity.getResources().getString(R.string.unread) + "（" + NotReadNumList.size() + "）" + activity.getResources().getString(R.string.person));
                resendButton.setText(activity.getResources().getString(R.string.unread_retransmission));
            } else if (type == 2) {

                readCountView.setText(activity.getResources().getString(R.string.signed) + "（" + readNumList.size() + "）" + activity.getResources().getString(R.string.person));
                unreadCountView.setText(activity.getResources().getString(R.string.unsign) + "（" + NotReadNumList.size() + "）" + activity.getResources().getString(R.string.person));
                resendButton.setText(activity.getResources().getString(R.string.unsigned_reminder));
            } else if (type == 3) {
                readCountView.setText(activity.getResources().getString(R.string.finished) + "（" + readNumList.size() + "）" + activity.getResources().getString(R.string.person));
                unreadCountView.setText(activity.getResources().getString(R.string.unfinished) + "（" + NotReadNumList.size() + "）" + activity.getResources().getString(R.string.person));
                resendButton.setText(activity.getResources().getString(R.string.incomplete_reminder));
            }else {
                readCountView.setText(activity.getResources().getString(R.string.downloaded) + "（" + readNumList.size() + "）" + activity.getResources().getString(R.string.person));
                unreadCountView.setText(activity.getResources().getString(R.string.undownloaded) + "（" + NotReadNumList.size() + "）" + activity.getResources().getString(R.string.person));
            }
        }
        // The close icon is the only way to dismiss, since the dialog is made non-cancelable
        // below.
        ImageView close = view.findViewById(R.id.iv_close);
        close.setOnTouchListener(new ScaleTouchListener());
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        //设置已读人员列表适配器
        readAdapter = new StatusListAdapter(activity, 1, readNumList);
        unreadAdapter = new StatusListAdapter(activity, 0, NotReadNumList);
        lvRead.setAdapter(readAdapter);
        lvUnread.setAdapter(unreadAdapter);
        // With nobody pending, the row is disabled and greyed and no click listener is attached.
        // Otherwise it is enabled, shown in green, and wired to the resend calls.
        if (judgeOutofDate&&type!=4) {
            if (resendLayout != null) resendLayout.setVisibility(View.VISIBLE);
            Drawable drawable;
            if (NotReadNumList == null || NotReadNumList.isEmpty()) {
                if (resendLayout != null) resendLayout.setEnabled(false);
                if (resendButton != null)
                    resendButton.setTextColor(Color.parseColor("#b4b2b2"));
                if (type == 1) {
                    drawable = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.resend_recoder_class_, null);
                } else if (type == 2) {
                    drawable = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.icon_remind_disable, null);
                } else {
                    drawable = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.icon_remind_disable, null);
                }
            } else {
                if (resendLayout != null) resendLayout.setEnabled(true);
                if (resendButton != null)
                    resendButton.setTextColor(Color.parseColor("#1E9D59"));
                if (type == 1) {
                    drawable = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.resend_recoder_class, null);
                } else if (type == 2) {
                    drawable = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.icon_remind_enable, null);
                } else {
                    drawable = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.icon_remind_enable, null);
                }
                if (resendLayout != null) resendLayout.setOnClickListener(v -> {
                    // Checked again at click time, because the page loaders can replace the
                    // pending list after the dialog opens.
                    if (NotReadNumList == null || NotReadNumList.isEmpty()) {
                        return;
                    }
                    if (type == 1) {
                        // Type 1 resends to the pending students by id. For example, ids 12 and 34
                        // give "12,34,", trailing comma included.
                        StringBuilder builder = new StringBuilder();

                        for (int i = 0; i < NotReadNumList.size(); i++) {
                            builder.append(NotReadNumList.get(i).studentId).append(",");
                        }
                        if (builder.toString() == null || builder.toString().isEmpty())return;
                        resendToStudents(noteId, builder.toString(), "");
                    } else if (type == 2) {
                        resendToRecipient(noteId, classID, noteName, layoutHelper.getVersionName(activity));
                    } else {
                        resendToRecipient(noteId, classID, noteName, layoutHelper.getVersionName(activity));
                    }
                });

            }
            // setCompoundDrawables draws nothing for a drawable without bounds, so bounds are set
            // to the drawable's minimum size first, with 3dp between icon and text.
            if (drawable != null && resendButton != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                resendButton.setCompoundDrawablePadding(layoutHelper.dpToPx(activity, 3.0F));
                resendButton.setCompoundDrawables(drawable, null, null, null);
            }
        } else {
            if (resendLayout != null) resendLayout.setVisibility(View.GONE);
        }
        // Blocks both the back key and outside touches, so dismissal always goes through the close
        // icon and its listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // The custom view is set after show() so it replaces the content AlertDialog installs when
        // it is first shown.
        dialog.getWindow().setContentView(view);
        // Set only once the dialog is on screen. The dismiss listener resets it, which lets the
        // next loadReadStatus or loadSignStatus proceed.
        dialogShowing = true;
        dialog.setOnDismissListener(dialog1 -> dialogShowing = false);
    }

    /**
     * Rewrites the count labels of the last built dialog with the given numbers; views that have
     * been collected are skipped. For example, (2, 5, 0) sets the signed and unsigned labels to 5
     * and 0 and then disables and greys the remind row. When notRead is above zero, the row's
     * enabled state, colour and icon are left as showStatusDialog set them.
     */
    @SuppressLint("SetTextI18n")
    void updateCountText(int type, int read, int notRead) {
        Context context = activityRef.get();
        if (context == null) return;

        TextView readCountView = this.readCountView != null ? this.readCountView.get() : null;
        TextView unreadCountView = this.unreadCountView != null ? this.unreadCountView.get() : null;
        TextView resendButton = this.resendButtonText != null ? this.resendButtonText.get() : null;
        RelativeLayout resendLayout = this.resendLayout != null ? this.resendLayout.get() : null;

        if (type == 1) {

            if (readCountView != null)
                readCountView.setText(context.getResources().getString(R.string.has_read) + "（" + read + "）" + context.getResources().getString(R.string.person));
            if (unreadCountView != null)
                unreadCountView.setText(context.getResources().getString(R.string.unread) + "（" + notRead + "）" + context.getResources().getString(R.string.person));
        } else if (type == 2) {
            if (readCountView != null)
                readCountView.setText(context.getResources().getString(R.string.signed) + "（" + read + "）" + context.getResources().getString(R.string.person));
            if (unreadCountView != null)
                unreadCountView.setText(context.getResources().getString(R.string.unsign) + "（" + notRead + "）" + context.getResources().getString(R.string.person));
        } else if (type == 3) {
            if (readCountView != null)
                readCountView.setText(context.getResources().getString(R.string.finished) + "（" + read + "）" + context.getResources().getString(R.string.person));
            if (unreadCountView != null)
                unreadCountView.setText(context.getResources().getString(R.string.unfinished) + "（" + notRead + "）" + context.getResources().getString(R.string.person));
        }else {

            if (readCountView != null)
                readCountView.setText(context.getResources().getString(R.string.downloaded) + "（" + read + "）" + context.getResources().getString(R.string.person));
            if (unreadCountView != null)
                unreadCountView.setText(context.getResources().getString(R.string.undownloaded) + "（" + notRead + "）" + context.getResources().getString(R.string.person));
        }

        Drawable drawable;
        // Zero pending means nothing is left to remind, so the row is disabled in the same way as
        // an initially empty list.
        if (notRead == 0) {
            if (resendLayout != null) resendLayout.setEnabled(false);
            if (resendButton != null)
                resendButton.setTextColor(Color.parseColor("#b4b2b2"));
            if (type == 1) {
                drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.resend_recoder_class_, null);

            } else if (type == 2) {
                drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon_remind_disable, null);
            } else {
                drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon_remind_disable, null);
            }
            if (drawable != null && resendButton != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                resendButton.setCompoundDrawablePadding(layoutHelper.dpToPx(context, 3.0F));
                resendButton.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }
    /**
     * Binds a list of RecoderReadStatus rows to name and time text views. records is public and is
     * mutated or replaced from outside, so callers must call notifyDataSetChanged afterwards, as
     * the page loaders do.
     */
    public static class StatusListAdapter extends BaseAdapter {
        private final Context context;
        /**
         * 1 marks the done list. Any other value, 0 as used here, marks the pending list.
         */
        int mode;
        public List<RecoderReadStatus> records;

        public StatusListAdapter(Context context, int mode, List<RecoderReadStatus> records) {
            this.context = context;
            this.mode = mode;
            this.records = records;
        }

        @Override
        public int getCount() {
            // A null list shows as zero rows instead of failing.
            return records != null ? records.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a null element. A position outside the list still throws from get.
            return (records != null && records.get(position) != null) ? records.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable when rows are added or the
            // list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates only when there is no view to recycle, and caches the two child views in
            // the tag so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_parent, null);
                holder.nameView = convertView.findViewById(R.id.tv_student_name);
                holder.timeView = convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Set for every row before either branch, because recycled views still hold the
            // previous row's name.
            holder.nameView.setText(records.get(position).studentName);
            if (mode == 1) {
                holder.nameView.setTextColor(Color.parseColor("#B4B2B2"));
                if (records.get(position) != null) {
                    // messageTime is in seconds and formatDate takes milliseconds, so for example
                    // 60 becomes 60000.
                    holder.timeView.setText(new TimeUtils().formatDate(records.get(position).messageTime * 1000L));
                    holder.timeView.setVisibility(View.VISIBLE);
                } else {
                    holder.timeView.setVisibility(View.GONE);
                }
            } else {
                holder.nameView.setTextColor(Color.parseColor("#636363"));
                if (records.get(position) != null) {
                    // Both outcomes set visibility explicitly, because a recycled view may still
                    // show the hint from another student.
                    if (records.get(position).studentSMSType == 1) {
                        holder.timeView.setVisibility(View.VISIBLE);
                        holder.timeView.setText(context.getString(R.string.sms_already_sent));
                    } else {
                        holder.timeView.setVisibility(View.GONE);
                    }
                } else {
                    holder.timeView.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Per-row cache of child views, kept in each row view's tag.
         */
        public static class ViewHolder {
            TextView nameView;
            TextView timeView;
        }
    }


}
