package com.jalvitro.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.Record;
import com.jalvitro.getdata.RecallMessageApi;
import com.jalvitro.network.NetworkUtils;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.SocialShareHelper;
import com.jalvitro.utils.ShareNotifier;

import app.db.RecordDao;
import app.notice.NoticeMessages;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * 班级记录
 */
public class RecoderClassActivity extends BaseActivity implements OnClickListener {

    private int screenWidth;

    private AndroidUtils accountHelper;

    private String className = "";

    private String className2;

    private final LinkedList<Record> records = new LinkedList<Record>();
    private PopupWindowHelper popupWindowHelper;

    private RelativeLayout layerLayout;
    private FileDownloader listHelper;
    private View popupWindowsView;

    /**
     * Builds and shows the action menu for one record. position is read again inside every click
     * handler, so records must not change between showing the menu and a click, or the handler
     * acts on a different record.
     */
    private void showItemMenu(final int position, final String isSend) {


        View view = View.inflate(getApplicationContext(), R.layout.item_popupwindows1, null);
        TextView share = (TextView) view.findViewById(R.id.item_share);
        TextView timingRevoke = (TextView) view.findViewById(R.id.item_recall_timing);
        TextView forbidChat = (TextView) view.findViewById(R.id.item_forward);
        TextView revoke = (TextView) view.findViewById(R.id.item_revoke);
        TextView update = (TextView) view.findViewById(R.id.item_update);
        // The timing-revoke item is made visible only for a timed record (isTime 1) with manyDay
        // above zero. cancelTiming sets manyDay to 0, so the item is not offered again after a
        // successful cancel.
        if (records.get(position).isTime == 1 && records.get(position).manyDay > 0) {
            timingRevoke.setVisibility(View.VISIBLE);
            timingRevoke.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowHelper.dismiss();
                    updateRecordAt(records.get(position), sendId);
                }
            });
        }
        // Timed records with timingType 0 take this branch, which hides revoke. isTask 5 shares
        // through shareStudentInformation and isTask 4 through shareVoteResult. Any other isTask
        // value leaves share as the layout defines it.
        if (records.get(position).isTime == 1 && records.get(position).timingType == 0) {
            revoke.setVisibility(View.GONE);
            if (records.get(position).isTask == 5) {
                share.setVisibility(View.VISIBLE);
                share.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindowHelper.dismiss();
                        SocialShareHelper shareUtil = new SocialShareHelper(RecoderClassActivity.this);
                        shareUtil.shareStudentInformation(classCode, sendId, records.get(position).noteID,
                                NoticeMessages.collectionResultTitle(RecoderClassActivity.this, classCode, records.get(position).noteText));
                    }
                });
            } else if (records.get(position).isTask == 4) {
                share.setVisibility(View.VISIBLE);
                share.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindowHelper.dismiss();
                        SocialShareHelper shareUtil = new SocialShareHelper(RecoderClassActivity.this);
                        shareUtil.shareVoteResult(classCode, sendId, records.get(position).noteID,
                                NoticeMessages.voteResultTitle(RecoderClassActivity.this, classCode, records.get(position).noteText));
                    }
                });
            }
            update.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Editing is refused once signatureNum is above zero. In that case the signed
                    // warning goes to showDeleteFor instead of onPageChanged. The same handler
                    // appears in the non-timed branch.
                    boolean canReply = true;
                    String warning = getResources().getString(R.string.reply1);
                    if (records.get(position).signatureNum > 0) {
                        warning = getResources().getString(R.string.signed1);
                        canReply = false;
                    }
                    if (canReply) {
                        onPageChanged(position);
                    } else {
                        Record item = records.get(position);
                        showDeleteFor(item, NoticeMessages.parentAlreadyJoinedWarning(getApplicationContext(), warning));
                    }
                    popupWindowHelper.dismiss();
                }
            });
            forbidChat.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowHelper.dismiss();
                    Intent intent = new Intent(RecoderClassActivity.this.getApplicationContext(), SendUrlActivity.class);
                    intent.putExtra("type", isSend);
                    // isSend decides the extras. "url" sends only urlId under "id", and the four
                    // other named types send the whole Record under "record". Any other value
                    // sends only "type". isSend must not be null, or equals throws.
                    if (isSend.equals("url")) {
                        intent.putExtra("id", records.get(position).urlId);
                    } else if (isSend.equals("note")) {
                        intent.putExtra("record", records.get(position));
                    } else if (isSend.equals("homework")) {
                        intent.putExtra("record", records.get(position));
                    } else if (isSend.equals("information")) {
                        intent.putExtra("record", records.get(position));
                    } else if (isSend.equals("forward_vote")) {
                        intent.putExtra("record", records.get(position));
                    }
                    startActivity(intent);
                }
            });
        } else {
            // When hasSendParent is 0, forward and revoke are hidden. Editing is still offered
            // unless isTask is 2.
            if (records.get(position).hasSendParent == 0) {
                forbidChat.setVisibility(View.GONE);
                revoke.setVisibility(View.GONE);

                if (records.get(position).isTask == 2) {
                    update.setVisibility(View.GONE);
                } else {
                    update.setVisibility(View.VISIBLE);
                    update.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            boolean canReply = true;
                            String warning = getResources().getString(R.string.reply1);
                            if (records.get(position).signatureNum > 0) {
                                warning = getResources().getString(R.string.signed1);
                                canReply = false;
                            }
                            if (canReply) {
                                onPageChanged(position);
                            } else {
                                Record item = records.get(position);
                                showDeleteFor(item, NoticeMessages.parentAlreadyJoinedWarning(getApplicationContext(), warning));
                            }
                            popupWindowHelper.dismiss();
                        }
                    });
                }
            } else {
                // When hasSendParent is nonzero, forward and revoke are shown and editing is
                // hidden. Share follows the same isTask 5 and 4 rule as the timed branch.
                forbidChat.setVisibility(View.VISIBLE);
                revoke.setVisibility(View.VISIBLE);
                update.setVisibility(View.GONE);
                if (records.get(position).isTask == 5) {
                    share.setVisibility(View.VISIBLE);
                    share.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindowHelper.dismiss();
                            SocialShareHelper shareUtil = new SocialShareHelper(RecoderClassActivity.this);
                            shareUtil.shareStudentInformation(classCode, sendId, records.get(position).noteID,
                                    NoticeMessages.collectionResultTitle(RecoderClassActivity.this, classCode, records.get(position).noteText));
                        }
                    });
                } else if (records.get(position).isTask == 4) {
                    share.setVisibility(View.VISIBLE);
                    share.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindowHelper.dismiss();
                            SocialShareHelper shareUtil = new SocialShareHelper(RecoderClassActivity.this);
                            shareUtil.shareVoteResult(classCode, sendId, records.get(position).noteID,
                                    NoticeMessages.voteResultTitle(RecoderClassActivity.this, classCode, records.get(position).noteText));
                        }
                    });
                }
                forbidChat.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindowHelper.dismiss();
                        Intent intent = new Intent(RecoderClassActivity.this.getApplicationContext(), SendUrlActivity.class);
                        intent.putExtra("type", isSend);
                        if (isSend.equals("url")) {
                            intent.putExtra("id", records.get(position).urlId);
                        } else if (isSend.equals("note")) {
                            intent.putExtra("record", records.get(position));
                        } else if (isSend.equals("homework")) {
                            intent.putExtra("record", records.get(position));
                        } else if (isSend.equals("information")) {
                            intent.putExtra("record", records.get(position));
                        } else if (isSend.equals("forward_vote")) {
                            intent.putExtra("record", records.get(position));
                        }
                        startActivity(intent);
                    }
                });
                revoke.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Revoking needs the network. Without it a tip is shown, and the return
                        // skips dismiss, so the menu stays open.
                        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                            shareHelper.showTip(emptyView, textView, getResources().getString(R.string.no_network));
                            return;
                        }
                        revokeRecordFor(records.get(position));
                        popupWindowHelper.dismiss();
                    }
                });
            }
        }

        View delete = view.findViewById(R.id.item_delete);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Timed records with timingType 0 get the timing-specific confirmation text. All
                // other records get the general one.
                if (records.get(position).isTime == 1 && records.get(position).timingType == 0) {
                    showDeleteFor(records.get(position), getResources().getString(R.string.delete_timing_message));
                } else {
                    showDeleteFor(records.get(position), getResources().getString(R.string.ensure_delete_notify));
                }
                popupWindowHelper.dismiss();
            }
        });
        View cancel = view.findViewById(R.id.item_cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowHelper.dismiss();
            }
        });

        // The dismiss listener sets the window alpha back to 1f on every dismissal, whichever item
        // closed the menu.
        popupWindowHelper.reset();
        popupWindowHelper.showAtLocation(view, view, new OnDismissListener() {
            @Override
            public void onDismiss() {
                imageSaver.setWindowAlpha(RecoderClassActivity.this, 1f);
            }
        });

    }


    /**
     * Four frames of 300 ms each make one loop last 1200 ms. setOneShot(false) repeats the loop
     * until the drawable is stopped or replaced.
     */
    private void playAudioAnimation(ImageView imageView) {
        AnimationDrawable drawable = new AnimationDrawable();

        drawable.addFrame(getResources().getDrawable(R.drawable.audio1), 300);
        drawable.addFrame(getResources().getDrawable(R.drawable.audio2), 300);
        drawable.addFrame(getResources().getDrawable(R.drawable.audio3), 300);
        drawable.addFrame(getResources().getDrawable(R.drawable.audio4), 300);
        drawable.setOneShot(false);
        imageView.setBackgroundDrawable(drawable);

        drawable.start();
    }

    /**
     * 显示或隐藏进度
     *
     * @param param1 1：显示；其他：隐藏
     * @param param2 提示消息
     */
    private void showProgress(int param1, String param2) {
        // Only 1 shows the overlay, and any other value hides it. The same value is passed on to
        // setLoadingState.
        if (param1 == 1) {
            layerLayout.setVisibility(View.VISIBLE);
        } else {
            layerLayout.setVisibility(View.GONE);
        }
        ShareNotifier.getInstance().setLoadingState(this, param1, param2);
    }

    /**
     * 取消定时
     *
     * @param dbRecord 记录
     */
    private void cancelTiming(final Record dbRecord, final int recodeIds) {

        // The timestamp is in seconds, for example 1700000000123 ms becomes 1700000000, and it is
        // cast to int for the request.
        long currentTime = System.currentTimeMillis() / 1000;
        RecallMessageApi recallMessageApi = new RecallMessageApi(this);

        // noteID is sent as a string, and the third argument is always "1".
        recallMessageApi.recallTimingMessage("" + dbRecord.noteID, recodeIds, "1", (int) currentTime, accountHelper.getVersionName(getApplicationContext()), new RecallMessageApi.RecallMessageCallback() {

            @Override
            public void onError(String response) {
                try {
                    JSONObject jSONObject = new JSONObject(response);
                    int responseStatus = jSONObject.optInt("responseStatus");
                    // responseStatus 0 counts as a successful cancel. optInt also yields 0 when
                    // the key is absent. The local row with this id gets send_times 0, and the
                    // in-memory manyDay is zeroed so the list redraw and the next menu drop the
                    // timing-revoke item.
                    if (responseStatus == 0) {
                        ContentValues values = new ContentValues();
                        // 更新发送次数
                        values.put("send_times", 0);
                        RecordDao recordDb = new RecordDao(getApplicationContext());
                        recordDb.updateRecord("id", dbRecord.id + "", values);
                        dbRecord.manyDay = 0;

                        showStatusMessage(RecoderClassActivity.this, 2, getResources().getString(R.string.cancellation_succeeded));
                        recordAdapter.notifyDataSetChanged();
                    } else {
                        // The server's own message is preferred. A null or empty message falls
                        // back to the generic cancel_failure text.
                        String message = ResponseUtil.getErrorMessage(jSONObject);
                        if (message != null && !message.equals("")) {
                            showStatusMessage(RecoderClassActivity.this, 2, message);
                        } else {
                            showStatusMessage(RecoderClassActivity.this, 2, getResources().getString(R.string.cancel_failure));
                        }
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed as JSON also ends in cancel_failure, so the
                    // user always gets some result text.
                    showStatusMessage(RecoderClassActivity.this, 2, getResources().getString(R.string.cancel_failure));
                }
            }

            @Override
            public void onComplete() {
                ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.no_network));

            }

            @Override
            public void onSuccess() {
                showStatusMessage(RecoderClassActivity.this, 1, getResources().getString(R.string.canceling));
            }

        });
    }

}
