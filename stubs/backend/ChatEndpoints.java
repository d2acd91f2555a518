// Part of the backend stand-in (see StubServer): private chats between a teacher and a student's parents
// (bjcomment/getCommentTeacher, putComment, updateUndoSendCommentTeacher, delCommentTeacher, studentleave/*,
// bjstudent/getStudentQuantityTeacher), chats between teachers (teachermessage/*), the translation service
// (systemuser/strTranslate), the per-parent reply switch (usercontrol/TeacherControllerUser), and teachers' friends:
// requests, answers, remarks and the phone book they are found in (friend_application/*, teacherFriend/* but
// getJoinClassUser*, mobileAddressBook/*), teachers' groups of classes and pupils (classrelationship/*,
// bjclass/createGroupV001, updateGroupV001; bjclass/deleteClass of a group), invitation cards sent by post
// (teachercard/putTeacherCard).
// The parents' app is not here: parentSays/parentAsksLeave add what a
// parent would send.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ChatEndpoints {

    /** The attachments of one message, in the server's field names. */
    public static class Annexes {
        public final JSONArray images = new JSONArray();
        public final JSONArray audios = new JSONArray();
        public final JSONArray videos = new JSONArray();
        public final JSONArray files = new JSONArray();
    }

    /** One message between a teacher and the parents of a student. */
    public static class Comment {
        public int id;
        public int teacherId;
        public int classId;
        public int studentId;
        public boolean fromTeacher;
        public String parentName = "";
        public String text = "";
        public int time;
        public long appTime;
        public int messageType = 1;
        public int leaveType;
        public int leaveTime;
        public int isReply;
        public int revoked;
        public boolean deleted;
        public boolean read;
        public Annexes annexes = new Annexes();
    }

    /** One message from one teacher to another. */
    public static class TeacherMessage {
        public int id;
        public int senderId;
        public int receiverId;
        public String text = "";
        public int time;
        public long appTime;
        public int messageType;
        public int urlId;
        public int revoked;
        public boolean read;
        public final Set<Integer> deletedFor = new HashSet<>();
        public Annexes annexes = new Annexes();
    }

    /** A request from one teacher to befriend another; status "0" waiting, "1" agreed, "2" refused. */
    public static class FriendApply {
        public int fromId;
        public int toId;
        public String status = "0";
        public int time;
        public int handledTime;
    }

    public static final List<FriendApply> FRIEND_APPLIES = new ArrayList<>();
    /** Friendships, each stored both ways: teacher id -> friend id -> the teacher's remark for the friend. */
    public static final Map<Integer, Map<Integer, String>> FRIENDS = new ConcurrentHashMap<>();
    /** The phone numbers each teacher's uploaded phone book holds. */
    public static final Map<Integer, Set<String>> PHONE_BOOKS = new ConcurrentHashMap<>();
    /** Recommended teachers a teacher chose to ignore. */
    public static final Map<Integer, Set<Integer>> IGNORED = new ConcurrentHashMap<>();
    /** The classes a teacher is in, as {className, classNumber}; set by the classes part of the stand-in. */
    public static volatile java.util.function.Function<Integer, List<String[]>> classesOf = id -> new ArrayList<>();

    /** A teacher's group: whole classes and single pupils of the teacher's classes. */
    public static class Group {
        public int id;
        public int ownerId;
        public String name;
        public String number;
        public int createTime;
        public final List<Integer> classIds = new ArrayList<>();
        public final List<Integer> studentIds = new ArrayList<>();
    }

    public static final Map<Integer, Group> GROUPS = new ConcurrentHashMap<>();
    /** Invitation cards ordered by post, with the fields the app sent. */
    public static final List<Map<String, String>> CARDS = new ArrayList<>();
    private static int nextGroupId = 70000;

    public static final List<Comment> COMMENTS = new ArrayList<>();
    public static final List<TeacherMessage> TEACHER_MESSAGES = new ArrayList<>();
    /**
     * A teacher's reply switch for one pupil's parents, "classId:studentId" -> forbidden; without an entry the
     * class's own switch (ClassEndpoints) holds.
     */
    public static final Map<String, Boolean> REPLY_FORBIDDEN = new ConcurrentHashMap<>();
    /** Texts sent to the translation service: {text, from, to}. */
    public static final List<String[]> TRANSLATIONS = new ArrayList<>();

    private static final Object LOCK = new Object();
    private static final int PAGE = 20;
    private static int nextId = 1;
    private static int nextAnnexId = 1;
    private static int lastTime;
    private static StubServer server;

    /** Seconds that grow with every message, so each message has its own time. */
    private static int now() {
        int t = (int) (System.currentTimeMillis() / 1000);
        lastTime = Math.max(t, lastTime + 1);
        return lastTime;
    }

    private static int teacherId(StubServer.Request request, String field) throws StubServer.Failure {
        try {
            return Integer.parseInt(request.require(field));
        } catch (NumberFormatException e) {
            throw new StubServer.Failure(201, "用户不存在");
        }
    }

    private static String teacherName(int id) {
        AccountEndpoints.Teacher t = AccountEndpoints.teacher(String.valueOf(id));
        return t == null || t.name.isEmpty() ? "老师" + id : t.name;
    }

    private static String teacherImg(int id) {
        AccountEndpoints.Teacher t = AccountEndpoints.teacher(String.valueOf(id));
        return t == null ? "" : t.imageHttp;
    }

    /** Whether a student's parent may reply: the teacher's switch for that parent, else the class's setting. */
    static boolean parentMayReply(int classId, int studentId) {
        return !REPLY_FORBIDDEN.getOrDefault(classId + ":" + studentId, !ClassEndpoints.repliesAllowed(classId));
    }

    /** What a parent sends from the parents' app: it reaches the teacher's next fetch. */
    public static Comment parentSays(int teacherId, int classId, int studentId, String parentName, String text)
            throws StubServer.Failure {
        synchronized (LOCK) {
            if (!parentMayReply(classId, studentId)) {
                throw new StubServer.Failure(1301, "老师已关闭回复");
            }
            Comment c = new Comment();
            c.id = nextId++;
            c.teacherId = teacherId;
            c.classId = classId;
            c.studentId = studentId;
            c.parentName = parentName;
            c.text = text;
            c.time = now();
            c.appTime = c.time * 1000L;
            COMMENTS.add(c);
            return c;
        }
    }

    /** A parent's leave request for the student, from the parents' app. */
    public static Comment parentAsksLeave(int teacherId, int classId, int studentId, String parentName, String reason)
            throws StubServer.Failure {
        Comment c = parentSays(teacherId, classId, studentId, parentName, reason);
        c.messageType = 3;
        c.leaveTime = c.time + 86400;
        return c;
    }

    /** What another teacher sends from their own phone: it reaches the receiver's next fetch. */
    public static TeacherMessage teacherSays(int senderId, int receiverId, String text) {
        synchronized (LOCK) {
            TeacherMessage m = new TeacherMessage();
            m.id = nextId++;
            m.senderId = senderId;
            m.receiverId = receiverId;
            m.text = text;
            m.time = now();
            m.appTime = m.time * 1000L;
            TEACHER_MESSAGES.add(m);
            return m;
        }
    }

    /** Attachments of a multipart send: uploaded parts, keys of earlier uploads and files of the file space. */
    private static Annexes annexes(StubServer.Request request, String prefix) throws Exception {
        Annexes a = new Annexes();
        JSONObject audioTimes = new JSONObject();
        JSONArray times = new JSONObject(request.get("audioTime").isEmpty() ? "{}" : request.get("audioTime"))
                .optJSONArray("audioTime");
        for (int i = 0; times != null && i < times.length(); i++) {
            JSONObject one = times.getJSONObject(i);
            for (String key : one.keySet()) {
                audioTimes.put(key, one.get(key));
            }
        }
        for (Map.Entry<String, byte[]> file : request.files.entrySet()) {
            String name = request.fileNames.get(file.getKey());
            String url = server.store(prefix + (nextAnnexId) + "_" + name, file.getValue());
            int id = nextAnnexId++;
            if (file.getKey().startsWith("noteImg")) {
                a.images.put(new JSONObject().put("imgId", id).put("smallUrlHttp", url).put("bigUrlHttp", url));
            } else if (file.getKey().startsWith("noteAudio")) {
                a.audios.put(new JSONObject().put("audioId", id).put("urlHttp", url)
                        .put("audioTime", audioTimes.optString(name, "1")));
            } else if (file.getKey().startsWith("noteMp4")) {
                a.videos.put(new JSONObject().put("mp4Id", id).put("mp4UrlHttp", url));
            }
        }
        JSONArray originals = new JSONArray(request.get("originalImage").isEmpty() ? "[]" : request.get("originalImage"));
        for (int i = 0; i < originals.length(); i++) {
            String url = server.baseUrl() + "files/" + originals.getJSONObject(i).getString("fileKey");
            a.images.put(new JSONObject().put("imgId", nextAnnexId++).put("smallUrlHttp", url).put("bigUrlHttp", url)
                    .put("originalImageUrl", url));
        }
        JSONArray network = new JSONArray(request.get("networkFile").isEmpty() ? "[]" : request.get("networkFile"));
        for (int i = 0; i < network.length(); i++) {
            String url = server.baseUrl() + "files/" + network.getJSONObject(i).getString("fileKey");
            a.videos.put(new JSONObject().put("mp4Id", nextAnnexId++).put("mp4UrlHttp", url));
        }
        for (String fileId : request.get("fileIds").split(",")) {
            FilesEndpoints.Item item = FilesEndpoints.items.get(fileId.trim());
            if (item == null && !fileId.trim().isEmpty()) {
                throw new StubServer.Failure(1330, "文件不存在");
            } else if (item != null) {
                a.files.put(new JSONObject().put("fileId", Integer.parseInt(item.id)).put("url", item.url)
                        .put("fileName", item.name).put("fileSize", item.size).put("fileType", item.suffix));
            }
        }
        return a;
    }

    /** A comment as the app's PrivateChat reads it. */
    private static JSONObject json(Comment c) throws Exception {
        JSONObject annex = new JSONObject().put("msgImgUrl", c.annexes.images).put("noteAudioUrl", c.annexes.audios)
                .put("mp4list", c.annexes.videos).put("noteFileUrl", fileList(c.annexes.files, "url"));
        return new JSONObject().put("noteId", c.id).put("noteText", c.text).put("noteAddTime", c.time)
                .put("appTime", c.appTime).put("from", c.fromTeacher ? "我" : c.parentName).put("classId", c.classId)
                .put("studentId", c.studentId).put("messageType", c.messageType).put("leaveType", c.leaveType)
                .put("leaveTime", c.leaveTime).put("revoke", c.revoked).put("read", c.read ? 1 : 0).put("isNew", "0")
                .put("sendStatus", 0).put("type", 0).put("headImgHttp", "").put("noteAnnexList", annex);
    }

    /** File entries under the key the reader expects for the file's address ("url" or "fileUrl"). */
    private static JSONArray fileList(JSONArray files, String urlKey) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < files.length(); i++) {
            JSONObject f = new JSONObject(files.getJSONObject(i).toString());
            f.put(urlKey, f.optString("url"));
            out.put(f);
        }
        return out;
    }

    private static JSONObject json(TeacherMessage m, int reader) throws Exception {
        JSONObject annex = new JSONObject().put("msgImgUrl", m.annexes.images).put("noteAudioUrl", m.annexes.audios)
                .put("mp4list", m.annexes.videos).put("noteFileUrl", fileList(m.annexes.files, "url"));
        return new JSONObject().put("messageId", m.id).put("messageTime", m.time).put("appTime", m.appTime)
                .put("from", m.senderId == reader ? "我" : teacherName(m.senderId)).put("userId", m.senderId)
                .put("headImg", teacherImg(m.senderId)).put("messageText", m.text).put("messageType", m.messageType)
                .put("urlId", m.urlId).put("revokeType", m.revoked).put("sendStatus", 0).put("noteAnnexList", annex);
    }

    public static boolean friends(int a, int b) {
        Map<Integer, String> mine = FRIENDS.get(a);
        return mine != null && mine.containsKey(b);
    }

    public static void befriend(int a, int b) {
        FRIENDS.computeIfAbsent(a, k -> new ConcurrentHashMap<>()).putIfAbsent(b, "");
        FRIENDS.computeIfAbsent(b, k -> new ConcurrentHashMap<>()).putIfAbsent(a, "");
    }

    /** The code a teacher's WeChat invitation carries; wechatTeacherAddFriend takes it back. */
    public static String identityCode(String teacherId) {
        return "T" + Integer.toString(Integer.parseInt(teacherId) * 7 + 3, 36).toUpperCase();
    }

    private static int teacherOfCode(String code) throws StubServer.Failure {
        try {
            int n = Integer.parseInt(code.substring(1).toLowerCase(), 36) - 3;
            if (code.startsWith("T") && n % 7 == 0 && AccountEndpoints.teacher(String.valueOf(n / 7)) != null) {
                return n / 7;
            }
        } catch (RuntimeException ignored) {
        }
        throw new StubServer.Failure(1310, "邀请码无效");
    }

    private static FriendApply pendingApply(int fromId, int toId) {
        for (FriendApply a : FRIEND_APPLIES) {
            if (a.fromId == fromId && a.toId == toId && "0".equals(a.status)) {
                return a;
            }
        }
        return null;
    }

    private static void apply(int fromId, int toId) throws StubServer.Failure {
        if (fromId == toId || AccountEndpoints.teacher(String.valueOf(toId)) == null) {
            throw new StubServer.Failure(1311, "该用户不存在");
        }
        if (friends(fromId, toId)) {
            throw new StubServer.Failure(1312, "你们已经是好友了");
        }
        if (pendingApply(fromId, toId) == null) {
            FriendApply a = new FriendApply();
            a.fromId = fromId;
            a.toId = toId;
            a.time = now();
            FRIEND_APPLIES.add(a);
        }
    }

    /** A friend request another teacher sends from their own phone. */
    public static void teacherAsksFriend(int fromId, int toId) throws StubServer.Failure {
        synchronized (LOCK) {
            apply(fromId, toId);
        }
    }

    /** A teacher as the friend screens read one (ApplyingAddFriend / Friend), seen by the reader. */
    private static JSONObject person(int id, int reader) throws Exception {
        AccountEndpoints.Teacher t = AccountEndpoints.teacher(String.valueOf(id));
        JSONObject p = new JSONObject().put("userId", String.valueOf(id)).put("userName", teacherName(id))
                .put("userImg", teacherImg(id)).put("userType", "1").put("accountStatus", "0")
                .put("userPhone", t == null ? "" : t.loginName).put("schoolName", t == null ? "" : t.schoolName)
                .put("teacherMail", t == null ? "" : t.mail);
        Map<Integer, String> mine = FRIENDS.get(reader);
        p.put("nickName", mine == null || mine.get(id) == null ? "" : mine.get(id));
        JSONArray classes = new JSONArray();
        for (String[] c : classesOf.apply(id)) {
            classes.put(new JSONObject().put("className", c[0]).put("classNumber", c[1]));
        }
        p.put("classArray", classes);
        JSONArray messages = new JSONArray();
        for (TeacherMessage m : TEACHER_MESSAGES) {
            if (m.senderId == id && m.receiverId == reader && m.revoked == 0) {
                messages.put(new JSONObject().put("messageText", m.text).put("from", teacherName(id)));
            }
        }
        p.put("teacherMessageArray", messages);
        return p;
    }

    private static void fillGroup(Group g, StubServer.Request r) throws StubServer.Failure {
        String name = r.require("className");
        List<Integer> classes = ids(r.get("classGroupId"));
        List<Integer> pupils = ids(r.get("studentGroupId"));
        if (classes.isEmpty() && pupils.isEmpty()) {
            throw new StubServer.Failure(1320, "请选择分组成员");
        }
        g.name = name;
        g.classIds.clear();
        g.classIds.addAll(classes);
        g.studentIds.clear();
        g.studentIds.addAll(pupils);
    }

    private static JSONObject groupJson(Group g) throws Exception {
        return new JSONObject().put("groupId", g.id).put("groupName", g.name).put("classNumber", g.number)
                .put("createTime", g.createTime);
    }

    private static Group myGroup(StubServer.Request r, String idField) throws StubServer.Failure {
        Group g = GROUPS.get(Integer.parseInt(r.require(idField)));
        if (g == null || g.ownerId != teacherId(r, "teacherId")) {
            throw new StubServer.Failure(1321, "分组不存在");
        }
        return g;
    }

    private static List<Integer> ids(String list) {
        List<Integer> ids = new ArrayList<>();
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(Integer.parseInt(id.trim()));
            }
        }
        return ids;
    }

    public static void register(StubServer s) {
        server = s;
        classesOf = id -> {
            List<String[]> list = new ArrayList<>();
            for (ClassEndpoints.Klass k : ClassEndpoints.CLASSES.values()) {
                if (k.teachers.containsKey(id)) {
                    list.add(new String[]{k.name, k.number});
                }
            }
            return list;
        };
        s.route("classrelationship/getGroupInfo", r -> {
            int me = teacherId(r, "teacherId");
            JSONArray grades = new JSONArray();
            for (ClassEndpoints.Klass k : ClassEndpoints.CLASSES.values()) {
                if (k.teachers.containsKey(me)) {
                    JSONArray pupils = new JSONArray();
                    for (ClassEndpoints.Student st : k.students.values()) {
                        pupils.put(new JSONObject().put("memberType", 2).put("className", st.name).put("classId", st.id));
                    }
                    grades.put(new JSONObject().put("gradeName", k.name).put("classId", k.id).put("gradeClass", pupils));
                }
            }
            return grades;
        });
        s.route("classrelationship/getGroupMember", r -> {
            Group g = myGroup(r, "groupId");
            JSONArray members = new JSONArray();
            for (int id : g.classIds) {
                ClassEndpoints.Klass k = ClassEndpoints.CLASSES.get(id);
                members.put(new JSONObject().put("memberType", 1).put("classId", id).put("className", k == null ? "" : k.name));
            }
            for (int id : g.studentIds) {
                String name = "";
                for (ClassEndpoints.Klass k : ClassEndpoints.CLASSES.values()) {
                    if (k.students.containsKey(id)) {
                        name = k.students.get(id).name;
                    }
                }
                members.put(new JSONObject().put("memberType", 2).put("classId", id).put("className", name));
            }
            return new JSONObject().put("groupClassInfo", members);
        });
        s.route("bjclass/createGroupV001", r -> {
            synchronized (LOCK) {
                Group g = new Group();
                g.id = nextGroupId++;
                g.ownerId = teacherId(r, "teacherId");
                g.number = "G" + g.id;
                g.createTime = now();
                fillGroup(g, r);
                GROUPS.put(g.id, g);
                return groupJson(g);
            }
        });
        s.route("bjclass/updateGroupV001", r -> {
            synchronized (LOCK) {
                Group g = myGroup(r, "groupId");
                fillGroup(g, r);
                return groupJson(g);
            }
        });
        // bjclass/deleteClass belongs to the classes part; a group (applyType 3) is deleted here, anything else is
        // handed to the classes part's route.
        StubServer.Route classDelete = s.routeOf("bjclass/deleteClass");
        s.route("bjclass/deleteClass", r -> {
            if ("3".equals(r.get("applyType")) && GROUPS.containsKey(Integer.parseInt(r.require("classId")))) {
                GROUPS.remove(myGroup(r, "classId").id);
                return null;
            }
            if (classDelete == null) {
                throw new StubServer.Failure(1130, "班级不存在");
            }
            return classDelete.handle(r);
        });
        s.route("teachercard/putTeacherCard", r -> {
            teacherId(r, "teacherId");
            ClassEndpoints.Klass k = ClassEndpoints.classByNumber(r.require("classNumber"));
            if (k == null) {
                throw new StubServer.Failure(1130, "班级不存在");
            }
            r.require("userName");
            r.require("phoneNumber");
            r.require("address");
            synchronized (LOCK) {
                CARDS.add(new java.util.HashMap<>(r.params));
            }
            return new JSONObject().put("classId", k.id).put("classNumber", k.number).put("createTime", k.createTime);
        });
        s.route("mobileAddressBook/putMobileAddressBook", r -> {
            int me = teacherId(r, "userId");
            JSONArray book = new JSONArray(r.require("phoneInfo"));
            Set<String> phones = PHONE_BOOKS.computeIfAbsent(me, k -> ConcurrentHashMap.newKeySet());
            for (int i = 0; i < book.length(); i++) {
                phones.add(book.getJSONObject(i).optString("phone"));
            }
            return null;
        });
        s.route("teacherFriend/getUserFriend", r -> {
            int me = teacherId(r, "userId");
            synchronized (LOCK) {
                JSONArray friends = new JSONArray();
                Map<Integer, String> mine = FRIENDS.getOrDefault(me, new ConcurrentHashMap<>());
                for (int id : mine.keySet()) {
                    JSONObject f = person(id, me);
                    TeacherMessage last = null;
                    int unread = 0;
                    for (TeacherMessage m : TEACHER_MESSAGES) {
                        boolean between = (m.senderId == me && m.receiverId == id) || (m.senderId == id && m.receiverId == me);
                        if (between && !m.deletedFor.contains(me)) {
                            last = m;
                            unread += m.receiverId == me && !m.read ? 1 : 0;
                        }
                    }
                    f.put("message", last == null ? "" : last.text).put("messageTime", last == null ? 0 : last.time)
                            .put("messageUnreadNumber", unread);
                    if (!mine.get(id).isEmpty()) {
                        f.put("userName", mine.get(id));
                    }
                    friends.put(f);
                }
                JSONArray others = new JSONArray();
                for (String phone : PHONE_BOOKS.getOrDefault(me, new HashSet<>())) {
                    AccountEndpoints.Teacher t = AccountEndpoints.teacherByPhone(phone);
                    if (t == null || !t.initialized) {
                        continue;
                    }
                    int id = Integer.parseInt(t.userId);
                    if (id != me && !mine.containsKey(id) && !IGNORED.getOrDefault(me, new HashSet<>()).contains(id)) {
                        others.put(person(id, me).put("status", pendingApply(me, id) == null ? "0" : "1"));
                    }
                }
                int applies = 0;
                for (FriendApply a : FRIEND_APPLIES) {
                    applies += a.toId == me && "0".equals(a.status) ? 1 : 0;
                }
                return new JSONObject().put("userFriendArray", friends).put("OtherFriend", others)
                        .put("userFriendApplySize", applies).put("JoinClassUserSize", 0);
            }
        });
        s.route("friend_application/userAddFriendTeacher", r -> {
            int me = teacherId(r, "teacherId");
            synchronized (LOCK) {
                if (!r.get("userPhone").isEmpty()) {
                    AccountEndpoints.Teacher t = AccountEndpoints.teacherByPhone(r.get("userPhone"));
                    if (t == null || !t.initialized) {
                        throw new StubServer.Failure(1311, "该用户不存在");
                    }
                    apply(me, Integer.parseInt(t.userId));
                }
                for (int id : ids(r.get("mobileAddressBookId"))) {
                    apply(me, id);
                }
            }
            return null;
        });
        s.route("friend_application/wechatTeacherAddFriend", r -> {
            int me = teacherId(r, "teacherId");
            int inviter = teacherOfCode(r.require("identityCode"));
            synchronized (LOCK) {
                if (inviter == me || friends(me, inviter)) {
                    throw new StubServer.Failure(1312, "你们已经是好友了");
                }
                befriend(me, inviter);
            }
            return null;
        });
        s.route("friend_application/UserAuditingFriend", r -> {
            int me = teacherId(r, "userId");
            int applicant = Integer.parseInt(r.require("applyId"));
            String status = r.require("status");
            synchronized (LOCK) {
                FriendApply a = pendingApply(applicant, me);
                if (a == null) {
                    throw new StubServer.Failure(1313, "好友申请不存在");
                }
                a.status = "1".equals(status) ? "1" : "2";
                a.handledTime = now();
                if ("1".equals(a.status)) {
                    befriend(me, applicant);
                }
            }
            return null;
        });
        s.route("teacherFriend/getFriendApplication", r -> {
            int me = teacherId(r, "userId");
            int now = (int) (System.currentTimeMillis() / 1000);
            synchronized (LOCK) {
                JSONArray waiting = new JSONArray();
                JSONArray recent = new JSONArray();
                JSONArray older = new JSONArray();
                for (int i = FRIEND_APPLIES.size() - 1; i >= 0; i--) {
                    FriendApply a = FRIEND_APPLIES.get(i);
                    if (a.toId != me) {
                        continue;
                    }
                    JSONObject p = person(a.fromId, me).put("status", a.status);
                    if ("0".equals(a.status)) {
                        waiting.put(p);
                    } else if (now - a.handledTime <= 3 * 86400) {
                        recent.put(p);
                    } else {
                        older.put(p);
                    }
                }
                return new JSONObject().put("userFriendApplyArray", waiting).put("threeDaysArray", recent)
                        .put("threeDaysAgoArray", older);
            }
        });
        s.route("teacherFriend/getFriendInfo", r -> {
            int me = teacherId(r, "userId");
            int friend = Integer.parseInt(r.require("friendId"));
            if (AccountEndpoints.teacher(String.valueOf(friend)) == null) {
                throw new StubServer.Failure(1311, "该用户不存在");
            }
            synchronized (LOCK) {
                String status = friends(me, friend) ? "4" : pendingApply(friend, me) != null ? "0" : "3";
                return person(friend, me).put("status", status);
            }
        });
        s.route("teacherFriend/teacherFriendNickName", r -> {
            int me = teacherId(r, "teacherId");
            int friend = Integer.parseInt(r.require("friendId"));
            Map<Integer, String> mine = FRIENDS.get(me);
            if (mine == null || !mine.containsKey(friend)) {
                throw new StubServer.Failure(1314, "对方不是你的好友");
            }
            mine.put(friend, r.get("nickName"));
            return null;
        });
        s.route("teacherFriend/teacherDeleteFriend", r -> {
            int me = teacherId(r, "teacherId");
            int friend = Integer.parseInt(r.require("friendId"));
            synchronized (LOCK) {
                if (friends(me, friend)) {
                    FRIENDS.get(me).remove(friend);
                    FRIENDS.get(friend).remove(me);
                } else {
                    IGNORED.computeIfAbsent(me, k -> ConcurrentHashMap.newKeySet()).add(friend);
                    FriendApply a = pendingApply(friend, me);
                    if (a != null) {
                        a.status = "2";
                        a.handledTime = now();
                    }
                }
            }
            return null;
        });
        s.route("bjcomment/getCommentTeacher", r -> {
            int teacherId = teacherId(r, "teacherId");
            int classId = Integer.parseInt(r.require("classId"));
            int studentId = Integer.parseInt(r.require("studentId"));
            int startTime = Integer.parseInt(r.get("startTime").isEmpty() ? "0" : r.get("startTime"));
            synchronized (LOCK) {
                List<Comment> page = new ArrayList<>();
                for (int i = COMMENTS.size() - 1; i >= 0 && page.size() < PAGE; i--) {
                    Comment c = COMMENTS.get(i);
                    if (c.teacherId == teacherId && c.classId == classId && c.studentId == studentId && !c.deleted
                            && (startTime == 0 || c.time < startTime)) {
                        page.add(0, c);
                    }
                }
                JSONArray list = new JSONArray();
                for (Comment c : page) {
                    if (!c.fromTeacher) {
                        c.read = true;
                    }
                    list.put(json(c));
                }
                return list;
            }
        });
        s.route("bjcomment/putComment", r -> {
            synchronized (LOCK) {
                Comment c = new Comment();
                c.id = nextId++;
                c.teacherId = teacherId(r, "teacherId");
                c.classId = Integer.parseInt(r.require("classId"));
                c.studentId = Integer.parseInt(r.require("studentId"));
                c.fromTeacher = true;
                c.text = r.get("replyMessage");
                c.isReply = "1".equals(r.get("isReply")) ? 1 : 0;
                c.time = now();
                c.appTime = Long.parseLong(r.require("appTime"));
                c.annexes = annexes(r, "comment");
                COMMENTS.add(c);
                return new JSONObject().put("appTime", c.appTime).put("replyId", c.id).put("replyTime", c.time)
                        .put("noteImgUrl", c.annexes.images).put("noteAudioUrl", c.annexes.audios)
                        .put("mp4list", c.annexes.videos).put("noteFileUrl", fileList(c.annexes.files, "fileUrl"));
            }
        });
        s.route("bjcomment/updateUndoSendCommentTeacher", r -> {
            int teacherId = teacherId(r, "teacherId");
            synchronized (LOCK) {
                for (int id : ids(r.require("commentIds"))) {
                    for (Comment c : COMMENTS) {
                        if (c.id == id) {
                            if (!c.fromTeacher || c.teacherId != teacherId) {
                                throw new StubServer.Failure(1302, "只能撤回自己的消息");
                            }
                            c.revoked = 1;
                        }
                    }
                }
            }
            return null;
        });
        s.route("bjcomment/delCommentTeacher", r -> {
            int teacherId = teacherId(r, "teacherId");
            synchronized (LOCK) {
                for (int id : ids(r.require("commentIds"))) {
                    for (Comment c : COMMENTS) {
                        if (c.id == id && c.teacherId == teacherId) {
                            c.deleted = true;
                        }
                    }
                }
            }
            return null;
        });
        s.route("studentleave/studentLeaveTeacher", r -> {
            int commentId = Integer.parseInt(r.require("commentId"));
            int leaveType = Integer.parseInt(r.require("leaveType"));
            synchronized (LOCK) {
                for (Comment c : COMMENTS) {
                    if (c.id == commentId && c.messageType == 3) {
                        c.leaveType = leaveType;
                        return null;
                    }
                }
            }
            throw new StubServer.Failure(1303, "请假记录不存在");
        });
        s.route("bjstudent/getStudentQuantityTeacher", r -> {
            int teacherId = teacherId(r, "teacherId");
            int classId = Integer.parseInt(r.require("classId"));
            int studentId = Integer.parseInt(r.require("studentId"));
            int unread = 0;
            int last = 0;
            synchronized (LOCK) {
                for (Comment c : COMMENTS) {
                    if (c.teacherId == teacherId && c.classId == classId && c.studentId == studentId && !c.fromTeacher) {
                        unread += c.read ? 0 : 1;
                        last = Math.max(last, c.time);
                    }
                }
            }
            return new JSONObject().put("messageQuantity", unread).put("noteAddTime", last);
        });
        s.route("usercontrol/TeacherControllerUser", r -> {
            teacherId(r, "teacherId");
            String key = r.require("classId") + ":" + r.require("studentId");
            REPLY_FORBIDDEN.put(key, "1".equals(r.get("isType")));
            return null;
        });
        s.route("systemuser/strTranslate", r -> {
            String text = r.require("strQuery");
            String to = r.get("to");
            synchronized (LOCK) {
                TRANSLATIONS.add(new String[]{text, r.get("from"), to});
            }
            // Nothing is translated in this stub: the reply is the query unchanged, tagged with
            // the target language in brackets. For example, "hello" with to "en" gives "[en]
            // hello", where a translation service would give the text rendered in the target
            // language.
            return new JSONObject().put("strQuery", "[" + to + "] " + text);
        });
        s.route("teachermessage/putTeacherMessage", r -> {
            synchronized (LOCK) {
                TeacherMessage m = new TeacherMessage();
                m.id = nextId++;
                m.senderId = teacherId(r, "teacherId");
                m.receiverId = Integer.parseInt(r.require("receiveId"));
                m.text = r.get("replyMessage");
                m.messageType = Integer.parseInt(r.get("messageType").isEmpty() ? "0" : r.get("messageType"));
                m.urlId = Integer.parseInt(r.get("urlId").isEmpty() ? "0" : r.get("urlId"));
                m.time = now();
                m.appTime = Long.parseLong(r.require("messageTime"));
                m.annexes = annexes(r, "teacher");
                TEACHER_MESSAGES.add(m);
                JSONObject annex = new JSONObject().put("msgImgUrl", m.annexes.images).put("noteAudioUrl", m.annexes.audios)
                        .put("mp4list", m.annexes.videos).put("noteFileUrl", fileList(m.annexes.files, "url"));
                return new JSONObject().put("appTime", m.appTime).put("messageId", m.id).put("messageTime", m.time)
                        .put("noteAnnexList", annex);
            }
        });
        s.route("teachermessage/getTeacherMessage", r -> {
            int me = teacherId(r, "teacherId");
            int other = Integer.parseInt(r.require("receiveId"));
            int startTime = Integer.parseInt(r.get("startTime").isEmpty() ? "0" : r.get("startTime"));
            synchronized (LOCK) {
                List<TeacherMessage> page = new ArrayList<>();
                for (int i = TEACHER_MESSAGES.size() - 1; i >= 0 && page.size() < PAGE; i--) {
                    TeacherMessage m = TEACHER_MESSAGES.get(i);
                    boolean between = (m.senderId == me && m.receiverId == other) || (m.senderId == other && m.receiverId == me);
                    if (between && !m.deletedFor.contains(me) && (startTime == 0 || m.time < startTime)) {
                        page.add(0, m);
                    }
                }
                JSONArray list = new JSONArray();
                for (TeacherMessage m : page) {
                    if (m.receiverId == me) {
                        m.read = true;
                    }
                    list.put(json(m, me));
                }
                return new JSONObject().put("teacherMessageArray", list);
            }
        });
        s.route("teachermessage/undoMessageTeacher", r -> {
            int me = teacherId(r, "teacherId");
            int id = Integer.parseInt(r.require("messageId"));
            synchronized (LOCK) {
                for (TeacherMessage m : TEACHER_MESSAGES) {
                    if (m.id == id) {
                        if (m.senderId != me) {
                            throw new StubServer.Failure(1302, "只能撤回自己的消息");
                        }
                        m.revoked = 1;
                        return null;
                    }
                }
            }
            throw new StubServer.Failure(1304, "消息不存在");
        });
        s.route("teachermessage/delMessageTeacher", r -> {
            int me = teacherId(r, "teacherId");
            synchronized (LOCK) {
                for (int id : ids(r.require("messageIds"))) {
                    for (TeacherMessage m : TEACHER_MESSAGES) {
                        if (m.id == id && (m.senderId == me || m.receiverId == me)) {
                            m.deletedFor.add(me);
                        }
                    }
                }
            }
            return null;
        });
        s.route("teachermessage/unreadMessageNumberTeacher", r -> {
            int me = teacherId(r, "teacherId");
            int friend = Integer.parseInt(r.require("friendId"));
            int unread = 0;
            TeacherMessage last = null;
            synchronized (LOCK) {
                for (TeacherMessage m : TEACHER_MESSAGES) {
                    if (m.senderId == friend && m.receiverId == me && !m.deletedFor.contains(me)) {
                        unread += m.read ? 0 : 1;
                        last = m;
                    }
                }
            }
            return new JSONObject().put("messageUnreadNumber", unread).put("messageTime", last == null ? 0 : last.time)
                    .put("message", last == null ? "" : last.text);
        });
    }
}
