/*
 * Publishes a share task to one or more classes, with images, audio and text, through a signed
 * multipart upload. publishShareTask sorts attachments into new local files, which are uploaded,
 * and the ids of files already uploaded, which are joined into annexUrl. It signs every form field
 * and builds a matching map that also carries the signature. Both file lists and that map go to an
 * UploadTask, whose callbacks are forwarded to ShareTaskCallback.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.UploadTask;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.SignatureUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import constants.StorageUtil;

/**
 * 分享任务发布类
 * 
 */
public class ShareTaskPublisher {

	private Context context;

	public ShareTaskPublisher(Context context) {
		this.context = context;
	}

	public interface ShareTaskCallback {
		void onSuccess();

		void onFailure(String response);

		void onComplete();
	}

	/**
	 * Only callback is used inside the upload callback; every other parameter is read here while
	 * building the maps.
	 */
	public void publishShareTask(int taskMode, String classIds,
			String systemVersion, int isSignature, int applyTime,
			ArrayList<ImageFile> images, ArrayList<AudioFile> audios,
			String urgentNotice, int urgentTime, int recordId, String audioTime, String noteText,
			final ShareTaskCallback callback) {
		final String teacherId = PreferenceHelper.getString(context,
				"userId", "");
		final String loginName = PreferenceHelper.getString(context,
				"loginName", "");

		// 已上传附件的ID，以逗号拼接
		StringBuilder params = new StringBuilder();
		ArrayList<String> imgList = new ArrayList<String>();
		// A null image list is treated as having no images.
		if (images != null) {
			for (int i = 0; i < images.size(); i++) {
				// 需要上传的图片放到上传图片列表里
				if (images.get(i).isNew) {
					// New images are uploaded from originalUrl and add nothing to annexUrl.
					imgList.add(images.get(i).originalUrl);
				} else {
					// 已经上传过的图片
					params.append(images.get(i).imgId).append(",");
				}
			}
		}

		ArrayList<String> audioList = new ArrayList<String>();
		String isAudio = "0";
		// 语音发布
		if (audios != null && audios.size() > 0) {
			for (int i = 0; i < audios.size(); i++) {
				// 需要上传的语音放到上传语音列表里
				if (audios.get(i).isNew) {
					// The local path of a new clip is the app's "audio" directory followed by the
					// clip's urlHttp.
					audioList.add(StorageUtil.getDirectory(context, "audio")
							+ audios.get(i).urlHttp);
				} else {
					// 已经上传过的语音
					params.append(audios.get(i).audioId).append(",");
				}
			}
			isAudio = "1";
		}

		// isTime and timing are always "0" here, but they are still signed and sent.
		String isTime = "0";
		String timing = "0";

		// Signing map; it must hold the same keys and values as the posted map below, apart from
		// the signature.
		Map<String, String> mapHash__ = new TreeMap<String, String>();
		mapHash__.put("teacherId", teacherId);
		mapHash__.put("loginName", loginName);
		mapHash__.put("systemVersion", systemVersion);
		mapHash__.put("applyTime", applyTime + "");
		mapHash__.put("taskMode", taskMode + "");
		mapHash__.put("classIds", classIds);
		mapHash__.put("recordId", recordId + "");
		mapHash__.put("noteText", noteText);
		// A fixed "0", the same in both maps.
		mapHash__.put("isReply", "0");
		mapHash__.put("isAudio", isAudio);
		mapHash__.put("isSignature", isSignature + "");
		mapHash__.put("urgentNotice", urgentNotice + "");
		mapHash__.put("urgentTime", urgentTime + "");
		mapHash__.put("audioTime", audioTime);
		mapHash__.put("timing", timing);
		mapHash__.put("isTime", isTime);
		mapHash__.put("annexUrl", params.toString());
		final String signature = SignatureUtils.generateSign(mapHash__,
				"bjrecord/putShareTask");
		Map<String, String> mapHash = new TreeMap<String, String>();
		mapHash.put("teacherId", teacherId);
		mapHash.put("loginName", loginName);
		mapHash.put("classIds", classIds);
		mapHash.put("isSignature", String.valueOf(isSignature));
		mapHash.put("applyTime", String.valueOf(applyTime));
		mapHash.put("taskMode", String.valueOf(taskMode));
		mapHash.put("recordId", String.valueOf(recordId));
		mapHash.put("systemVersion", systemVersion);
		mapHash.put("audioTime", audioTime);
		mapHash.put("urgentNotice", urgentNotice);
		mapHash.put("urgentTime", String.valueOf(urgentTime));
		mapHash.put("noteText", noteText);
		mapHash.put("isReply", "0");
		mapHash.put("isAudio", isAudio);
		mapHash.put("timing", timing);
		mapHash.put("isTime", isTime);
		mapHash.put("annexUrl", params.toString());
		mapHash.put("signature", signature);

		// Arguments in order: image paths, audio paths, null, the form map, then four zeros. The
		// endpoint URL is given to execute.
		new UploadTask(context, imgList, audioList, null, mapHash, 0, 0, 0, 0,
				new UploadTask.UploadCallback() {
					@Override
					public void onSuccess(String response) {
						// The server response goes to onFailure; onStart maps to onSuccess and
						// onNoNetwork maps to onComplete.
						callback.onFailure(response);
					}

					@Override
					public void onStart() {
						callback.onSuccess();
					}

					@Override
					public void onNoNetwork() {
						callback.onComplete();
					}
				}).execute(new String[]{ApiEndpoints.baseUrl + ApiEndpoints.bjrecordPutShareTask});
	}
}
