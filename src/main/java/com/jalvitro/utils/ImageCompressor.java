/*
 * Produces oriented JPEG files from image paths or bitmaps, lowering the JPEG quality in steps of
 * 10 until the data fits a size cap or the quality reaches 50. saveDownsampledFile first
 * subsamples the image while decoding using a bounds-only pass, rotates it through PhotoExifUtils,
 * and then calls saveBitmap with a 200 KB cap. saveBitmap writes images from the "image" storage
 * directory at full quality. compressToTempFile decodes at full size, caps the size at 1,500,000
 * bytes, writes into the "temporary" directory, and records tempPath and fileSize on the
 * ImageFile.
 */
package com.jalvitro.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.jalvitro.activity.BaseApplication;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.util.PhotoExifUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;

import constants.StorageUtil;

public class ImageCompressor {
	
	/**
	 * Applies separate x and y factors, so the result has the requested size even if the aspect
	 * ratio changes. For example, 1000x500 to 200x200 uses factors 0.2 and 0.4.
	 */
	public Bitmap scaleBitmap(Bitmap source, int width, int height) {
		if (source == null) {
			return null;
		}
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();
		
		Matrix matrix = new Matrix();
		matrix.postScale(
			(float)width / sourceWidth,
			(float)height / sourceHeight
		);
		
		return Bitmap.createBitmap(
			source, 0, 0, 
			sourceWidth, 
			sourceHeight, 
			matrix, true
		);
	}
	
	/**
	 * When both limits are positive, a bounds-only decode reads the size and the sample size
	 * becomes the larger integer ratio. For example, 4000x3000 with limits 1000x1000 gives ratios
	 * 4 and 3, so the sample size is 4. An image smaller than the limits gives a ratio of 0, which
	 * the decoder treats as 1. Non-positive limits skip subsampling.
	 */
	public void saveDownsampledFile(String sourcePath, int maxWidth, int maxHeight, 
			String destPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if(maxWidth>0 && maxHeight>0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(sourcePath,options);
			int width = options.outWidth;
			int height = options.outHeight;
			options.inJustDecodeBounds = false;
			int widthInSampleSize =  width / maxWidth; 
			int heightInSampleSize = height / maxHeight; 
			// BitmapFactory rounds inSampleSize down to a power of two, so a ratio of 3 decodes at
			// 1/2 scale.
			options.inSampleSize = (widthInSampleSize<heightInSampleSize) ? 
					heightInSampleSize : widthInSampleSize;
		}		
		saveBitmap(
			sourcePath,
			PhotoExifUtils.rotateImageIfNeeded(
				sourcePath, 
				BitmapFactory.decodeFile(sourcePath,options)
			), 
			destPath,
			200
		);
	}	
	
	/**
	 * Returns null if the bitmap is null, the file cannot be created, or the write throws. A null
	 * sourcePath is replaced by an empty string so the directory check below cannot throw.
	 */
	public File saveBitmap(String sourcePath, Bitmap bitmap,
			String path, int baseLine) {
		File file = null;
		if (bitmap == null) {
			LogUtils.logInfo(ImageCompressor.class, " ==> 压缩图片质量：失败 --> bitmap = null");
			return null;
		}			
	    FileUtils fileAssist = new FileUtils();  
	    file = fileAssist.createFile(path);

		if (file == null){  
           return null;
	    }
	    
		if(sourcePath == null) sourcePath = "";
		int options = 100;  		
		//缓存类型图片，不压缩
		if (sourcePath.contains(StorageUtil.getDirectory(BaseApplication.applicationContext,"image"))) {
			LogUtils.logInfo(ImageCompressor.class, " ==> 缓存图片，不需要压缩");
		} else {
			// 图片压缩
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();  		     
		    bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);  		     
		    // The size is counted in whole KB by integer division, so up to 1023 bytes over the
		    // cap still pass. For example, 500 KB at quality 100 drops to 90, then 80, and so on,
		    // stopping at 50 even if the data is still larger.
		    while (baos.toByteArray().length / 1024 > baseLine && options > 50) { 
		    	baos.reset();  
		    	options -= 10;  		     
		    	bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);		       
		    }
		}

	    OutputStream stream = null; 
	    try {           
	        stream = new FileOutputStream(file);           
	        // The bitmap is compressed again at the chosen quality straight into the file; the
	        // trial bytes in baos are not written.
	        bitmap.compress(Bitmap.CompressFormat.JPEG, options, stream);   
	        stream.flush();
			LogUtils.logInfo(ImageCompressor.class, " ==> 压缩图片质量：成功 ");
        } catch (Exception e) { 
        	String errorMsg = e.getMessage();
    		LogUtils.logInfo(ImageCompressor.class, " ==> 压缩图片质量：异常 --> " + errorMsg);
    		return null;
        } finally { 
           if (stream != null) { 
               try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
           } 
           
        }   
        return file;   
	}
	
	/**
	 * Returns null when imageFile is null, the temp file cannot be created, decoding gives no
	 * bitmap, or writing fails. tempPath is set on imageFile before any of these checks.
	 */
	public File compressToTempFile(ImageFile imageFile) {  	
		if(imageFile == null){
			return null;
		}
   	   // 缓存路径		   
   	   imageFile.tempPath = StorageUtil.getDirectory(BaseApplication.applicationContext,"temporary") + imageFile.fileName;
		   
       FileUtils fileAssist = new FileUtils();  
       File file = fileAssist.createFile(imageFile.tempPath);
       if (file == null){  
    	   LogUtils.logInfo(ImageCompressor.class, " ==> 文件创建：失败 --> file = null");
           return null;
       }   
          
       String path = imageFile.originalUrl;
       Bitmap bitmap = PhotoExifUtils.rotateImageIfNeeded(path, 
    		   BitmapFactory.decodeFile(path));
       if (bitmap == null){
    	  LogUtils.logInfo(ImageCompressor.class, " ==> 压缩图片质量：失败 --> bitmap = null");
          return null;
       }   
       ByteArrayOutputStream baos = new ByteArrayOutputStream();   
       int options = 100;  		
       bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);  
       // The cap here is 1,500,000 raw bytes rather than a KB count.
       while (baos.toByteArray().length > 1500 * 1000 && options > 50) { 
		  baos.reset();  
	      options -= 10;  		     
	      bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);		       
       } 
       	
        OutputStream stream = null;  	    
        try {           
               stream = new FileOutputStream(file);              
               bitmap.compress(Bitmap.CompressFormat.JPEG, options, stream);   
               stream.flush();
               
               // 设置文件大小
               NumberFormat nf = NumberFormat.getNumberInstance();
               nf.setMaximumFractionDigits(2);
               // Stored in megabytes of 1,000,000 bytes with at most two decimals. For example,
               // 1,234,567 bytes becomes "1.23", using the default locale's number format.
               imageFile.fileSize = nf.format( 
            		   file.length() / 1000000f
            	);               
               String info = 
            		   " ==> 压缩图片质量：成功 " + 
            		   imageFile.fileSize + "M";
               LogUtils.logInfo(ImageCompressor.class, info);
               
           } catch (Exception e) { 
        	   String errorMsg = e.getMessage();
        	   LogUtils.logInfo(ImageCompressor.class, " ==> 压缩图片质量：异常 --> " + errorMsg);
        	   return null;
           } finally { 
              if (stream != null) { 
                  try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				} 
              } 
              
           }   
           
           return file;   
    }  
}
