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

    /** The newest release the server offers (compared part by part with the client's sysVersion). */
    public static volatile String latestVersion = "1.0";
    public static volatile String versionExplain = "1. 修复已知问题\n2. 优化使用体验";
    /** "0" hides the update dialog's later button (a forced update). */
    public static volatile String forcedType = "1";

    /** The version of the common phrase library, and the library itself. */
    public static volatile String phraseVersion = "2";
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
            String url = server.store("teacher_" + latestVersion + ".apk", APK);
            if (compareVersions(request.get("sysVersion"), latestVersion) < 0) {
                JSONObject data = new JSONObject();
                data.put("sysversion", latestVersion);
                data.put("versionexplain", versionExplain);
                data.put("url", url);
                data.put("forcedType", forcedType);
                data.put("appSize", APK.length + "B");
                return data;
            }
            // The client is up to date: the reply tells it which prompts are due.
            JSONObject flags = new JSONObject();
            AccountEndpoints.Teacher teacher = AccountEndpoints.teacher(request.get("userId"));
            boolean neverShared = number(request, "QQShare") == 0 && number(request, "wexinShare") == 0
                    && number(request, "teacherShare") == 0;
            flags.put("teacherShareType", teacher != null && neverShared ? 1 : 0);
            boolean wechatBound = teacher != null && !teacher.weChatCode.isEmpty();
            flags.put("wechatUidType", teacher != null && !wechatBound ? 1 : 0);
            flags.put("wechatType", wechatBound ? 1 : 0);
            if (wechatBound) {
                flags.put("wechatHttpImage", server.store("public_account_qr.png", QR_PNG));
            }
            flags.put("resourceVersion", teacher != null && !phraseVersion.equals(request.get("versionNumbe")) ? 1 : 0);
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
            data.put("resourceVersion", phraseVersion);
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
