package com.jalvitro.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Device, screen, keyboard, bitmap and text helpers used across the screens. Every member is
 * static; the screens call them both on the class and on an instance.
 */
public class AndroidUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The app's version name, sent to the server as "systemVersion"; "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The UI language as a tag such as "zh-CN" or "en-US"; callers test startsWith("zh").
     */
    public static String getLanguage(Context context) {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The upper-case pinyin initial of a name's first character, e.g. "张三" gives "Z" and "amy"
     * gives "A"; anything else (digits, symbols, an empty name) gives "#". The sidebars and the
     * name comparators sort on it.
     */
    public static String getPinyinInitial(String name) {
        if (name == null || name.trim().isEmpty()) {
            return "#";
        }
        char c = Character.toUpperCase(initialOf(name.trim().charAt(0)));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    /**
     * One lower-case letter per character, the pinyin initial for a Chinese character and the
     * character itself otherwise, e.g. "你好ab" gives "nhab". The common-phrase list matches what
     * the teacher types against these letters.
     */
    public static String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append(Character.toLowerCase(initialOf(text.charAt(i))));
        }
        return sb.toString();
    }

    // Typed as Object so the class still loads where android.icu.text.Transliterator is missing.
    private static Object hanLatin;

    /**
     * The first Latin letter of a Chinese character's pinyin (ICU's Han-Latin transliteration,
     * API 29 and up); any other character, or any character on older systems, is returned as is.
     */
    private static char initialOf(char c) {
        if (c < 0x4E00 || c > 0x9FA5 || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return c;
        }
        if (hanLatin == null) {
            hanLatin = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        String latin = ((android.icu.text.Transliterator) hanLatin).transliterate(String.valueOf(c));
        return latin.isEmpty() ? c : latin.charAt(0);
    }

    /**
     * Dims (alpha below 1) or restores (1) the activity window behind a popup.
     */
    public static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    /**
     * A copy of the bitmap with rounded corners of the given radius in pixels.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * A size x size circle cut from the middle of the bitmap.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap, int size) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * A random id made once and kept in the preferences, so it stays the same for this install.
     */
    public static String getUuid(Context context) {
        String uuid = PreferenceHelper.getString(context, "uuid", "");
        if (uuid.equals("")) {
            uuid = UUID.randomUUID().toString();
            PreferenceHelper.putString(context, "uuid", uuid);
        }
        return uuid;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * The last known position as {latitude, longitude}, or {0, 0} without permission or fix.
     */
    public static double[] getLocation(Context context) {
        double[] result = new double[]{0, 0};
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return result;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return result;
        }
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                result[0] = location.getLatitude();
                result[1] = location.getLongitude();
                break;
            }
        }
        return result;
    }

    /**
     * The address line for a position, or defaultAddress when none can be found.
     */
    public static String getAddressFromLocation(Context context, double latitude, double longitude, String defaultAddress) {
        if (latitude == 0 && longitude == 0) {
            return defaultAddress;
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            LogUtils.logInfo(AndroidUtils.class, "地址解析失败：" + e.getMessage());
        }
        return defaultAddress;
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Writes the bitmap as a JPEG into the device's picture collection; false if that fails.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            OutputStream out = resolver.openOutputStream(uri);
            if (out == null) {
                return false;
            }
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            LogUtils.logInfo(AndroidUtils.class, "保存图片到相册失败：" + e.getMessage());
            return false;
        }
    }

    public static Bitmap getBitmapFromView(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * The phone's address book as [{"name":..., "phone":...}]; empty without permission.
     */
    public static JSONArray getContactsJson(Context context) {
        JSONArray array = new JSONArray();
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return array;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                JSONObject contact = new JSONObject();
                contact.put("name", cursor.getString(0));
                contact.put("phone", cursor.getString(1) == null ? "" : cursor.getString(1).replace(" ", ""));
                array.put(contact);
            }
        } catch (Exception e) {
            LogUtils.logInfo(AndroidUtils.class, "读取通讯录失败：" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return array;
    }

    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * Makes the cursor take the text colour, for edit boxes drawn without a background.
     */
    public static void setCursorColor(EditText editText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            editText.setTextCursorDrawable(null);
        }
    }

    /**
     * The MIME type for a file extension such as "docx", or the any-type wildcard when it is not known.
     */
    public static String getMimeType(String extension) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? "*/*" : type;
    }

    /**
     * Whether the app's storage has at least the given number of megabytes free.
     */
    public static boolean hasEnoughStorage(int megabytes) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes() >= megabytes * 1024L * 1024L;
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
