package constants;

import android.Manifest;

/**
 * Permission names the screens ask for, and the one custom permission that guards the app's own
 * broadcasts. The custom one is declared in the manifest with protectionLevel "signature", so
 * only this app (and apps signed with its key) can send or receive those broadcasts.
 */
public class PermissionConstants {
    public static final String BROADCAST_PERMISSION = "com.jalvitro.permission.RECEIVER";

    public static final String CAMERA = Manifest.permission.CAMERA;
    public static final String RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    public static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String READ_MEDIA_IMAGES = Manifest.permission.READ_MEDIA_IMAGES;
    public static final String READ_MEDIA_VIDEO = Manifest.permission.READ_MEDIA_VIDEO;
    public static final String READ_MEDIA_AUDIO = Manifest.permission.READ_MEDIA_AUDIO;
    public static final String READ_CONTACTS = Manifest.permission.READ_CONTACTS;
    public static final String WRITE_CONTACTS = Manifest.permission.WRITE_CONTACTS;
    public static final String PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    public static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String CALL_PHONE = Manifest.permission.CALL_PHONE;
}
