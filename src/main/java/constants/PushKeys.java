package constants;

/**
 * Preference keys under which the vendor push ids are kept (the Huawei and Xiaomi ones are
 * "huawei_id" and "xiaomi_id").
 */
public class PushKeys {
    public static final String oppoIdKey = "oppo_id";
    public static final String vivoIdKey = "vivo_id";
}
