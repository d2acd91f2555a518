// Part of the backend stand-in (see StubServer): push device registration (bjteacher/checkUuidTeacher), the version
// check (sysversion/getVersion, appversion/getVersion) with the prompts it gives an up-to-date client, the common
// phrase library (systemuser/getCommonlanguageTeacher) and the teacher counts of nearby schools
// (bjschool/getSchoolInfo). The teacher a request comes from is the teacherId (or userId) it sends.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushEndpoints {

    /** Each teacher's push registration as the app last reported it: the fields of bjteacher/checkUuidTeacher. */
    public static final Map<String, JSONObject> devices = new ConcurrentHashMap<>();

    /**
     * The server's settings, read on each request from system properties: the newest release it offers
     * ("jalvitro.latestVersion", compared part by part with the client's sysVersion; by default the app's own 1.0),
     * whether that release is forced ("jalvitro.forcedUpdate" = "true" hides the dialog's later button), and which
     * prompts it runs for an up-to-date client ("jalvitro.prompts", a list of share, wechat and follow; none by
     * default).
     */
    static String latestVersion() {
        return System.getProperty("jalvitro.latestVersion", "1.0");
    }

    static boolean prompt(String name) {
        return java.util.Arrays.asList(System.getProperty("jalvitro.prompts", "").split(",")).contains(name);
    }

    public static final String VERSION_EXPLAIN = "1. 修复已知问题\n2. 优化使用体验";

    /** The version of the common phrase library, and the library itself. */
    static final String PHRASE_VERSION = "2";
    public static final String[] PHRASES = {"请家长督促孩子按时完成作业。", "明天上午有家长会，请准时参加。", "今天孩子在校表现很好，请继续保持。"};

    /** A 1x1 PNG standing for the public account's QR code. */
    private static final byte[] QR_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYGAAAAAEAAH2FzhVAAAAAElFTkSuQmCC");
    /** An empty zip archive standing for the installer. */
    private static final byte[] APK = {'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /** Compares dotted versions part by part; a missing or non-numeric part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int number(StubServer.Request request, String name) {
        try {
            return Integer.parseInt(request.get(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void register(StubServer server) {
        server.route("bjteacher/checkUuidTeacher", request -> {
            String teacherId = request.require("teacherId");
            JSONObject device = new JSONObject();
            for (String field : new String[]{"loginName", "jpushClientKey", "keyType", "systemName", "systemVersion",
                    "phoneUuid", "pushKey", "keyType1"}) {
                device.put(field, request.get(field));
            }
            devices.put(teacherId, device);
            return null;
        });

        StubServer.Route version = request -> {
            String latest = latestVersion();
            if (compareVersions(request.get("sysVersion"), latest) < 0) {
                JSONObject data = new JSONObject();
                data.put("sysversion", latest);
                data.put("versionexplain", VERSION_EXPLAIN);
                data.put("url", server.store("teacher_" + latest + ".apk", APK));
                data.put("forcedType", Boolean.getBoolean("jalvitro.forcedUpdate") ? "0" : "1");
                data.put("appSize", APK.length + "B");
                return data;
            }
            // The client is up to date: the reply tells it which prompts are due.
            JSONObject flags = new JSONObject();
            AccountEndpoints.Teacher teacher = AccountEndpoints.teacher(request.get("userId"));
            // Recommending the app: to a teacher whose classes have teachers or parents, who never shared it.
            boolean hasMembers = number(request, "teacherShare") > 0 || number(request, "userShare") > 0;
            boolean neverShared = number(request, "QQShare") == 0 && number(request, "wexinShare") == 0;
            flags.put("teacherShareType", prompt("share") && teacher != null && hasMembers && neverShared ? 1 : 0);
            boolean wechatBound = teacher != null && !teacher.weChatCode.isEmpty();
            flags.put("wechatUidType", prompt("wechat") && teacher != null && !wechatBound ? 1 : 0);
            // Following the public account: asked of a teacher who has bound WeChat, with its QR code.
            flags.put("wechatType", prompt("follow") && wechatBound ? 1 : 0);
            if (prompt("follow") && wechatBound) {
                flags.put("wechatHttpImage", server.store("public_account_qr.png", QR_PNG));
            }
            flags.put("resourceVersion", teacher != null && !PHRASE_VERSION.equals(request.get("versionNumbe")) ? 1 : 0);
            throw new StubServer.Failure(301, "已是最新版本", flags);
        };
        server.route("sysversion/getVersion", version);
        server.route("appversion/getVersion", version);

        server.route("systemuser/getCommonlanguageTeacher", request -> {
            request.require("teacherId");
            JSONArray list = new JSONArray();
            for (String phrase : PHRASES) {
                JSONObject item = new JSONObject();
                item.put("content", phrase);
                item.put("subject", 0);
                item.put("languageType", 1);
                list.put(item);
            }
            JSONObject data = new JSONObject();
            data.put("resourceVersion", PHRASE_VERSION);
            data.put("commonLanguage", list);
            return data;
        });

        server.route("bjschool/getSchoolInfo", request -> {
            request.require("teacherId");
            JSONArray infos = new JSONArray();
            for (String school : request.get("schools").split("_@@@_")) {
                if (school.isEmpty()) {
                    continue;
                }
                int count = 0;
                for (AccountEndpoints.Teacher teacher : AccountEndpoints.teachers()) {
                    if (school.equals(teacher.schoolName)) {
                        count++;
                    }
                }
                JSONObject info = new JSONObject();
                info.put("schoolName", school);
                info.put("teacherNum", String.valueOf(count));
                infos.put(info);
            }
            JSONObject data = new JSONObject();
            data.put("schoolInfos", infos);
            return data;
        });
    }
}
