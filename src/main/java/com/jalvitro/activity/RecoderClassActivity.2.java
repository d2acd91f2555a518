package com.jalvitro.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitro.R;
import com.jalvitro.bean.Record;
import com.jalvitro.bean.Vote;
import com.jalvitro.getdata.ClassNoticeRequest;
import com.jalvitro.getdata.TeacherInfoUploadApi;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.RecordNoteTimeComparator;
import com.jalvitro.utils.RecordTimeComparator;
import com.jalvitro.utils.ShareNotifier;
import com.umeng.analytics.MobclickAgent;

import app.db.AudioRelationDao;
import app.db.FileRelationDao;
import app.db.PicRelationDao;
import app.db.RecordDao;
import app.db.UserDao;
import app.db.VideoRelationDao;
import app.db.VoteDao;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import org.json.JSONObject;

public class RecoderClassActivity extends BaseActivity implements View.OnClickListener {

    private ImageView coverImage;
    private TextView examTitleView;

    private AndroidUtils accountHelper;

    private View contentView;
    private ImageLoaderHelper helper;

    private String className = "";

    private int classId;            //班级ID
    private boolean loading = false;

    // 获取分类记录
    private void loadRecords(final int pageIndex, final int noteType, final boolean isLoading) {
        // Fetches one page of class records of the given noteType and merges it into the shared
        // record list. Page 0 replaces the list; noteType 0 puts the page in front, noteType 1
        // puts it after. The time sent is seconds since the epoch, cast to int.
        new ClassNoticeRequest(RecoderClassActivity.this.getApplicationContext()).requestClassNotice(classId,
                (int) (System.currentTimeMillis() / 1000),
                accountHelper.getVersionName(RecoderClassActivity.this.getApplicationContext()), pageIndex,
                noteType, new ClassNoticeRequest.ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        String errorCode = "";
                        try {
                            JSONObject result = new JSONObject(response);
                            // 获取成功
                            if (result.optInt("responseStatus") == 0) {
                                // With status 0 but no responseData array, optJSONArray returns
                                // null and toString throws, so the catch sets the parse error
                                // message.
                                ArrayList<Record> recordArray = new Gson().fromJson(
                                        result.optJSONArray("responseData").toString(),
                                        new TypeToken<ArrayList<Record>>() {
                                        }.getType());
                                if (recordArray != null && recordArray.size() > 0) {

                                    // 进行一次排序
                                    if (noteType == 0) {
                                        // The sort fixes the order in which temp is built below.
                                        // Records of any other noteType stay unsorted and are
                                        // written to the database but never added to temp or the
                                        // list.
                                        Collections.sort(recordArray, new RecordTimeComparator());
                                    } else if (noteType == 1) {
                                        Collections.sort(recordArray, new RecordNoteTimeComparator());
                                    }

                                    RecordDao recordDao = new RecordDao(RecoderClassActivity.this.getApplicationContext());
                                    LinkedList<Record> temp = new LinkedList<>();
                                    for (int i = 0; i < recordArray.size(); i++) {

                                        // 删除该条记录关联的图片信息
                                        if (recordDao.hasRecord(getClassCode(RecoderClassActivity.this),
                                                getSendMode(RecoderClassActivity.this), recordArray
                                                .get(i).noteID, recordArray.get(i).objType)) {
                                            // The local id must be read before deleteRecord
                                            // removes the row. Image and audio relations are keyed
                                            // by this local id, while votes, videos and files use
                                            // the class code and server noteID.
                                            int noteId = recordDao.queryLocalId(
                                                    recordArray.get(i).noteID,
                                                    getSendMode(RecoderClassActivity.this),
                                                    recordArray.get(i).objType);
                                            new PicRelationDao(RecoderClassActivity.this.getApplicationContext())
                                                    .deleteImageRelations("note_id", noteId);
                                            new AudioRelationDao(RecoderClassActivity.this.getApplicationContext()).deleteByNote(noteId);
                                            new VoteDao(RecoderClassActivity.this.getApplicationContext()).deleteVotes(
                                                    getClassCode(RecoderClassActivity.this), recordArray
                                                    .get(i).noteID);

                                            // 删除视频信息
                                            new VideoRelationDao(RecoderClassActivity.this.getApplicationContext())
                                                    .deleteVideoRelations(getClassCode(RecoderClassActivity.this), recordArray
                                                            .get(i).noteID);

                                            // 删除文件
                                            new FileRelationDao(RecoderClassActivity.this.getApplicationContext())
                                                    .deleteFileRelation(getClassCode(RecoderClassActivity.this),
                                                            recordArray.get(i).noteID, "1");

                                            // Removing the stored row and its relations first
                                            // means the insert below replaces a known record
                                            // instead of duplicating it and its attachments.
                                            recordDao.deleteRecord(getClassCode(RecoderClassActivity.this),
                                                    recordArray.get(i).noteID);
                                        }

                                        Record record = recordArray.get(i);
                                        // objId and objName are overwritten with the current send
                                        // mode and note type before storing, whatever the server
                                        // sent.
                                        record.objId = getSendMode(RecoderClassActivity.this);
                                        record.objName = getNoteType(RecoderClassActivity.this);

                                        // The returned record carries the new local id, which the
                                        // image and audio relations below are keyed by.
                                        Record tempRecord = recordDao.insertRecord(getClassCode(RecoderClassActivity.this), record);

                                        // 转换成功保存图片关联信息
                                        if (record.noteFileUrl != null) {
                                            // 保存记录包含的图片
                                            if (record.noteFileUrl.msgImgUrl != null
                                                    && record.noteFileUrl.msgImgUrl.size() > 0) {
                                                tempRecord.noteFileUrl.msgImgUrl = new PicRelationDao(
                                                        RecoderClassActivity.this.getApplicationContext())
                                                        .addImageRelations(record.noteFileUrl.msgImgUrl,
                                                                tempRecord.id, 0);
                                            }
                                            // 保存语音文件关联信息
                                            if (record.noteFileUrl.noteAudioUrl != null
                                                    && record.noteFileUrl.noteAudioUrl.size() > 0) {
                                                tempRecord.noteFileUrl.noteAudioUrl = new AudioRelationDao(
                                                        RecoderClassActivity.this.getApplicationContext()).addAudios(
                                                        record.noteFileUrl.noteAudioUrl, tempRecord.id);
                                            }
                                            // 包含视频信息
                                            if (record.noteFileUrl.mp4list != null && record.noteFileUrl.mp4list.size() > 0) {

                                                tempRecord.noteFileUrl.mp4list = record.noteFileUrl.mp4list;
                                                new VideoRelationDao(RecoderClassActivity.this.getApplicationContext())
                                                        .saveVideoRelations(
                                                                getClassCode(RecoderClassActivity.this),
                                                                record.noteID,
                                                                record.noteFileUrl.mp4list);
                                            }

                                            // 包含文件信息
                                            if (record.noteFileUrl.noteFileUrl != null
                                                    && record.noteFileUrl.noteFileUrl.size() > 0){

                                                // Only the first file is saved as a relation, though
                                                // the whole list is kept on the in-memory record.
                                                tempRecord.noteFileUrl.noteFileUrl = record.noteFileUrl.noteFileUrl;
                                                new FileRelationDao(RecoderClassActivity.this.getApplicationContext())
                                                        .saveFileRelation(getClassCode(RecoderClassActivity.this), record.noteID,
                                                                "1", record.noteFileUrl.noteFileUrl.get(0));
                                            }

                                        }
                                        // 包含投票
                                        if (record.voteInformationArray != null
                                                && record.voteInformationArray.size() > 0) {

                                            tempRecord.voteInformationArray = record.voteInformationArray;
                                            new VoteDao(RecoderClassActivity.this.getApplicationContext()).saveVotes(
                                                    getClassCode(RecoderClassActivity.this),
                                                    record.noteID, record.voteInformationArray);
                                        }

                                        if (noteType == 0) {
                                            // addFirst reverses the sorted order for noteType 0,
                                            // so that page enters the list in the opposite order
                                            // of its comparator. noteType 1 keeps comparator
                                            // order.
                                            temp.addFirst(tempRecord);
                                        } else if (noteType == 1) {
                                            temp.add(tempRecord);
                                        }

                                    }
                                    // The first page discards what was listed before, so a refresh
                                    // does not stack on earlier pages.
                                    if(pageIndex == 0){
                                        getRecordList(RecoderClassActivity.this).clear();
                                    }
                                    if (noteType == 0) {

                                        // noteType 0 pages go in front of existing items and
                                        // noteType 1 pages go after them. For example, list [a, b]
                                        // plus a noteType 0 page [x, y] gives [x, y, a, b].
                                        getRecordList(RecoderClassActivity.this).addAll(0, temp);
                                    } else if (noteType == 1) {
                                        getRecordList(RecoderClassActivity.this).addAll(temp);
                                    }

                                } else {
                                    // A non-empty message marks this case so the finally block can
                                    // show a toast.
                                    errorCode = "\u672a\u83b7\u53d6\u5230\u8bb0\u5f55";
                                    if (noteType == 1) {
                                        // For noteType 1 an empty page means there is no further
                                        // page, so automatic refresh is turned off.
                                        setAutoRefresh(RecoderClassActivity.this, false);
                                    }
                                }
                            } else {
                                errorCode = ResponseUtil.getErrorMessage(result);
                            }
                        } catch (Exception e) {
                            // Any exception from parsing or the database work ends here. Records
                            // handled before the failure stay stored, but none of this page reach
                            // the list, since the list is only updated after the loop.
                            errorCode = "json解析异常";
                            LogUtils.logInfo(RecoderClassActivity.class, "获取班级记录-异常：" + e.getMessage());
                            MobclickAgent.reportError(RecoderClassActivity.this.getApplicationContext(), e);
                        } finally {

                            // Runs on every outcome, so the list is redrawn even after an error.
                            refreshList(RecoderClassActivity.this, noteType, isLoading);

                            // A toast shows only when there is a message and the list still has
                            // items. With an empty list nothing is shown. noteType 1 reports no
                            // more messages; other types report that the list is current.
                            if (!errorCode.equals("") && getRecordList(RecoderClassActivity.this) != null
                                    && getRecordList(RecoderClassActivity.this).size() > 0) {
                                if(noteType == 1) {
                                    ShareNotifier.getInstance().showShortToast(
                                            RecoderClassActivity.this.getApplicationContext(),
                                            getResources().getString(R.string.no_more_msg));
                                } else {
                                    ShareNotifier.getInstance().showShortToast(
                                            RecoderClassActivity.this.getApplicationContext(),
                                            getResources().getString(R.string.this_is_new));
                                }

                            }

                        }

                    }

                    @Override
                    public void onFinish() {

                        // This callback redraws the list with isLoading false and shows the
                        // no-network toast.
                        refreshList(RecoderClassActivity.this, noteType, false);
                        ShareNotifier.getInstance().showLongToast(RecoderClassActivity.this,
                                getResources().getString(R.string.no_network));

                    }

                    @Override
                    public void onStart() {

                    }
                });
    }

    /**
     * Static accessors let other classes in the package read these private fields.
     */
    static String getClassName(RecoderClassActivity activity) {
        return activity.className;
    }

    static ImageLoaderHelper getImageLoaderHelper(RecoderClassActivity activity) {
        return activity.helper;
    }

    // 绘制投票布局
    private void renderVotes(final Activity activity, final int noteId, ArrayList<Vote> votes,
                             LinearLayout layout,final  int sumNums) {
        // Null votes leave the layout as it is. Otherwise earlier option rows are cleared so that
        // rendering again does not duplicate them.
        if (votes != null) {
            layout.removeAllViews();
            int vsize = votes.size();
            for (int i = 0; i < vsize; i++) {
                // Each option row is 49dp tall with a 7dp gap below it.
                LayoutParams playoutParams = new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        accountHelper.dpToPx(activity, 49));

                playoutParams.setMargins(0, 0, 0,
                        accountHelper.dpToPx(activity, 7));
                // 外部layout渲染
                RelativeLayout outlinearLayout = new RelativeLayout(activity);
                outlinearLayout.setLayoutParams(playoutParams);
                outlinearLayout.setBackgroundColor(Color.parseColor("#fbfbfb"));

                // 百分比背景
                TextView background = new TextView(activity);
                // A zero total would divide by zero below, so the bar gets no width.
                if(sumNums == 0){
                    background.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
                }else{
                    // The bar width is this option's share of the screen width. For example, 12 of
                    // 48 votes on a 1080px screen gives 12 * 1080 / 48 = 270px. Multiplying first
                    // keeps integer division from rounding the share down to 0.
                    background.setLayoutParams(new LinearLayout.LayoutParams(votes.get(i).voteNum * accountHelper.getScreenWidth(activity) / sumNums, LayoutParams.MATCH_PARENT));
                }
                background.setBackgroundColor(Color.parseColor("#e3fbee"));


                // 文字说明
                ViewGroup.MarginLayoutParams textViewParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                // The 85dp right margin leaves room for the vote count aligned to the right edge.
                textViewParams.setMargins(accountHelper.dpToPx(activity, 30), 0,
                        accountHelper.dpToPx(activity, 85), 0);
                TextView text = new TextView(activity);
                text.setLayoutParams(textViewParams);
                text.setGravity(Gravity.CENTER_VERTICAL);
                text.setSingleLine();
                text.setEllipsize(TruncateAt.END);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                text.setTextColor(Color.parseColor("#838383"));
                text.setText(votes.get(i).voteInfo);


                // 说明票数
                RelativeLayout.LayoutParams textViewNumParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                textViewNumParams.setMargins(0, 0,
                        accountHelper.dpToPx(activity, 18), 0);
                textViewNumParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                TextView textNum = new TextView(activity);
                textNum.setLayoutParams(textViewNumParams);
                textNum.setGravity(Gravity.CENTER_VERTICAL);
                textNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                textNum.setTextColor(Color.parseColor("#838383"));
                textNum.setText(votes.get(i).voteNum
                        + getResources().getString(R.string.ticket));

                Drawable drawable = getResources()
                        .getDrawable(
                                R.drawable.class_home_into_the_arrow);

                // setCompoundDrawables uses the drawable's own bounds, so without setBounds the
                // arrow would have zero size and not appear.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                textNum.setCompoundDrawables(null, null, drawable,
                        null);
                textNum.setCompoundDrawablePadding(accountHelper.dpToPx(activity, 15));

                // 数据加载
                outlinearLayout.addView(background);
                outlinearLayout.addView(text);
                outlinearLayout.addView(textNum);
                // Copied into final locals because the click listener below captures them.
                final int voteId = votes.get(i).voteId;
                final String voteInfo = votes.get(i).voteInfo;
                // 点击事件
                outlinearLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(RecoderClassActivity.this,
                                VoteDetailActivity.class);
                        intent.putExtra("voteid", voteId);
                        intent.putExtra("noteid", noteId);
                        intent.putExtra("votename", voteInfo);
                        startActivity(intent);
                    }
                });

                // 添加到投票选项中
                layout.addView(outlinearLayout);
            }
        }
    }

    static boolean isLoading(RecoderClassActivity activity) {
        return activity.loading;
    }

    /**
     * Sends only the email to the teacher info upload API, with every other text field empty.
     * modifyTime is taken once so the same seconds value is sent and later stored locally.
     */
    private void updateEmail(final String email) {


        final int modifyTime = (int) (System.currentTimeMillis() / 1000);
        new TeacherInfoUploadApi(getApplicationContext())
                .uploadTeacherInfo(
                        "",
                        modifyTime,
                        "",
                        email,
                        "",
                        "",
                        "",
                        "",
                        "",
                        new TeacherInfoUploadApi.TeacherInfoUploadCallback() {

                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError(String message) {
                                try {
                                    JSONObject result = new JSONObject(
                                            message);
                                    // The callback message is parsed as a response. Status 0
                                    // writes modify time and email to the local user row for the
                                    // current class code; any other status shows the server's
                                    // message.
                                    if (result.optInt("responseStatus") == 0) {


                                        ContentValues values = new ContentValues();
                                        values.put("modify_time", modifyTime);
                                        values.put("email", email);

                                        new UserDao(getApplicationContext()).updateUser(
                                                getClassCode(RecoderClassActivity.this), values);


                                    } else {
                                        ShareNotifier.getInstance()
                                                .showLongToast(
                                                        RecoderClassActivity.this,
                                                        ResponseUtil.getErrorMessage(result));
                                    }
                                } catch (Exception e) {
                                    // Failures here are only logged; nothing is shown to the user.
                                    LogUtils.logInfo(getClass(), "修改用户信息异常：" + e.getMessage());

                                }
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
    }

    static ImageView getCoverImage(RecoderClassActivity activity) {
        return activity.coverImage;
    }

}
