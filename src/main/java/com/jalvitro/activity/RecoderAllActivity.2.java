package com.jalvitro.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.Record;
import com.jalvitro.network.NetworkUtils;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.PullRefreshListView;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.SocialShareHelper;
import com.jalvitro.utils.ShareNotifier;

import app.db.AudioRelationDao;
import app.db.PicRelationDao;
import app.db.RecordDao;
import app.db.VoteDao;
import app.notice.NoticeMessages;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

public class RecoderAllActivity extends BaseActivity implements OnClickListener, PullRefreshListView.PullRefreshListener {
	private PullRefreshListView listView;
	private RecordAdapter adapter;
	private PopupWindowHelper dialogHelper;
	private AndroidUtils windowHelper;
	private String currentUser;
	private ImageView emptyImage;
	private LinkedList<Record> recoders = new LinkedList<Record>();
	private boolean firstLoad = true;
	private RelativeLayout contentLayout2;
	private TextView hintView;
	private ProgressBar loadingBar;
	private ClassBean classBean;
	
	/**
	 * 显示记录的操作弹出框
	 */
	private void appendLabel(final int position,final String type) {
		View view = View.inflate(getApplicationContext(),
				R.layout.item_popupwindows1, null);
		TextView share=(TextView) view.findViewById(R.id.item_share);
		TextView froward=(TextView) view.findViewById(R.id.item_forward);
		TextView revoke=(TextView) view.findViewById(R.id.item_revoke);
		TextView reply=(TextView) view.findViewById(R.id.item_update);
		// Timed records (isTime 1 with timingType 0) can't be revoked. Share is offered only for
		// isTask 5 (collection result) and isTask 4 (vote result).
		if(recoders.get(position).isTime==1&&recoders.get(position).timingType==0){
			revoke.setVisibility(View.GONE);
			if(recoders.get(position).isTask==5){
			share.setVisibility(View.VISIBLE);
			share.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupHelperOf(RecoderAllActivity.this).dismiss();
					SocialShareHelper socialShareHelper = new SocialShareHelper(RecoderAllActivity.this);
					// The record is looked up by position when clicked, not when the popup was
					// built.
					String shareTitle = NoticeMessages.collectionResultTitle(RecoderAllActivity.this, currentUserOf(RecoderAllActivity.this), ((Record) recodersOf(RecoderAllActivity.this).get(position)).noteText);
					socialShareHelper.shareStudentInformation(currentUserOf(RecoderAllActivity.this), classBean.classId, ((Record) recodersOf(RecoderAllActivity.this).get(position)).noteID, shareTitle);
				}
			});
			}else if(recoders.get(position).isTask==4){
				share.setVisibility(View.VISIBLE);
				share.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						popupHelperOf(RecoderAllActivity.this).dismiss();
						SocialShareHelper socialShareHelper = new SocialShareHelper(RecoderAllActivity.this);
						String shareTitle = NoticeMessages.voteResultTitle(RecoderAllActivity.this, currentUserOf(RecoderAllActivity.this), ((Record) recodersOf(RecoderAllActivity.this).get(position)).noteText);
						socialShareHelper.shareVoteResult(currentUserOf(RecoderAllActivity.this), classBean.classId, ((Record) recodersOf(RecoderAllActivity.this).get(position)).noteID, shareTitle);
					}
				});
			}
		// In this branch the listener is set but the button's visibility is left as inflated.
		// Without signatures the item is dismissed directly; otherwise a warning dialog asks
		// first.
		reply.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String titleString=getResources().getString(R.string.reply);
				Boolean is_true=true;
				if(((Record) recodersOf(RecoderAllActivity.this).get(position)).signatureNum>0){
					is_true=false;
					titleString=getResources().getString(R.string.sign);
				}else{
					is_true=true;
				}
				if(is_true){
				dismissItemAt(RecoderAllActivity.this, position);
				}else{
					showDeleteDialogFor(RecoderAllActivity.this, (Record) recodersOf(RecoderAllActivity.this).get(position), NoticeMessages.parentAlreadyJoinedWarning(getApplicationContext(),titleString));
				}
				// 取消弹出框
				popupHelperOf(RecoderAllActivity.this).dismiss();
			}
		});
		froward.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// 取消弹出框
				popupHelperOf(RecoderAllActivity.this).dismiss();
				// 跳转至发送通知控件
				Intent intent = new Intent(getApplicationContext(),
						SendUrlActivity.class);
				intent.putExtra("type", type);
				// "url" passes only the link id. The listed note types pass the whole record. Any
				// other type passes only the type string.
				if (type.equals("url")) {
					intent.putExtra("id", ((Record) recodersOf(RecoderAllActivity.this).get(position)).urlId);
				} else if (type.equals("note")) {
					intent.putExtra("recoder", (Serializable) recodersOf(RecoderAllActivity.this).get(position));
				} else if (type.equals("many_people")) {
					intent.putExtra("recoder", (Serializable) recodersOf(RecoderAllActivity.this).get(position));
				} else if (type.equals("homework")) {
					intent.putExtra("recoder", (Serializable) recodersOf(RecoderAllActivity.this).get(position));
				} else if (type.equals("information")) {
					intent.putExtra("recoder", (Serializable) recodersOf(RecoderAllActivity.this).get(position));
				} else if (type.equals("forward_vote")) {
					intent.putExtra("recoder", (Serializable) recodersOf(RecoderAllActivity.this).get(position));
				}
				startActivity(intent);
			}
		});
		}else{//非定时
			// Records not yet sent to parents can be neither forwarded nor revoked. Reply is
			// hidden for isTask 2.
			if(recoders.get(position).hasSendParent==0){
				froward.setVisibility(View.GONE);
				revoke.setVisibility(View.GONE);
				if(recoders.get(position).isTask==2){
					reply.setVisibility(View.GONE);
				}else{
					reply.setVisibility(View.VISIBLE);
					reply.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String titleString=getResources().getString(R.string.reply);
							Boolean is_true=true;
							if(((Record) recodersOf(RecoderAllActivity.this).get(position)).signatureNum>0){
								is_true=false;
								titleString=getResources().getString(R.string.sign);
							}
							if(is_true){
								dismissItemAt(RecoderAllActivity.this, position);
							}else{
								showDeleteDialogFor(RecoderAllActivity.this, (Record) recodersOf(RecoderAllActivity.this).get(position), NoticeMessages.parentAlreadyJoinedWarning(getApplicationContext(),titleString));
							}
							// 取消弹出框
							popupHelperOf(RecoderAllActivity.this).dismiss();
						}
					});
				}
			}else{
				// Sent records allow forward and revoke but no reply.
				froward.setVisibility(View.VISIBLE);
				revoke.setVisibility(View.VISIBLE);
				reply.setVisibility(View.GONE);
				if(recoders.get(position).isTask==5){
				share.setVisibility(View.VISIBLE);
				share.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						popupHelperOf(RecoderAllActivity.this).dismiss();
						SocialShareHelper socialShareHelper = new SocialShareHelper(RecoderAllActivity.this);
						String shareTitle = NoticeMessages.collectionResultTitle(RecoderAllActivity.this, currentUserOf(RecoderAllActivity.this), ((Record) recodersOf(RecoderAllActivity.this).get(position)).noteText);
						socialShareHelper.shareStudentInformation(currentUserOf(RecoderAllActivity.this), classBean.classId, ((Record) recodersOf(RecoderAllActivity.this).get(position)).noteID, shareTitle);
					}
				});
				}else if(recoders.get(position).isTask==4){
					share.setVisibility(View.VISIBLE);
					share.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							popupHelperOf(RecoderAllActivity.this).dismiss();
							SocialShareHelper socialShareHelper = new SocialShareHelper(RecoderAllActivity.this);
							String shareTitle = NoticeMessages.voteResultTitle(RecoderAllActivity.this, currentUserOf(RecoderAllActivity.this), ((Record) recodersOf(RecoderAllActivity.this).get(position)).noteText);
							socialShareHelper.shareVoteResult(currentUserOf(RecoderAllActivity.this), classBean.classId, ((Record) recodersOf(RecoderAllActivity.this).get(position)).noteID, shareTitle);
						}
					});
				}
				froward.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 取消弹出框
						popupHelperOf(RecoderAllActivity.this).dismiss();
						// 跳转至发送通知控件
						Intent intent = new Intent(getApplicationContext(),
								SendUrlActivity.class);
						intent.putExtra("type", type);
						if (type.equals("url")) {
							intent.putExtra("id", ((Record) recodersOf(RecoderAllActivity.this).get(position)).urlId);
						} else if (type.equals("note")) {
							intent.putExtra("recoder", (Serializable) recodersOf(RecoderAllActivity.this).get(position));
						} else if (type.equals("many_people")) {
							intent.putExtra("recoder", (Serializable) recodersOf(RecoderAllActivity.this).get(position));
						} else if (type.equals("homework")) {
							intent.putExtra("recoder", (Serializable) recodersOf(RecoderAllActivity.this).get(position));
						} else if (type.equals("information")) {
							intent.putExtra("recoder", (Serializable) recodersOf(RecoderAllActivity.this).get(position));
						} else if (type.equals("forward_vote")) {
							intent.putExtra("recoder", (Serializable) recodersOf(RecoderAllActivity.this).get(position));
						}
						startActivity(intent);
					}
				});
				// 点击事件处理
				revoke.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 处理撤回
						Boolean isNetwork = NetworkUtils
								.isNetworkConnected(getApplicationContext());
						// Revoke needs a network. objType 3 goes through revokeRecordFor, and
						// every other type goes through revokeNoteFor. The popup closes in every
						// case.
						if (!isNetwork) {
							mediaHelperOf(RecoderAllActivity.this).showTip(contentLayoutOf(RecoderAllActivity.this), titleTextOf(RecoderAllActivity.this),
									getResources().getString(R.string.no_network));
						} else if (((Record) recodersOf(RecoderAllActivity.this).get(position)).objType == 3) {
							revokeRecordFor(RecoderAllActivity.this, (Record) recodersOf(RecoderAllActivity.this).get(position));
						} else {
							revokeNoteFor(RecoderAllActivity.this, (Record) recodersOf(RecoderAllActivity.this).get(position));
						}
						// 取消弹出框
						popupHelperOf(RecoderAllActivity.this).dismiss();
					}
				});
			}
		
		}
		// 删除点击事件处理
		view.findViewById(R.id.item_delete).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 显示确认框

						if (((Record) recodersOf(RecoderAllActivity.this).get(position)).isTime == 1&&((Record) recodersOf(RecoderAllActivity.this).get(position)).timingType == 0) {
							showDeleteDialogFor(RecoderAllActivity.this, (Record) recodersOf(RecoderAllActivity.this).get(position),
									getResources().getString(
											R.string.delete_timing_message));

						} else {
							showDeleteDialogFor(RecoderAllActivity.this, (Record) recodersOf(RecoderAllActivity.this).get(position),
									getResources().getString(
											R.string.ensure_delete_notify));
						}
						// 取消弹出框
						popupHelperOf(RecoderAllActivity.this).dismiss();
					}
				});
		// 取消点击事件
		view.findViewById(R.id.item_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 取消弹出框
						popupHelperOf(RecoderAllActivity.this).dismiss();
					}
				});
		dialogHelper.reset();
		// 显示弹出框
		dialogHelper.showAtLocation(view, view, new OnDismissListener() {
			@Override
			public void onDismiss() {
				windowHelperOf(RecoderAllActivity.this).setWindowAlpha(RecoderAllActivity.this, 1f);
			}
		});
	}

	
	/**
	 * 播放语音动画
	 */
	private void loadImageInto(ImageView imageView) {
		// Four 300 ms frames, looping, give a 1.2 s cycle until the drawable is stopped or
		// replaced.
		AnimationDrawable anim = new AnimationDrawable();
		anim.addFrame(getResources().getDrawable(R.drawable.audio1), 300);
		anim.addFrame(getResources().getDrawable(R.drawable.audio2), 300);
		anim.addFrame(getResources().getDrawable(R.drawable.audio3), 300);
		anim.addFrame(getResources().getDrawable(R.drawable.audio4), 300);
		anim.setOneShot(false);
		imageView.setBackgroundDrawable(anim);
		anim.start();
	}
	/**
	 * 设置加载状态
	 * 
	 * @param loadingState
	 *            设置加载的状态，为1时显示布局
	 */
	private void showLoadingState(int loadingState, String text) {
		// Only state 1 shows contentLayout2. Every other value hides it, and the state is also
		// passed on to ToastUtils.
		if (loadingState == 1) {
			contentLayout2.setVisibility(View.VISIBLE);
		} else {
			contentLayout2.setVisibility(View.GONE);
		}
		ShareNotifier
				.getInstance().setLoadingState(this, loadingState, text);
	}
	/**
	 * 刷新页面
	 * 
	 * @param from
	 *            ：0：下拉刷新，1：上拉加载
	 */
	private void refreshHeaderAt(int from) {
		loadingBar.setVisibility(View.GONE);
		hintView.setVisibility(View.GONE);
		// The empty image is shown whenever there are no rows, including after a failed offline
		// read.
		if (recoders == null || recoders.size() == 0) {
			emptyImage.setVisibility(View.VISIBLE);
		} else {
			emptyImage.setVisibility(View.GONE);
		}
		// Number of rows beyond the 80-row cap, taken before any trimming. For example, 95 rows
		// gives 15. It is negative when the list holds 80 or fewer, but it is only used when the
		// list holds more than 80.
		final int anchor = recoders.size() - 80;
		if (from == 0) {
			// 列表最多保留80条
			if (recoders.size() > 80) {
				// A pull-down puts newer rows at the head, so the surplus is cut from the tail to
				// keep the newest 80.
				for (int n = recoders.size(); n > 80; n--) {
					recoders.remove(recoders.size() - 1);
				}
				firstLoad = true;
				// Runs after this method returns, so after notifyDataSetChanged below. Selecting
				// row anchor brings back the row that was first before the new rows were
				// prepended.
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listViewOf(RecoderAllActivity.this).setSelection(anchor);
					}
				}, 20);
			}
			listView.finishRefresh(new Date());// 设置更新显示时间
			// Load-more stays off while the list is empty.
			if (recoders.size() > 0) {
				listView.setCanLoadMore(true);// 让listView可以上拉加载
			}
		} else if (from == 1) {
			if (recoders.size() > 80) {
				for (int n = recoders.size(); n > 80; n--) {
					// A load-more appends older rows at the tail, so the surplus is cut from the
					// head instead.
					recoders.remove(0);
				}
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The kept rows have moved up by anchor, so the selection moves back by
						// the same amount. For example, first visible 70 with anchor 15 selects
						// 56.
						listViewOf(RecoderAllActivity.this).setSelection(listViewOf(RecoderAllActivity.this).getFirstVisiblePosition()
								- anchor + 1);
					}
				}, 20);
			}
			listView.finishLoadMore();// 加载更多完成，隐藏底部显示视图
			listView.setCanRefresh(true);// 让listView可以下拉刷新
		}
		adapter.notifyDataSetChanged();
	}

	static RecordAdapter adapterOf(RecoderAllActivity activity) {
		return activity.adapter;
	}

	/**
	 * With a network the records are loaded remotely. Without one they come from the local tables,
	 * and the cursor is noteID.
	 */
	private void loadRecords2(final int loadmore, final int noteID) {//loadmore为0表示下拉刷新，1表示上拉加载；无网络时从数据库读取
		Boolean isNetWork = NetworkUtils.isNetworkConnected(getApplicationContext());
		if (isNetWork) {
			loadRecords(noteID,loadmore);
		} else {
			ArrayList<Record> recoders2 = new ArrayList<Record>();
			RecordDao dao = new RecordDao(getApplicationContext());
			recoders2 = dao.queryHistoryRecords(currentUser, noteID, loadmore);
			if (recoders2 != null && recoders2.size() > 0) {
				for (int i = 0; i < recoders2.size(); i++) {
						// Images and audio are looked up by the record's local id. Votes are only
						// attached to isTask 4 rows, keyed by noteID.
						recoders2.get(i).noteFileUrl.msgImgUrl =new PicRelationDao(getApplicationContext())
						.queryImageRelations("note_id", recoders2.get(i).id);
				recoders2.get(i).noteFileUrl.noteAudioUrl =new AudioRelationDao(getApplicationContext())
											.getAudiosByNote(recoders2.get(i).id);
					if (recoders2.get(i).isTask == 4) {
						recoders2.get(i).voteInformationArray=new VoteDao(getApplicationContext())
						.queryVotes(
								currentUser, recoders2.get(i).noteID);
					}
				}			
				// A pull-down with a cursor prepends one row at a time, so the rows end up in
				// reverse order at the head.
				if (loadmore==0&&noteID!=0) {
					for (int i = 0; i < recoders2.size(); i++) {
						recoders.addFirst(recoders2.get(i));
					}
				} else if (loadmore==1||noteID == 0) {
					recoders.addAll(recoders2);
				}
			} else {
				// An empty offline result is reported as a network problem.
				ShareNotifier.getInstance().showLongToast(this,
						getResources().getString(R.string.no_network));
			}
			// Called even when nothing was read, so the refresh or load-more indicator is always
			// closed.
			refreshHeaderAt(loadmore);
		}
	}

	static ClassBean classBeanOf(RecoderAllActivity activity) {
		return activity.classBean;
	}
	
}
