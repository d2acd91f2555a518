package constants;

/**
 * Holds the name of the photo file a screen hands to the camera, so the screen can find the file
 * when the camera returns, plus a few shared values.
 */
public class TempFileHolder {
    public static String fileName = "";

    /**
     * Reply.isRead for a reply the teacher sent: "1" is read, "0" unread.
     */
    public static final String READ_STATE = "1";

    /**
     * The teacher's scope ("user_permissions"): a whole grade, one class, or single students.
     */
    public static final int PERMISSION_GRADE = 1;
    public static final int PERMISSION_CLASS = 2;
    public static final int PERMISSION_STUDENT = 3;
}
