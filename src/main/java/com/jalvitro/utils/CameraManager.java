/*
 * Manages a single camera device and MediaRecorder for a portrait-oriented preview and 640x480
 * MPEG-4 video capture, shared through one eager singleton. startPreview opens the default camera
 * if none is open, then configures and binds it to a SurfaceHolder; switchCamera reopens the
 * other-facing lens and records which lens is open in currentFacing. startRecording reads
 * currentFacing to choose the orientation hint, and it stops and unlocks the open camera to hand
 * it to the recorder, so it expects a preview to be running first. setZoom and focusAtPoint return
 * early when no camera is open; release frees the recorder and then the camera.
 */
package com.jalvitro.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraManager {	

	/**
	 * The open camera device. It is null until startPreview or switchCamera opens one, and
	 * releaseCamera sets it back to null.
	 */
	private Camera camera;
	private MediaRecorder recorder;
	
	/**
	 * Which lens is open. Only switchCamera flips it, releaseCamera resets it to back, and
	 * startRecording reads it to pick the orientation hint.
	 */
	private int currentFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
	/**
	 * Set true only after recorder.start() succeeds, and cleared by stopRecording and
	 * releaseRecorder.
	 */
	public boolean recording = false;
	/**
	 * The private constructor below makes this the only instance, so every caller shares the
	 * camera and recorder fields.
	 */
	private static final CameraManager instance = new CameraManager();
	/**
	 * Cache filled lazily by getPreviewSizes and sorted largest first.
	 */
	private List<Camera.Size> previewSizes = null;
	
	private CameraManager() {
		
	}
	
	/**
	 * Starts one autofocus pass on the open camera; the callback only prints whether it succeeded.
	 */
	public void autoFocus() {
		camera.autoFocus(new Camera.AutoFocusCallback() {
			
			@Override
			public void onAutoFocus(boolean success, Camera arg1) {
			    if (success) {
			    	System.out.println("对焦成功.........");
			    }else{
			    	System.out.println("对焦失败.........");
			    }
			}
		});
	}
	
	public static CameraManager getInstance() {
		return instance;
	}
	
	/**
	 * Walks camera ids in order and reopens the first one whose facing is opposite to
	 * currentFacing. For example, with the back lens open and ids 0=back and 1=front, id 0 is
	 * skipped and id 1 is opened. If no camera faces the other way, the loop ends and the current
	 * camera stays open untouched.
	 */
	public void switchCamera(Activity activity,SurfaceHolder surfaceHolder) {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();  
		int number = Camera.getNumberOfCameras();  
		for (int i = 0; i < number; i++) {  
			Camera.getCameraInfo(i, cameraInfo);
	        if (currentFacing == Camera.CameraInfo.CAMERA_FACING_BACK){
	        	if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	        		try {
	    				// The old camera is stopped and released before Camera.open(i) takes the
	    				// new one.
	    				camera.stopPreview();
	    				camera.release();
	    				camera = null;
	    			
						camera = Camera.open(i);
						Camera.Parameters parameters = camera.getParameters();
			            // 640x480 is applied only if the device lists it; otherwise the camera
			            // keeps its default preview size.
			            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			                if (size.width == 640 && size.height == 480) {
			                    parameters.setPreviewSize(640, 480);
			                    break;
			                }
			            }
			            List<String> focusModes =  parameters.getSupportedFocusModes();
			            // Continuous-video focus is preferred, auto focus is the fallback, and if
			            // neither is listed the focus mode is left as it is.
			            if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)){
			                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);//连续对焦  
			            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			            	parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);	
			            }
			            camera.setParameters(parameters);
			            camera.setPreviewDisplay(surfaceHolder);
			            // This is reached only after the new camera is bound to the surface. An
			            // exception before this point is only printed, and currentFacing keeps its
			            // old value.
			            currentFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
			            //竖屏方向
			            camera.setDisplayOrientation(90);
			            camera.startPreview();
			        } catch (Exception ex) {
			            ex.printStackTrace();
			        }
					// Returning here means that when several cameras face the other way, only the
					// lowest id is used.
					return;
	        	}
	     	}else{
	     		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
	     			try {
	    				camera.stopPreview();
	    				camera.release();
	    				camera = null;
	    			
						camera = Camera.open(i);
						Camera.Parameters parameters = camera.getParameters();
			            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			                if (size.width == 640 && size.height == 480) {
			                    parameters.setPreviewSize(640, 480);
			                    break;
			                }
			            }
			            List<String> focusModes =  parameters.getSupportedFocusModes();
			            if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)){
			                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);//连续对焦  
			            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			            	parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);	
			            }
			            camera.setParameters(parameters);
						camera.setPreviewDisplay(surfaceHolder);
			            currentFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
			            //竖屏方向
			            camera.setDisplayOrientation(90);
			            camera.startPreview();
			        } catch (Exception ex) {
			            ex.printStackTrace();
			        }
	     			return;
	     		}
	     	}
		}		
	}

	/**
	 * Returns the cached list when it holds at least one size. Otherwise it queries the open
	 * camera and sorts the sizes with PreviewSizeComparator. It returns null when nothing is
	 * cached and no camera is open.
	 */
	public List<Camera.Size> getPreviewSizes() {
		if (previewSizes != null && previewSizes.size() >= 1) {
			
		}else if(camera != null){
			
			previewSizes = camera.getParameters().getSupportedPreviewSizes();
		    Collections.sort(previewSizes, new PreviewSizeComparator());
		    
		}
		return previewSizes;
	}
	
	/**
	 * Reuses an already open camera; otherwise Camera.open() opens the default back-facing camera.
	 * Any exception releases the camera, which also resets currentFacing to back.
	 */
	public void startPreview(Activity activity,SurfaceHolder surfaceHolder) {
		try {
			if (camera == null)
				camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                if (size.width == 640 && size.height == 480) {
                    parameters.setPreviewSize(640, 480);
                    break;
                }
            }
            List<String> focusModes =  parameters.getSupportedFocusModes();
            if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)){
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);//连续对焦  
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            	parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);	
            }
            camera.setParameters(parameters);
			//竖屏上下
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
        
		} catch (Exception ex) {
			ex.printStackTrace();
			releaseCamera();
		}
	}
	
	/**
	* static implementation to compare preview sizes
	* in order to use sort Collections:
	*/
	static class PreviewSizeComparator implements Comparator<Camera.Size> {
		/**
		 * Orders sizes largest first, by width descending and then by height descending. For
		 * example, 1280x720 comes before 640x480, and 640x480 comes before 640x360.
		 */
		public int compare(final Camera.Size a, final Camera.Size b) {
			if (a.width == b.width) {
				if (a.height == b.height) return 0;
				return a.height > b.height ? -1 : 1;
			}
			return a.width > b.width ? -1 : 1;
		}
	};
	
	//聚焦到一点
	@SuppressLint("NewApi")
	protected boolean focusAtPoint(Point point,Camera.AutoFocusCallback callback) {
		Camera.Parameters parameters;
		 if (camera == null) {
	            return false;
	     }
		try {
			parameters = camera.getParameters();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
         if (parameters.getMaxNumFocusAreas() <= 0) {
             return requestAutoFocus(callback);
         }
         System.out.println("onCameraFocus:" + point.x + "," + point.y);
         List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
         int left = point.x;
         int top = point.y;
         int s = (int) (300);
         int y = point.y;
         int z = 300;
         focusAreas.add(new Camera.Area(new Rect(Math.max(left - s, -1000),
                    Math.max(y - z, -1000),
                    Math.min(left + s, 1000),
                    Math.min(top + z, 1000)), 100));
         parameters.setFocusAreas(focusAreas);
          try {
        	  camera.setParameters(parameters);
		} catch (Exception e) {
			e.printStackTrace();
			 return false;
		}
          
         return requestAutoFocus(callback);
     }
      /**
       * Returns true once the autofocus request is accepted; the result of focusing arrives later
       * through the callback.
       */
      private boolean requestAutoFocus(Camera.AutoFocusCallback callback) {
    	  try {
        	  camera.autoFocus(callback);
        	  return true;
    	} catch (Exception e) {
    		e.printStackTrace();
    		return false;
    	}
      }
     
	/**
	 * The recorder is released first, while it may still hold the camera passed to it in
	 * startRecording.
	 */
	public void release() {
		releaseRecorder();
		releaseCamera();
	}
	
	/**
	 * A RuntimeException from stopping or releasing is swallowed. The finally block still clears
	 * the field and resets currentFacing to back, so the next startPreview begins from the back
	 * lens in a consistent state.
	 */
	public void releaseCamera() {
		try {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
		}
		} catch (RuntimeException localRuntimeException) {  
		} finally {
			camera = null;			
			currentFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
		}
	}
	
	/**
	 * Does nothing when no recorder exists.
	 */
	public void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
			recording = false;
		}
	}
	
	
	//设置缩放
	public void setZoom(int scale) {
		// Clamps the requested scale to getMaxZoom; for example, with a maximum of 30 a request of
		// 40 becomes 30. It returns without change when zoom is unsupported or the maximum is 0.
		if (camera == null) {
			return;
		}
		Camera.Parameters params = camera.getParameters();
		if(params.isZoomSupported())  
		{  
		   int maxZoom = params.getMaxZoom();  
		   if(maxZoom == 0)  
		   {  
		      return;  
		   }  
		   
		   int zoom = scale;  
		   if(scale > maxZoom)  
		   {  
		      zoom = maxZoom;  
		   }  
		   params.setZoom(zoom);  
		   camera.setParameters(params);  
		}  
	}
		
	/**
	 * The first call creates a recorder and later calls reset and reuse it. When a camera is open,
	 * its preview is stopped and it is unlocked so the recorder can drive it. Any failure in
	 * setup, prepare or start releases the recorder, so recording stays false.
	 */
	public void startRecording(Activity activity,String recordingPath,SurfaceHolder holder) {
		try {
			if (recorder == null)
				recorder = new MediaRecorder();
			else
				recorder.reset();
			
			if (camera != null) {
				camera.stopPreview();
				camera.unlock();
				recorder.setCamera(camera);
			}
			
			// MediaRecorder needs this order: sources first, then the output format, then encoders
			// and parameters, then prepare and start.
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);	//设置声音编码的格式
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setVideoEncodingBitRate(1024*1024);
			recorder.setVideoFrameRate(30);
			// The back lens gets a 90-degree hint and the front lens gets 270, matching the
			// portrait preview rotation.
			if (currentFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				recorder.setOrientationHint(90);
			} else {
				recorder.setOrientationHint(270);
			}
	
			recorder.setVideoSize(640, 480);		
			recorder.setPreviewDisplay(holder.getSurface());
			recorder.setOutputFile(recordingPath);	

			recorder.prepare();
			recorder.start();
			recording = true;
		} catch (Exception ex) {
			releaseRecorder();
			return;
		}
	}
	
	/**
	 * Errors from stop and reset are swallowed and recording is cleared anyway. The recorder
	 * object is kept, so the next startRecording resets and reuses it.
	 */
	public void stopRecording() {
		try {
		recorder.stop();
		recorder.reset();
		} catch(Exception e) {
			
		}
		recording = false;
	}
	

	/**
	 * A double tap toggles between zoom 20 (clamped by setZoom) and zoom 0. It tracks the state in
	 * the outer instance's zoomedIn field, so it must be created from a CameraManager.
	 */
	class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			super.onDoubleTap(e);
			if (!zoomedIn) {
				setZoom(20);
				zoomedIn = true;
			} else {
				setZoom(0);
				zoomedIn = false;
			}
			return true;
		}	
	}
	
	/**
	 * Only ZoomGestureListener changes this flag.
	 */
	boolean zoomedIn = false;
}
