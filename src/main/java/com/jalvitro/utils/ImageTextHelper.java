/*
 * Puts a bitmap inline into an EditText as an image span over a one-character placeholder, and
 * decodes image files downsampled toward a requested size.
 */
package com.jalvitro.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.EditText;

public class ImageTextHelper {
    /* 图片占位文本 */
    String placeholder = "a";

    /**
     * 插入 Bitmap 到 EditText，图片前后各追加一个换行符，
     * 图片以 ImageSpan 覆盖在占位文本上显示。
     *
     * @param et_content
     * @param bitmap
     */
    public void insertImage(EditText et_content,Bitmap bitmap){
        et_content.append("\n"); //前换行

        SpannableString spannable = new SpannableString(placeholder);

        Drawable drawable = new BitmapDrawable(bitmap);
        // An ImageSpan draws its drawable within the drawable's bounds, so without these the image
        // would be zero-sized.
        drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());

        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        // The span covers the placeholder letter, which stays in the text, so reading the EditText
        // back yields that letter where the image sits.
        spannable.setSpan(imageSpan, 0, placeholder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        et_content.append(spannable);
        et_content.append("\n"); //后换行
    }

    /**
     * 缩放图片
     * @param pathName
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public Bitmap decodeSampledBitmap(String pathName,int reqWidth,int reqHeight){
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; //只读边,不读内容

        BitmapFactory.decodeFile(pathName, options);

        int width = options.outWidth;
        int height = options.outHeight;

        options.inJustDecodeBounds = false;

        // Both requested sizes must be positive, or this divides by zero. The larger ratio wins: a
        // 1000x3000 file asked at 500x500 gives 2 and 6, so 6. A file smaller than requested gives
        // 0, which is raised to 1 below.
        int intSW = width / reqWidth;
        int intSH = height / reqHeight;
        int desionScale = intSW < intSH ? intSH : intSW;
        if(desionScale <= 0){
            desionScale = 1;
        }
        options.inSampleSize = desionScale;//设置缩放比例

        return BitmapFactory.decodeFile(pathName, options);
    }
}
