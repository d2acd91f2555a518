// Part of the backend stand-in (see StubServer): teachers' accounts, login, registration, verification codes,
// password and phone changes, teacher info and page logs.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class AccountEndpoints {

    /** A teacher's account; initialised once registration has set a password and a name. */
    public static class Teacher {
        public String userId;
        public String loginName;
        public String password = "";
        public String name = "";
        public String mail = "";
        public String schoolName = "";
        public String imageHttp = "";
        public String weChatCode = "";
        public int endTime;
        public boolean initialized;
        /** The push key of the device signed in, "" once logged out. */
        public String clientKey = "";
    }

    private static final Map<String, Teacher> byLoginName = new ConcurrentHashMap<>();
    private static final Map<String, Teacher> byId = new ConcurrentHashMap<>();
    /** The last code sent to each phone number, and when it was sent; a code holds for ten minutes. */
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final Map<String, Long> codeTimes = new ConcurrentHashMap<>();
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000;
    public static final List<String> pageLog = new CopyOnWriteArrayList<>();
    /** A 1x1 PNG standing for an invitation card. */
    private static final byte[] CARD_PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYGAAAAAEAAH2FzhVAAAAAElFTkSuQmCC");
    /** Articles forwarded with bjrecord/putShareMessageOrUrl, with the fields the app sent. */
    public static final List<Map<String, String>> forwardedArticles = new CopyOnWriteArrayList<>();
    /** Ids of the forwarded links in the chat part's messages (a range of their own). */
    private static final AtomicInteger forwardIds = new AtomicInteger(900000);
    private static final AtomicInteger ids = new AtomicInteger(1000);
    private static final Random random = new Random();

    public static Teacher teacher(String userId) {
        return byId.get(userId);
    }

    public static java.util.Collection<Teacher> teachers() {
        return byId.values();
    }

    public static Teacher teacherByPhone(String loginName) {
        return byLoginName.get(loginName);
    }

    /** The code last sent to a phone by SMS, as its owner would read it. */
    public static String codeSentTo(String phone) {
        return codes.get(phone);
    }

    /** Lets time pass for the codes already sent (a test's clock). */
    public static void ageCodes(long millis) {
        codeTimes.replaceAll((phone, time) -> time - millis);
    }

    /** A teacher who has finished registration, as if registered on another phone. */
    public static Teacher addTeacher(String loginName, String password, String name) {
        Teacher teacher = byLoginName.containsKey(loginName) ? byLoginName.get(loginName) : create(loginName);
        teacher.password = password;
        teacher.name = name;
        teacher.initialized = true;
        return teacher;
    }

    private static Teacher create(String loginName) {
        Teacher teacher = new Teacher();
        teacher.userId = String.valueOf(ids.incrementAndGet());
        teacher.loginName = loginName;
        byLoginName.put(loginName, teacher);
        byId.put(teacher.userId, teacher);
        return teacher;
    }

    private static Teacher known(StubServer.Request request, String idField) throws StubServer.Failure {
        Teacher teacher = byId.get(request.get(idField));
        if (teacher == null) {
            throw new StubServer.Failure(201, "用户不存在");
        }
        return teacher;
    }

    private static void checkCode(String phone, String code) throws StubServer.Failure {
        if (code.isEmpty() || !code.equals(codes.get(phone))) {
            throw new StubServer.Failure(203, "验证码错误");
        }
        codes.remove(phone);
        if (System.currentTimeMillis() - codeTimes.remove(phone) > CODE_LIFETIME_MS) {
            throw new StubServer.Failure(205, "验证码已过期，请重新获取");
        }
    }

    private static byte[] page(String title) {
        return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    public static void register(StubServer server) {
        server.route("bjteacher/checkTeacher", request -> {
            String loginName = request.require("loginName");
            Teacher teacher = byLoginName.get(loginName);
            if (teacher == null) {
                teacher = create(loginName);
            }
            JSONObject data = new JSONObject();
            data.put("userId", teacher.userId);
            data.put("userInit", teacher.initialized ? "0" : "1");
            data.put("classQuantity", ClassEndpoints.classCount(Integer.parseInt(teacher.userId)));
            return data;
        });
        server.route("systemuser/getTeacherRandomNumber", request -> {
            String loginName = request.require("loginName");
            // A phone change sends the code to the new number.
            String phone = "0".equals(request.get("type")) ? request.require("newPhonenumber") : loginName;
            // No text message is sent here: the code is kept in codes, where codeSentTo reads it
            // back, and it is also returned in the response.
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            codeTimes.put(phone, System.currentTimeMillis());
            JSONObject data = new JSONObject();
            data.put("RandomNumber", code);
            data.put("loginName", loginName);
            return data;
        });
        server.route("bjteacher/resetPasswd", request -> {
            Teacher teacher = known(request, "userId");
            if (!teacher.loginName.equals(request.get("loginName")) || !teacher.password.equals(request.get("oldPassword"))) {
                throw new StubServer.Failure(202, "原密码错误");
            }
            teacher.password = request.require("newPassword");
            teacher.name = request.get("teacherName");
            teacher.initialized = true;
            return null;
        });
        server.route("bjteacher/loginTeacher", request -> {
            Teacher teacher = byLoginName.get(request.require("loginName"));
            JSONObject data = new JSONObject();
            if (teacher == null || !teacher.initialized) {
                data.put("userInit", 1);
                return data;
            }
            if (!teacher.password.equals(request.get("password"))) {
                throw new StubServer.Failure(202, "密码错误");
            }
            teacher.clientKey = request.get("jpushClientKey");
            data.put("userId", teacher.userId);
            data.put("userInit", 0);
            data.put("loginType", 1);
            data.put("teacherType", 1);
            return data;
        });
        server.route("bjteacher/newPasswd", request -> {
            String loginName = request.require("loginName");
            Teacher teacher = byLoginName.get(loginName);
            if (teacher == null || !teacher.initialized) {
                throw new StubServer.Failure(201, "用户不存在");
            }
            checkCode(loginName, request.get("randomNumber"));
            teacher.password = request.require("newPassword");
            return null;
        });
        server.route("bjteacher/updateTeachePhoneNumber", request -> {
            Teacher teacher = known(request, "teacherId");
            String phone = request.require("newPhoneNumber");
            if (byLoginName.containsKey(phone)) {
                throw new StubServer.Failure(204, "该手机号已注册");
            }
            checkCode(phone, request.get("randomNumber"));
            byLoginName.remove(teacher.loginName);
            teacher.loginName = phone;
            byLoginName.put(phone, teacher);
            return null;
        });
        server.route("bjteacher/getTeacherInfo", request -> {
            Teacher teacher = known(request, "teacherId");
            JSONObject data = new JSONObject();
            data.put("teacherId", teacher.userId);
            data.put("name", teacher.name);
            data.put("loginName", teacher.loginName);
            data.put("imageHttp", teacher.imageHttp);
            data.put("teacherMail", teacher.mail);
            data.put("schoolName", teacher.schoolName);
            data.put("endTime", teacher.endTime);
            return data;
        });
        server.route("bjteacher/teacherInfo", request -> {
            Teacher teacher = known(request, "teacherId");
            // The app sends "" for a field it leaves unchanged.
            teacher.name = request.get("teacherName").isEmpty() ? teacher.name : request.get("teacherName");
            teacher.mail = request.get("teacherMail").isEmpty() ? teacher.mail : request.get("teacherMail");
            teacher.schoolName = request.get("schoolName").isEmpty() ? teacher.schoolName : request.get("schoolName");
            teacher.endTime = (int) (System.currentTimeMillis() / 1000);
            for (Map.Entry<String, byte[]> file : request.files.entrySet()) {
                teacher.imageHttp = server.store("teacher" + teacher.userId + "_" + request.fileNames.get(file.getKey()), file.getValue());
            }
            JSONObject data = new JSONObject();
            data.put("teacherImg", teacher.imageHttp);
            return data;
        });
        server.route("bjteacher/logout", request -> {
            Teacher teacher = known(request, "teacherId");
            if (teacher.clientKey.equals(request.get("clientKey"))) {
                teacher.clientKey = "";
            }
            return null;
        });
        // A parent whose request to join a class was agreed, as the head teacher sees them (the class part's data).
        server.route("teacherFriend/getJoinClassUserInfo", request -> {
            int classId = Integer.parseInt(request.require("classId"));
            String parentId = request.require("parentId");
            ClassEndpoints.Audit audit = null;
            for (ClassEndpoints.Audit each : ClassEndpoints.AUDITS) {
                if (each.classId == classId && "2".equals(each.userType) && parentId.equals(String.valueOf(each.userId))) {
                    audit = each;
                }
            }
            ClassEndpoints.Klass klass = ClassEndpoints.CLASSES.get(classId);
            if (audit == null || klass == null) {
                throw new StubServer.Failure(1320, "该申请不存在");
            }
            Integer parent = null;
            for (ClassEndpoints.Parent each : ClassEndpoints.PARENTS.values()) {
                if (each.phone.equals(audit.phone)) {
                    parent = each.id;
                }
            }
            JSONObject data = new JSONObject().put("userId", parentId).put("userName", audit.userName).put("userImg", "")
                    .put("userType", "2").put("status", audit.status).put("userPhoneNumber", audit.phone)
                    .put("guardianStatu", audit.guardianStatu).put("classId", classId).put("className", klass.name)
                    .put("classNumber", klass.number).put("class_audit_id", String.valueOf(audit.id)).put("studentId", "");
            JSONArray classes = new JSONArray();
            for (ClassEndpoints.Klass k : ClassEndpoints.CLASSES.values()) {
                for (ClassEndpoints.Student child : k.students.values()) {
                    if (parent != null && child.parents.containsKey(parent)) {
                        classes.put(new JSONObject().put("className", k.name).put("classNumber", k.number));
                        if (k.id == classId) {
                            data.put("studentId", String.valueOf(child.id)).put("guardianStatu", child.parents.get(parent));
                        }
                    }
                }
            }
            return data.put("classArray", classes);
        });
        // An article (its newcrawlId) forwarded from a chat or a record: each chosen teacher finds it as a link in the
        // chat with the sender; every forward is kept with the fields the app sent.
        server.route("bjrecord/putShareMessageOrUrl", request -> {
            Teacher sender = known(request, "teacherId");
            int article = Integer.parseInt(request.require("newcrawlId"));
            List<String> teachers = new java.util.ArrayList<>();
            for (String id : request.get("teacherIds").split(",")) {
                if (!id.trim().isEmpty() && !"0".equals(id.trim())) {
                    teachers.add(id.trim());
                }
            }
            if (teachers.isEmpty() && "0".equals(request.get("classIds")) && "0".equals(request.get("studentIds"))) {
                throw new StubServer.Failure(304, "请选择接收人");
            }
            for (String id : teachers) {
                ChatEndpoints.TeacherMessage link = new ChatEndpoints.TeacherMessage();
                link.id = forwardIds.incrementAndGet();
                link.senderId = Integer.parseInt(sender.userId);
                link.receiverId = Integer.parseInt(id);
                link.messageType = 1;
                link.urlId = article;
                link.time = (int) (System.currentTimeMillis() / 1000);
                link.appTime = System.currentTimeMillis();
                synchronized (ChatEndpoints.TEACHER_MESSAGES) {
                    ChatEndpoints.TEACHER_MESSAGES.add(link);
                }
            }
            forwardedArticles.add(new java.util.HashMap<>(request.params));
            return null;
        });
        // The picture a teacher shares to WeChat to invite friends (the contacts tab): a card made for the teacher.
        server.route("bjteacher/getTeacherFriendInvitationImg", request -> {
            Teacher teacher = known(request, "teacherId");
            // Every teacher gets the same 1x1 image bytes here; only the stored file name differs
            // per teacher.
            return new JSONObject().put("wechatQRHttp", server.store("friend_invite_" + teacher.userId + ".png", CARD_PNG));
        });
        // The app's web pages: the privacy policy (MineFragment, login) and the user agreement (login).
        server.page("advertisements/app/yinsicelve.html", page("用户隐私策略"));
        server.page("advertisements/app/yonghuxieyi.html", page("用户协议"));
        server.route("bjteacher/WeChatAppTeacher", request -> {
            known(request, "teacherId").weChatCode = request.require("code");
            return null;
        });
        server.route("log/pageLog", request -> {
            pageLog.add(request.get("pageName"));
            return null;
        });
    }
}
