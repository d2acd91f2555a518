// Part of the backend stand-in (see StubServer): classes, their students, parents and teachers, invitations, join
// requests and merges (bjclass/*, bjstudent/*, claimtable/*, class_audit/*, bjteacher/getClassInfo, removeTeacher,
// InviteParents*, checkTeacherInfo, user/delStudentUser, teacherFriend/getJoinClassUser, r_tea_cla/putClassTeacher).
// The teacher a request comes from is the teacherId (or userId) it sends; names and phones come from the accounts
// (AccountEndpoints) where the teacher has one.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ClassEndpoints {

    /** A teacher as this part knows one: the id the app sends, with the phone (loginName) and name. */
    public static class Teacher {
        public final int id;
        public String name;
        public String phone;
        public String img = "";
        public String email = "";

        Teacher(int id, String name, String phone) {
            this.id = id;
            this.name = name;
            this.phone = phone;
        }
    }

    /** A parent account (of the parents' app). */
    public static class Parent {
        public final int id;
        public final String phone;

        Parent(int id, String phone) {
            this.id = id;
            this.phone = phone;
        }
    }

    /** A child in one class, with the parents linked to it (parent id -> guardian status). */
    public static class Student {
        public final int id;
        public String name;
        public String img = "";
        public int lastTime;
        public final Map<Integer, String> parents = new LinkedHashMap<>();

        Student(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static class Klass {
        public final int id;
        public String name;
        public final String number;
        public final int createTime;
        public int isReply;
        public boolean mergeNoticed;
        public String qrUrl = "";
        /** teacher id -> teacherType (0 head teacher, 1 ordinary). */
        public final Map<Integer, Integer> teachers = new LinkedHashMap<>();
        public final Map<Integer, Student> students = new LinkedHashMap<>();

        Klass(int id, String name, String number) {
            this.id = id;
            this.name = name;
            this.number = number;
            this.createTime = now();
        }
    }

    /** A request to join a class, sent from a parent's or a teacher's app. */
    public static class Audit {
        public final int id;
        public final int classId;
        public final String userType;
        public final int userId;
        public final String userName;
        public final String phone;
        public final String guardianStatu;
        public String status = "0";
        public int handledTime;

        Audit(int id, int classId, String userType, int userId, String userName, String phone, String guardianStatu) {
            this.id = id;
            this.classId = classId;
            this.userType = userType;
            this.userId = userId;
            this.userName = userName;
            this.phone = phone;
            this.guardianStatu = guardianStatu;
        }
    }

    public static final Map<Integer, Teacher> TEACHERS = new LinkedHashMap<>();
    public static final Map<Integer, Parent> PARENTS = new LinkedHashMap<>();
    public static final Map<Integer, Klass> CLASSES = new LinkedHashMap<>();
    public static final List<Audit> AUDITS = new ArrayList<>();
    /** Claims of a class by its creator (claimtable/applyFormalClass): {classId, from teacher, to phone}. */
    public static final List<String[]> CLAIMS = new ArrayList<>();
    /** Invitations sent by text message: {phone, class number}. */
    public static final List<String[]> SMS = new ArrayList<>();
    /** Address books sent by e-mail: {email, body}. */
    public static final List<String[]> MAILS = new ArrayList<>();

    private static final Object LOCK = new Object();
    private static int nextClassId = 100;
    private static int nextStudentId = 5000;
    private static int nextParentId = 8000;
    private static int nextAuditId = 1;
    private static StubServer server;

    /** Adds or updates a teacher account this part can name and find by phone. */
    public static Teacher teacher(int id, String name, String phone) {
        synchronized (LOCK) {
            Teacher t = TEACHERS.get(id);
            if (t == null) {
                t = new Teacher(id, name, phone);
                TEACHERS.put(id, t);
            }
            if (name != null && !name.isEmpty()) {
                t.name = name;
            }
            if (phone != null && !phone.isEmpty()) {
                t.phone = phone;
            }
            return t;
        }
    }

    /** A class that a teacher created from another phone. */
    public static Klass createClass(int teacherId, String name) {
        synchronized (LOCK) {
            if (!TEACHERS.containsKey(teacherId)) {
                teacher(teacherId, "老师" + teacherId, "");
            }
            Klass k = new Klass(nextClassId++, name, String.valueOf(100000 + nextClassId * 7));
            k.teachers.put(teacherId, 0);
            CLASSES.put(k.id, k);
            return k;
        }
    }

    /** A parent with a child who is in a class already (a registered parent of the parents' app). */
    public static Parent parentWithChild(String phone, int classId, String childName, String guardianStatu) {
        synchronized (LOCK) {
            Parent p = parentByPhone(phone, true);
            Student s = new Student(nextStudentId++, childName);
            s.parents.put(p.id, guardianStatu);
            CLASSES.get(classId).students.put(s.id, s);
            return p;
        }
    }

    /** A join request as the parents' or teachers' app sends it; userType "1" teacher, "2" parent. */
    public static Audit applyToJoin(int classId, String userType, int userId, String userName, String phone,
                                    String guardianStatu) {
        synchronized (LOCK) {
            Audit a = new Audit(nextAuditId++, classId, userType, userId, userName, phone, guardianStatu);
            AUDITS.add(a);
            return a;
        }
    }

    /** The students of a class (id -> name): the recipients of its notes (MessagingEndpoints). */
    public static Map<Integer, String> studentsOf(int classId) {
        synchronized (LOCK) {
            Map<Integer, String> names = new LinkedHashMap<>();
            Klass k = CLASSES.get(classId);
            for (Student st : k == null ? List.<Student>of() : k.students.values()) {
                names.put(st.id, st.name);
            }
            return names;
        }
    }

    /** Whether the parents of a class may reply to its notes: isReply 0, as the app reads it (or no such class). */
    public static boolean repliesAllowed(int classId) {
        synchronized (LOCK) {
            Klass k = CLASSES.get(classId);
            return k == null || k.isReply == 0;
        }
    }

    /** The number of classes a teacher is in. */
    public static int classCount(int teacherId) {
        synchronized (LOCK) {
            return (int) CLASSES.values().stream().filter(k -> k.teachers.containsKey(teacherId)).count();
        }
    }

    public static Klass classByNumber(String number) {
        synchronized (LOCK) {
            for (Klass k : CLASSES.values()) {
                if (k.number.equals(number)) {
                    return k;
                }
            }
            return null;
        }
    }

    public static void register(StubServer s) {
        server = s;
        on(s, "bjteacher/getClassInfo", r -> {
            Teacher me = caller(r);
            JSONArray list = new JSONArray();
            for (Klass k : CLASSES.values()) {
                if (k.teachers.containsKey(me.id)) {
                    list.put(classInfo(k, me.id));
                }
            }
            return list;
        });
        on(s, "bjclass/NewClass", r -> {
            Teacher me = caller(r);
            String name = r.require("className");
            String number;
            do {
                number = r.get("classNumber") + (100000 + (int) (Math.random() * 900000));
            } while (classByNumber(number) != null);
            Klass k = new Klass(nextClassId++, name, number);
            k.teachers.put(me.id, 0);
            k.qrUrl = server.store("qr_" + number + ".png", qrImage(number));
            CLASSES.put(k.id, k);
            JSONObject data = new JSONObject();
            data.put("classId", k.id);
            data.put("classNumber", k.number);
            data.put("createTime", k.createTime);
            data.put("wechatQRHttp", k.qrUrl);
            return data;
        });
        on(s, "bjclass/JoinClass208", r -> {
            Teacher me = caller(r);
            Klass k = classByNumber(r.require("classNumber"));
            if (k == null) {
                throw new StubServer.Failure(1130, "班级不存在，请检查班级编号");
            }
            if (k.teachers.containsKey(me.id)) {
                throw new StubServer.Failure(1131, "您已经在这个班级里了");
            }
            k.teachers.put(me.id, 1);
            JSONObject data = new JSONObject();
            if (k.name.isEmpty()) {
                data.put("actionType", "0");
                data.put("classInfo", new JSONObject().put("classId", k.id));
                return data;
            }
            data.put("actionType", "1");
            data.put("classId", k.id);
            data.put("className", k.name);
            data.put("classNumber", k.number);
            data.put("createTime", k.createTime);
            JSONArray students = new JSONArray();
            for (Student st : k.students.values()) {
                students.put(new JSONObject().put("studentId", st.id).put("studentName", st.name)
                        .put("parentNumber", firstParentPhone(st)).put("studentImg", st.img).put("isReply", k.isReply));
            }
            data.put("studentInfo", students);
            data.put("teacherInfo", teachers(k, "teacherImg"));
            return data;
        });
        on(s, "bjclass/getTeacherClassInfo", r -> {
            Teacher head = teacherByPhone(r.require("phoneNumber"));
            JSONArray list = new JSONArray();
            for (Klass k : CLASSES.values()) {
                if (head != null && Integer.valueOf(0).equals(k.teachers.get(head.id))) {
                    list.put(new JSONObject().put("classId", k.id).put("className", k.name)
                            .put("classNumber", k.number).put("createTime", k.createTime));
                }
            }
            if (list.length() == 0) {
                throw new StubServer.Failure(1132, "没有找到这位班主任的班级");
            }
            return new JSONObject().put("classList", list);
        });
        on(s, "bjclass/getClassHomePage", r -> {
            Klass k = myClass(r);
            JSONObject data = new JSONObject();
            data.put("isReply", k.isReply);
            data.put("studentNameRepeat", !k.mergeNoticed && !sameNames(k).isEmpty() ? 1 : 0);
            JSONArray students = new JSONArray();
            for (Student st : k.students.values()) {
                JSONArray parents = new JSONArray();
                for (Map.Entry<Integer, String> e : st.parents.entrySet()) {
                    parents.put(new JSONObject().put("userId", e.getKey())
                            .put("parentNumber", PARENTS.get(e.getKey()).phone).put("guardianStatu", e.getValue()));
                }
                students.put(new JSONObject().put("studentId", st.id).put("studentName", st.name)
                        .put("userPhone", firstParentPhone(st)).put("headImgHttp", st.img).put("messageQuantity", 0)
                        .put("isReply", k.isReply).put("lastTime", st.lastTime).put("noteText", "")
                        .put("userInfo", parents));
            }
            data.put("commentInfo", students);
            data.put("teacherInfo", teachers(k, "teacherImgHttp"));
            return data;
        });
        on(s, "bjclass/TeacherControllerClassReply", r -> {
            Klass k = myClass(r);
            k.isReply = "1".equals(r.get("isType")) ? 1 : 0;
            return null;
        });
        on(s, "r_tea_cla/putClassTeacher", r -> {
            myClass(r).mergeNoticed = true;
            return null;
        });
        on(s, "bjclass/EditClass", r -> {
            headClass(r).name = r.require("className");
            return null;
        });
        on(s, "bjclass/deleteClass", r -> {
            Teacher me = caller(r);
            Klass k = myClass(r);
            String userNum = r.get("userNum");
            if (!Integer.valueOf(0).equals(k.teachers.get(me.id))) {
                k.teachers.remove(me.id);
            } else if (userNum.isEmpty() || "0".equals(userNum)) {
                CLASSES.remove(k.id);
            } else {
                Teacher next = teacherByPhone(userNum);
                if (next == null || !k.teachers.containsKey(next.id)) {
                    throw new StubServer.Failure(1120, "接收班级的老师不在这个班级里");
                }
                k.teachers.put(next.id, 0);
                k.teachers.remove(me.id);
            }
            return null;
        });
        on(s, "bjclass/transferClass", r -> {
            Teacher me = caller(r);
            Klass k = headClass(r);
            Teacher next = teacherByPhone(r.require("userNum"));
            if (next == null || !k.teachers.containsKey(next.id) || next.id == me.id) {
                throw new StubServer.Failure(1120, "接收班级的老师不在这个班级里");
            }
            k.teachers.put(next.id, 0);
            k.teachers.put(me.id, 1);
            return null;
        });
        on(s, "claimtable/applyClass", r -> {
            Klass k = claimedClass(r);
            Teacher to = teacherByPhone(r.require("userNum"));
            if (to == null) {
                throw new StubServer.Failure(1064, "该手机号还没有注册老师账号");
            }
            if (Integer.valueOf(0).equals(k.teachers.get(to.id))) {
                throw new StubServer.Failure(1121, "该老师已经是这个班级的班主任");
            }
            return new JSONObject().put("userName", to.name);
        });
        on(s, "claimtable/applyFormalClass", r -> {
            Klass k = claimedClass(r);
            if (teacherByPhone(r.require("userNum")) == null) {
                throw new StubServer.Failure(1064, "该手机号还没有注册老师账号");
            }
            CLAIMS.add(new String[]{String.valueOf(k.id), String.valueOf(caller(r).id), r.get("userNum")});
            return null;
        });
        on(s, "bjclass/classInviteTeacher", r -> {
            Klass k = classByNumber(r.require("classNumbers"));
            if (k == null) {
                throw new StubServer.Failure(1130, "班级不存在");
            }
            return new JSONObject().put("wechatQRHttp", k.qrUrl);
        });
        on(s, "bjclass/exportStudentUserToEmail", r -> {
            Teacher me = caller(r);
            Klass k = myClass(r);
            String email = r.require("email");
            for (Teacher t : TEACHERS.values()) {
                if (t.id != me.id && email.equalsIgnoreCase(t.email)) {
                    throw new StubServer.Failure(1086, "该邮箱已被其他账号使用");
                }
            }
            me.email = email;
            StringBuilder body = new StringBuilder(k.name).append('\n');
            for (int id : k.teachers.keySet()) {
                body.append(TEACHERS.get(id).name).append(' ').append(TEACHERS.get(id).phone).append('\n');
            }
            for (Student st : k.students.values()) {
                for (Map.Entry<Integer, String> e : st.parents.entrySet()) {
                    body.append(st.name).append(e.getValue()).append(' ').append(PARENTS.get(e.getKey()).phone).append('\n');
                }
            }
            // Nothing is e-mailed here: the address book is only appended to MAILS together with
            // its recipient.
            MAILS.add(new String[]{email, body.toString()});
            return null;
        });
        on(s, "bjstudent/deleteStudent", r -> {
            Klass k = headClass(r);
            if (k.students.remove(Integer.parseInt(r.require("studentId"))) == null) {
                throw new StubServer.Failure(1140, "学生不在这个班级里");
            }
            return null;
        });
        on(s, "user/delStudentUser", r -> {
            Klass k = headClass(r);
            Student st = k.students.get(Integer.parseInt(r.require("studentId")));
            if (st == null || st.parents.remove(Integer.parseInt(r.require("userId"))) == null) {
                throw new StubServer.Failure(1140, "学生不在这个班级里");
            }
            if (st.parents.isEmpty()) {
                k.students.remove(st.id);
            }
            return null;
        });
        on(s, "bjteacher/removeTeacher", r -> {
            Teacher me = caller(r);
            Klass k = classByNumber(r.require("classNumber"));
            int id = Integer.parseInt(r.require("userId"));
            if (k == null || !Integer.valueOf(0).equals(k.teachers.get(me.id))) {
                throw new StubServer.Failure(1110, "只有班主任才能移除老师");
            }
            if (id == me.id || k.teachers.remove(id) == null) {
                throw new StubServer.Failure(1111, "该老师不在这个班级里");
            }
            return null;
        });
        on(s, "bjstudent/addStudent", r -> {
            Klass k = myClass(r);
            Parent p = parentByPhone(r.require("userPhone"), true);
            Student st = new Student(nextStudentId++, r.require("studentName"));
            st.parents.put(p.id, "其他监护人");
            st.lastTime = now();
            k.students.put(st.id, st);
            JSONObject inner = new JSONObject().put("studentId", st.id).put("lastTime", st.lastTime)
                    .put("isReply", k.isReply).put("parentId", p.id);
            return new JSONObject().put("responseData", inner);
        });
        on(s, "bjstudent/addStudentToClass", r -> {
            Klass k = myClass(r);
            int parentId = Integer.parseInt(r.require("userId"));
            int studentId = Integer.parseInt(r.require("studentId"));
            Student from = childOf(parentId, studentId);
            if (from == null) {
                throw new StubServer.Failure(1141, "没有找到这个孩子");
            }
            if (k.students.containsKey(studentId)) {
                throw new StubServer.Failure(1142, "孩子已经在这个班级里了");
            }
            Student st = new Student(studentId, from.name);
            st.img = from.img;
            st.parents.putAll(from.parents);
            st.lastTime = now();
            k.students.put(st.id, st);
            JSONArray parents = new JSONArray();
            for (Map.Entry<Integer, String> e : st.parents.entrySet()) {
                parents.put(new JSONObject().put("userId", e.getKey()).put("parentNumber", PARENTS.get(e.getKey()).phone)
                        .put("guardianStatu", e.getValue()));
            }
            return new JSONObject().put("studentId", st.id).put("lastTime", st.lastTime).put("isReply", k.isReply)
                    .put("userInfo", parents);
        });
        on(s, "bjteacher/InviteParentsByPhone", r -> {
            Klass k = classByNumber(r.require("classNumber"));
            if (k == null || !k.teachers.containsKey(caller(r).id)) {
                throw new StubServer.Failure(1130, "班级不存在");
            }
            String phone = r.require("parentPhoneNums");
            Parent p = parentByPhone(phone, false);
            if (p == null) {
                // No text message goes out here: the invitation is only appended to SMS for tests
                // to read.
                SMS.add(new String[]{phone, k.number});
                return new JSONObject().put("isRegister", 1);
            }
            JSONArray children = new JSONArray();
            List<Integer> seen = new ArrayList<>();
            for (Klass c : CLASSES.values()) {
                for (Student st : c.students.values()) {
                    if (st.parents.containsKey(p.id) && !seen.contains(st.id) && !k.students.containsKey(st.id)) {
                        seen.add(st.id);
                        children.put(new JSONObject().put("studentId", st.id).put("studentName", st.name)
                                .put("studentImgHttp", st.img).put("userId", p.id));
                    }
                }
            }
            return new JSONObject().put("isRegister", 0).put("studentInfo", children);
        });
        on(s, "bjteacher/InviteParents", r -> {
            Klass k = classByNumber(r.require("classNumber"));
            if (k == null) {
                throw new StubServer.Failure(1130, "班级不存在");
            }
            // As above, the invitation is only recorded in SMS and no message is sent.
            SMS.add(new String[]{r.require("parentPhoneNums"), k.number});
            return new JSONObject().put("sendtype", "1");
        });
        on(s, "bjteacher/checkTeacherInfo", r -> {
            Teacher t = teacherByPhone(r.require("userName"));
            Klass k = CLASSES.get(Integer.parseInt(r.require("classId")));
            if (t == null) {
                // The invitation is only recorded in SMS; no message is sent.
                SMS.add(new String[]{r.get("userName"), k == null ? "" : k.number});
                throw new StubServer.Failure(1064, "该老师还没有注册，已发送短信邀请");
            }
            if (k != null && k.teachers.containsKey(t.id)) {
                throw new StubServer.Failure(1109, "该老师已经在班级里了");
            }
            return new JSONObject().put("userId", t.id).put("userName", t.name);
        });
        // One class with its roster, which the push service fetches when a head teacher adds this teacher.
        on(s, "bjclass/getOneClassInfo", r -> new JSONArray().put(classInfo(myClass(r), caller(r).id)));
        on(s, "bjclass/teacherJoinClass", r -> {
            Klass k = myClass(r);
            Teacher t = TEACHERS.get(Integer.parseInt(r.require("userId")));
            if (t == null) {
                throw new StubServer.Failure(1064, "该老师还没有注册");
            }
            if (k.teachers.containsKey(t.id)) {
                throw new StubServer.Failure(1109, "该老师已经在班级里了");
            }
            k.teachers.put(t.id, 1);
            return null;
        });
        on(s, "bjstudent/getIsNameInClassTeacher", r -> {
            Klass k = myClass(r);
            JSONArray groups = new JSONArray();
            for (List<Student> same : sameNames(k)) {
                JSONArray group = new JSONArray();
                for (Student st : same) {
                    for (Map.Entry<Integer, String> e : st.parents.entrySet()) {
                        group.put(new JSONObject().put("studentId", st.id).put("studentName", st.name)
                                .put("studentImg", st.img).put("classId", k.id).put("parentNumber", PARENTS.get(e.getKey()).phone)
                                .put("userId", e.getKey()).put("firstName", "").put("guardianStatu", e.getValue()));
                        break;
                    }
                }
                groups.put(group);
            }
            return groups;
        });
        on(s, "bjstudent/putMergeNameInClassTeacher", r -> {
            Klass k = headClass(r);
            Student kept = k.students.get(Integer.parseInt(r.require("studentId")));
            if (kept == null) {
                throw new StubServer.Failure(1140, "学生不在这个班级里");
            }
            kept.name = r.require("studentName");
            for (String id : r.get("delStudentids").split(",")) {
                Student gone = id.isEmpty() ? null : k.students.remove(Integer.parseInt(id));
                if (gone != null) {
                    for (Map.Entry<Integer, String> e : gone.parents.entrySet()) {
                        if (("," + r.get("userIds")).contains("," + e.getKey() + ",")) {
                            kept.parents.put(e.getKey(), e.getValue());
                        }
                    }
                }
            }
            return null;
        });
        on(s, "teacherFriend/getJoinClassUser", r -> {
            Teacher me = caller(r);
            JSONArray pending = new JSONArray();
            JSONArray recent = new JSONArray();
            JSONArray older = new JSONArray();
            for (Audit a : AUDITS) {
                Klass k = CLASSES.get(a.classId);
                if (k == null || !Integer.valueOf(0).equals(k.teachers.get(me.id))) {
                    continue;
                }
                JSONObject o = new JSONObject().put("userId", String.valueOf(a.userId)).put("userName", a.userName)
                        .put("userImg", "").put("userType", a.userType).put("status", a.status).put("classId", k.id)
                        .put("className", k.name).put("classNumber", k.number)
                        .put("class_audit_id", String.valueOf(a.id)).put("guardianStatu", a.guardianStatu)
                        .put("userPhoneNumber", a.phone).put("studentId", "");
                if ("0".equals(a.status)) {
                    pending.put(o);
                } else if (now() - a.handledTime < 3 * 24 * 3600) {
                    recent.put(o);
                } else {
                    older.put(o);
                }
            }
            return new JSONObject().put("joinClassArray", pending).put("threeDaysArray", recent)
                    .put("threeDaysAgoArray", older);
        });
        on(s, "class_audit/teacherToExamine", r -> {
            Klass k = headClass(r);
            Audit a = null;
            for (Audit each : AUDITS) {
                if (String.valueOf(each.id).equals(r.get("classAuditId")) && each.classId == k.id) {
                    a = each;
                }
            }
            if (a == null || !"0".equals(a.status)) {
                throw new StubServer.Failure(1150, "该申请已处理");
            }
            boolean approve = "1".equals(r.require("applyType"));
            a.status = approve ? "1" : "2";
            a.handledTime = now();
            if (approve && "1".equals(a.userType)) {
                teacher(a.userId, a.userName, a.phone);
                k.teachers.put(a.userId, 1);
            } else if (approve) {
                Parent p = parentByPhone(a.phone, true);
                Student st = new Student(nextStudentId++, a.userName);
                st.parents.put(p.id, a.guardianStatu);
                st.lastTime = now();
                k.students.put(st.id, st);
            }
            return null;
        });
    }

    private static void on(StubServer s, String path, StubServer.Route route) {
        s.route(path, r -> {
            synchronized (LOCK) {
                return route.handle(r);
            }
        });
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** The teacher the request comes from: teacherId (or userId) with loginName as the phone. */
    private static Teacher caller(StubServer.Request r) throws StubServer.Failure {
        String id = r.get("teacherId").isEmpty() ? r.get("userId") : r.get("teacherId");
        try {
            Teacher t = TEACHERS.get(Integer.parseInt(id));
            return account(t != null ? t : teacher(Integer.parseInt(id), r.get("loginName"), r.get("loginName")));
        } catch (NumberFormatException e) {
            throw new StubServer.Failure(1001, "请先登录");
        }
    }

    /** Takes the name, phone and picture from the teacher's account, where there is one. */
    private static Teacher account(Teacher t) {
        AccountEndpoints.Teacher a = AccountEndpoints.teacher(String.valueOf(t.id));
        if (a != null) {
            t.phone = a.loginName;
            t.name = a.name.isEmpty() ? a.loginName : a.name;
            t.img = a.imageHttp;
        }
        return t;
    }

    /** The class named by classId, of which the caller is a teacher. */
    private static Klass myClass(StubServer.Request r) throws StubServer.Failure {
        Klass k = CLASSES.get(Integer.parseInt(r.require("classId")));
        if (k == null || !k.teachers.containsKey(caller(r).id)) {
            throw new StubServer.Failure(1130, "班级不存在或您不在这个班级里");
        }
        return k;
    }

    /** The class named by classId, of which the caller is the head teacher. */
    private static Klass headClass(StubServer.Request r) throws StubServer.Failure {
        Klass k = myClass(r);
        if (!Integer.valueOf(0).equals(k.teachers.get(caller(r).id))) {
            throw new StubServer.Failure(1110, "只有班主任才能这样做");
        }
        return k;
    }

    /** The class a claim names: classId when it is known, else the class number typed in. */
    private static Klass claimedClass(StubServer.Request r) throws StubServer.Failure {
        Klass k = CLASSES.get(Integer.parseInt(r.get("classId").isEmpty() ? "0" : r.get("classId")));
        if (k == null) {
            k = classByNumber(r.get("classNumber"));
        }
        if (k == null || !Integer.valueOf(0).equals(k.teachers.get(caller(r).id))) {
            throw new StubServer.Failure(1130, "没有找到您创建的这个班级");
        }
        return k;
    }

    private static Teacher teacherByPhone(String phone) {
        AccountEndpoints.Teacher a = AccountEndpoints.teacherByPhone(phone);
        if (a != null && a.initialized) {
            return account(teacher(Integer.parseInt(a.userId), a.name, a.loginName));
        }
        for (Teacher t : TEACHERS.values()) {
            if (phone.equals(t.phone)) {
                return t;
            }
        }
        return null;
    }

    private static Parent parentByPhone(String phone, boolean create) {
        for (Parent p : PARENTS.values()) {
            if (p.phone.equals(phone)) {
                return p;
            }
        }
        if (!create) {
            return null;
        }
        Parent p = new Parent(nextParentId++, phone);
        PARENTS.put(p.id, p);
        return p;
    }

    private static Student childOf(int parentId, int studentId) {
        for (Klass k : CLASSES.values()) {
            Student st = k.students.get(studentId);
            if (st != null && st.parents.containsKey(parentId)) {
                return st;
            }
        }
        return null;
    }

    private static String firstParentPhone(Student st) {
        Iterator<Integer> it = st.parents.keySet().iterator();
        return it.hasNext() ? PARENTS.get(it.next()).phone : "";
    }

    private static JSONArray teachers(Klass k, String imgField) throws org.json.JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, Integer> e : k.teachers.entrySet()) {
            Teacher t = account(TEACHERS.get(e.getKey()));
            list.put(new JSONObject().put("teacherId", t.id).put("teacherName", t.name).put("teacherPhone", t.phone)
                    .put("teacherType", e.getValue()).put(imgField, t.img));
        }
        return list;
    }

    /** One class as bjteacher/getClassInfo lists it (the fields of the app's ClassBean). */
    private static JSONObject classInfo(Klass k, int me) throws org.json.JSONException {
        JSONArray students = new JSONArray();
        int parents = 0;
        for (Student st : k.students.values()) {
            parents += st.parents.size();
            students.put(new JSONObject().put("studentId", st.id).put("studentName", st.name).put("studentImg", st.img)
                    .put("parentNumber", firstParentPhone(st)).put("isReply", k.isReply).put("lastTime", st.lastTime)
                    .put("messageQuantity", 0));
        }
        return new JSONObject().put("classId", k.id).put("className", k.name).put("classNumber", k.number)
                .put("createTime", k.createTime).put("classType", 1).put("teacherType", k.teachers.get(me))
                .put("teacherNums", k.teachers.size()).put("parentNums", parents).put("isReply", k.isReply)
                .put("studentNameRepeat", !k.mergeNoticed && !sameNames(k).isEmpty() ? 1 : 0)
                .put("teacherInfo", teachers(k, "teacherImg")).put("studentInfo", students);
    }

    /** Groups of two or more students of the class with the same name. */
    private static List<List<Student>> sameNames(Klass k) {
        Map<String, List<Student>> byName = new LinkedHashMap<>();
        for (Student st : k.students.values()) {
            byName.computeIfAbsent(st.name, n -> new ArrayList<>()).add(st);
        }
        List<List<Student>> groups = new ArrayList<>();
        for (List<Student> same : byName.values()) {
            if (same.size() > 1) {
                groups.add(same);
            }
        }
        return groups;
    }

    /** A small PNG standing for the class's WeChat QR code: a 21x21 pattern drawn from the class number. */
    static byte[] qrImage(String number) {
        int n = 21;
        int seed = number.hashCode();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < n; y++) {
            raw.write(0);
            for (int x = 0; x < n; x++) {
                seed = seed * 1103515245 + 12345;
                // Only the three finder squares follow the QR layout. The other modules come from
                // the seeded generator, with no timing, format or data encoding, so a QR reader is
                // not expected to decode this image.
                boolean finder = (x < 7 && y < 7) || (x >= n - 7 && y < 7) || (x < 7 && y >= n - 7);
                boolean dark = finder ? (x % (n - 7) == 0 || y % (n - 7) == 0 || x % (n - 7) == 6 || y % (n - 7) == 6
                        || (x % (n - 7) >= 2 && x % (n - 7) <= 4 && y % (n - 7) >= 2 && y % (n - 7) <= 4))
                        : ((seed >>> 16) & 1) == 1;
                raw.write(dark ? 0 : 255);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[4096];
        int size = deflater.deflate(buffer);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) n, 0, 0, 0, (byte) n, 8, 0, 0, 0, 0});
        chunk(png, "IDAT", java.util.Arrays.copyOf(buffer, size));
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.writeBytes(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8),
                (byte) data.length});
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
