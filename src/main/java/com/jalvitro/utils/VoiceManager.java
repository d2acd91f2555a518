/*
 * A singleton that records microphone audio to an AMR-NB file and plays downloaded audio through
 * one shared MediaPlayer. getInstance must run first so the static AudioManager exists before
 * playFile uses it. Recording runs startRecording, then getAmplitude while recording, then
 * stopRecording, which releases the recorder so the next start builds a new one. play downloads a
 * remote file into the audio cache directory and then calls startPlayback. startPlayback starts
 * the file, or, if something is already playing, stops it and plays the new file unless the same
 * path was given again. currentPath and stopCallback hold the current track and its owner for that
 * toggle.
 */
package com.jalvitro.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

/**
 * 录音、播音管理
 */
public class VoiceManager {

	private static VoiceManager instance = new VoiceManager();

	private MediaRecorder recorder;
	// 播放类
	private MediaPlayer player = new MediaPlayer();
	private String currentPath = ""; // 保证录音、播放只有一个
	private StopCallback stopCallback;
	private static AudioManager audioManager;

	/**
	 * The divisor applied to getMaxAmplitude. A value of 1 leaves the raw reading unchanged.
	 */
	private int amplitudeScale = 0b1; // 振幅缩放因子

	public interface StopCallback {
		void onStop();
	}

	private VoiceManager() {
	}

	public static VoiceManager getInstance(Context mContext) {
		// 管理音量大小
		if (null == audioManager) {
			audioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
		}
		return instance;
	}

	/**
	 * 准备录音
	 */
	private void prepareRecorder(String path) {

		// A reused recorder is reset to its initial state so the setters below are legal again.
		// MediaRecorder needs the source set before the format, and the format set before the
		// encoder.
		if (null == recorder) {
			recorder = new MediaRecorder();
		} else {
			recorder.reset();
		}
		// 从 麦克风源 进行录音
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 设置输出格式
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		// 设置编码格式
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// 设置输出文件
		recorder.setOutputFile(path);

	}
	
	/**
	 * 开始录音
	 * @param path 录音保存地址
	 */
	public void startRecording(String path) {
		try {
			prepareRecorder(path);
			recorder.prepare();
			recorder.start(); // Recording is now started
		} catch (Exception e) {
			// Failures are only logged, which can leave the recorder half configured. getAmplitude
			// then returns 0 through its catch.
			LogUtils.logInfo(getClass(), "开始录音-异常：" + e.getMessage());
		}
	}

	/**
	 * 播放网络音频(先下载音频文件到本地再播放)
	 */
	public void play(final Context mContext, final String path,
			final MediaPlayer.OnPreparedListener onPreparedListener,
			final MediaPlayer.OnErrorListener onErrorListener,
			final MediaPlayer.OnCompletionListener onCompletionListener,
			final StopCallback stopCallback) {
		//获取缓存路径
		String cachePath=constants.StorageUtil.getDirectory(mContext, "audio");
		
		//下载文件到本地
		FileDownloader downloader=new FileDownloader();
		// Plays the local path passed to onSuccess; on failure only a toast is shown.
		downloader.downloadVoice(path, cachePath, "", "Audio", new FileDownloader.VoiceDownloadListener() {
			
			@Override
			public void onSuccess(String result) {
				// Receives the local file path, not the remote URL. currentPath later compares
				// these local paths, so the same-track toggle depends on the downloader returning
				// the same local path for the same URL.
				startPlayback(result, onPreparedListener, onErrorListener,
						onCompletionListener, stopCallback);  //播放本地文件
			}
			
			@Override
			public void onFailure() {
				ShareNotifier.getInstance().showShortToast(mContext, "未找到资源文件");
			}
		});
		
	}

	/**
	 * 开始播放
	 */
	private void startPlayback(String path,
			MediaPlayer.OnPreparedListener onPreparedListener,
			MediaPlayer.OnErrorListener onErrorListener,
			MediaPlayer.OnCompletionListener onCompletionListener,
			StopCallback stopCallback) {

		// player is never reassigned, so this branch turns on isPlaying alone.
		if (null == player || !player.isPlaying()) {
			
			playFile(path, onPreparedListener, onErrorListener,
					onCompletionListener, stopCallback);
			
		} else {
			try {
					// The stop-or-switch step only happens when an earlier playFile stored a
					// stopCallback. Without one, a call made while audio is playing does nothing.
					if(null != this.stopCallback){
					// The previous owner is notified before playback stops. After that, giving the
					// same path again acts as a stop toggle, and a different path starts that new
					// file.
					this.stopCallback.onStop();
					player.stop();
					if (currentPath.equals(path)) {// 如果路径一样，那么点击停止播放
						this.stopCallback = null;
					} else {
						playFile(path, onPreparedListener, onErrorListener,
								onCompletionListener, stopCallback);
					}
				}
			} catch (Exception e) {
				LogUtils.logInfo(getClass(), "播放语音-异常：" + e.getMessage());
			}
		}
	}

	/**
	 * 设置MediaPlayer播放的参数
	 */
	private void playFile(String path,
			MediaPlayer.OnPreparedListener onPreparedListener,
			MediaPlayer.OnErrorListener onErrorListener,
			MediaPlayer.OnCompletionListener onCompletionListener,
			StopCallback stopCallback) {

		currentPath = path;
		// A null argument keeps the earlier callback, so its owner still receives onStop when this
		// new track is interrupted.
		if(null != stopCallback){
			this.stopCallback = stopCallback;
		}

		try {
			// 获取当前的音量
			int volumn = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Writes back the music-stream volume it has just read, with flags 0 so no volume UI
			// is shown.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumn, 0);

			player.reset(); // Stops playback
			player.setDataSource(path);
			player.prepare(); // 在开始播放之前调用这个方法
			player.start();// 开始播放
			player.setOnPreparedListener(onPreparedListener);
			player.setOnErrorListener(onErrorListener);
			player.setOnCompletionListener(onCompletionListener);
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "播放录音-异常：" + e.getMessage());
		}
	}

	/**
	 * 获取音量大小
	 */
	public int getAmplitude() {
		try {
			// getMaxAmplitude reports the peak since its previous call. Dividing by 1 leaves it
			// unchanged, so 16000 stays 16000.
			if (recorder != null)
				return (recorder.getMaxAmplitude() / amplitudeScale);

		} catch (Exception e) {
			return 0;
		}
		return 0;
	}

	/**
	 * 停止音频播放
	 */
	public void stopPlaying() {
		// Unlike the toggle in startPlayback, this neither calls stopCallback nor clears
		// currentPath.
		if (player != null && player.isPlaying()) {
			try {
				player.stop();
			} catch (Exception e) {
				LogUtils.logInfo(getClass(), "停止播放语音-异常：" + e.getMessage());
			}
		}
	}

	/**
	 * 停止音频录制
	 */
	public void stopRecording() {
		try {
			// If stop throws, for example right after a failed start, release and the reset to
			// null are skipped. prepareRecorder then resets the same recorder next time. A null
			// recorder also ends up here and is only logged.
			recorder.stop();
			recorder.release();
			recorder = null;
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "停止录音-异常：" + e.getMessage());
		}
	}
}
