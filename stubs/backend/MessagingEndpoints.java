// Part of the backend stand-in (see StubServer): class messaging. Notices, gathered information and votes sent to a
// class, a group, some students or one student (bjrecord/*, bjcomment/*), their lists, recall and withdrawal
// (message/*), homework and its grading (bjrecord/*Task*, taskuser/*), exam results (transcripts/*), the answers to
// gathered information and votes, talks with the system administrator (systemtoteacher/*), system news (news/*),
// labels (label/*) and the keys for uploading originals (hxfile/getImageKey).
// What parents and the administrator do on their own apps (reading, signing, replying, handing in homework,
// answering, voting, publishing exam results, writing to a teacher) is done by the static methods under "Other apps".
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class MessagingEndpoints {

    static final int PAGE = 10;

    /** One thing a teacher sent: a notice (isTask 0), homework (1), a vote (4) or gathered information (5). */
    public static class Note {
        public int id;
        public String teacherId = "";
        public int classId;
        /** 0 one student, 1 the class, 2 a group, 3 some students. */
        public int objType = 1;
        public int objId;
        public final List<Integer> studentIds = new ArrayList<>();
        public String text = "";
        public int addTime;
        public int isTime;
        public int timing;
        public int manyDay;
        public int isSignature;
        public String urgentNotice = "0";
        public int urgentTime;
        public int isTask;
        public int taskMode;
        public int isReply;
        public int votingOptions = 1;
        public int hasSendParent = 1;
        public final List<JSONObject> images = new ArrayList<>();
        public final List<JSONObject> audios = new ArrayList<>();
        public final List<JSONObject> videos = new ArrayList<>();
        public final List<JSONObject> files = new ArrayList<>();
        public final List<String> informations = new ArrayList<>();
        /** vote id -> option text; the voters of each option (student id -> time). */
        public final Map<Integer, String> votes = new LinkedHashMap<>();
        public final Map<Integer, Map<Integer, Integer>> voters = new ConcurrentHashMap<>();
        public final Set<Integer> readBy = Collections.synchronizedSet(new LinkedHashSet<>());
        public final Set<Integer> signedBy = Collections.synchronizedSet(new LinkedHashSet<>());
        /** student id -> answers to the gathered items, in their order. */
        public final Map<Integer, List<String>> answers = new ConcurrentHashMap<>();
        /** student id -> the homework handed in (each a JSON of the app's HomeworkInfo). */
        public final Map<Integer, List<JSONObject>> handedIn = new ConcurrentHashMap<>();
    }

    /** A reply under a note, from a parent or from the teacher. */
    public static class Reply {
        public int id;
        public int noteId;
        public int studentId;
        public String message;
        public int time;
        public String from;
        public boolean read;
    }

    /** A transcript (one exam) of a class: subjects and each student's marks. */
    public static class Transcript {
        int id;
        int classId;
        String name;
        int time;
        String comment = "";
        final List<String> subjects = new ArrayList<>();
        /** student id -> name; student id -> marks in the order of subjects. */
        final Map<Integer, String> students = new LinkedHashMap<>();
        final Map<Integer, double[]> marks = new LinkedHashMap<>();
        final Set<Integer> readBy = Collections.synchronizedSet(new LinkedHashSet<>());
    }

    public static final Map<Integer, Note> notes = new ConcurrentHashMap<>();
    public static final List<Reply> replies = new CopyOnWriteArrayList<>();
    public static final Map<Integer, Transcript> transcripts = new ConcurrentHashMap<>();
    /** A teacher's talk with the administrator: messages as the app's SysMessage, oldest first. */
    public static final Map<String, List<JSONObject>> adminTalk = new ConcurrentHashMap<>();
    /** A teacher's system news: messages as news/getSystemMessage lists them. */
    public static final Map<String, List<JSONObject>> news = new ConcurrentHashMap<>();
    /** Mails the server sent: {to, classId, recordId, body}. */
    public static final List<JSONObject> outbox = new CopyOnWriteArrayList<>();
    /** Class message status set from the administrator's talk: {classId, status, studentNum}. */
    public static final List<JSONObject> classStatus = new CopyOnWriteArrayList<>();
    /** A teacher's labels (label id -> name), under the teacher's id. */
    public static final Map<String, Map<Integer, String>> labels = new ConcurrentHashMap<>();
    /** Upload keys handed out by hxfile/getImageKey: key -> file name. */
    public static final Map<String, String> imageKeys = new ConcurrentHashMap<>();


    private static final AtomicInteger ids = new AtomicInteger(300);
    private static int lastTime;
    private static StubServer server;

    static synchronized int now() {
        int now = (int) (System.currentTimeMillis() / 1000);
        lastTime = Math.max(now, lastTime + 1);
        return lastTime;
    }

    static int intOf(String value) {
        try {
            return value == null || value.isEmpty() ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static List<Integer> intsOf(String list) {
        List<Integer> out = new ArrayList<>();
        for (String part : list.split(",")) {
            if (!part.trim().isEmpty()) {
                out.add(intOf(part));
            }
        }
        return out;
    }

    static Note note(StubServer.Request request, String field) throws StubServer.Failure {
        Note note = notes.get(intOf(request.get(field)));
        if (note == null) {
            throw new StubServer.Failure(401, "该消息不存在");
        }
        return note;
    }

    /** The students a note reaches. */
    static Map<Integer, String> recipients(Note note) {
        Map<Integer, String> all = ClassEndpoints.studentsOf(note.classId);
        if (note.objType == 1 || note.objType == 2) {
            return all;
        }
        Map<Integer, String> some = new LinkedHashMap<>();
        for (int id : note.studentIds) {
            some.put(id, all.getOrDefault(id, ""));
        }
        return some;
    }

    // ---------------------------------------------------------------- writing a note

    /** Reads what a put/update request sends: text, timing, options and the attachments. */
    static void fill(Note note, StubServer.Request request) throws Exception {
        note.text = request.get("noteText");
        note.isTime = intOf(request.get("isTime"));
        note.timing = note.isTime == 1 ? intOf(request.get("timing")) : 0;
        note.manyDay = note.isTime == 1 ? intOf(request.get("manyDay")) : 0;
        note.isSignature = intOf(request.get("isSignature"));
        note.isReply = intOf(request.get("isReply"));
        if (request.params.containsKey("urgentNotice")) {
            note.urgentNotice = request.get("urgentNotice");
            note.urgentTime = intOf(request.get("urgentTime"));
        }
        if (request.params.containsKey("taskMode")) {
            note.taskMode = intOf(request.get("taskMode"));
        }
        // removed attachments: ids the app names in annexIds / delAnnexUrls
        for (String field : new String[]{"annexIds", "delAnnexUrls"}) {
            List<Integer> gone = intsOf(request.get(field));
            for (List<JSONObject> list : List.of(note.images, note.audios, note.videos, note.files)) {
                list.removeIf(annex -> gone.contains(annex.optInt("annexId")));
            }
        }
        Map<String, Integer> seconds = new LinkedHashMap<>();
        String audioTime = request.get("audioTime");
        if (audioTime.startsWith("{")) {
            JSONArray times = new JSONObject(audioTime).optJSONArray("audioTime");
            for (int i = 0; times != null && i < times.length(); i++) {
                JSONObject one = times.getJSONObject(i);
                for (String name : one.keySet()) {
                    seconds.put(name, intOf(one.optString(name)));
                }
            }
        }
        int firstNewImage = note.images.size();
        for (Map.Entry<String, byte[]> file : request.files.entrySet()) {
            String name = request.fileNames.get(file.getKey());
            String url = server.store("note" + ids.incrementAndGet() + "_" + name, file.getValue());
            if (file.getKey().startsWith("noteImg")) {
                note.images.add(image(url));
            } else if (file.getKey().startsWith("noteAudio")) {
                note.audios.add(audio(url, seconds.getOrDefault(name, 0)));
            } else if (file.getKey().startsWith("noteMp4")) {
                note.videos.add(video(url));
            }
        }
        // originals uploaded by key (hxfile/getImageKey, then qiniu): [{fileKey, fileSize}], in the order of the
        // pictures sent with the request; each goes with its picture as originalImageUrl
        String originals = request.get("originalImage");
        if (originals.startsWith("[")) {
            JSONArray array = new JSONArray(originals);
            for (int i = 0; i < array.length(); i++) {
                String url = server.baseUrl() + "files/" + array.getJSONObject(i).optString("fileKey");
                if (firstNewImage + i < note.images.size()) {
                    note.images.get(firstNewImage + i).put("originalImageUrl", url);
                } else {
                    note.images.add(image(url).put("originalImageUrl", url));
                }
            }
        }
        // a video uploaded by key: [{fileKey, fileType 3, fileName, fileSize, fileSuffix}]
        String network = request.get("networkFile");
        if (network.startsWith("[")) {
            JSONArray array = new JSONArray(network);
            for (int i = 0; i < array.length(); i++) {
                note.videos.add(video(server.baseUrl() + "files/" + array.getJSONObject(i).optString("fileKey")));
            }
        }
        // a file of the teacher's file space (see FilesEndpoints)
        for (int fileId : intsOf(request.get("fileIds"))) {
            FilesEndpoints.Item item = FilesEndpoints.visible(note.teacherId, String.valueOf(fileId));
            note.files.add(new JSONObject().put("annexId", ids.incrementAndGet()).put("fileId", fileId)
                    .put("fileName", item.name).put("fileType", item.suffix).put("fileSize", item.size)
                    .put("url", item.url).put("fileUrl", item.url));
        }
        String informations = request.get("informations");
        if (!informations.isEmpty()) {
            note.informations.clear();
            Collections.addAll(note.informations, informations.split("~##~"));
        }
        String voteInformations = request.get("voteInformations");
        if (!voteInformations.isEmpty()) {
            note.votes.clear();
            note.voters.clear();
            for (String option : voteInformations.split("~##~")) {
                note.votes.put(ids.incrementAndGet(), option);
            }
            note.votingOptions = Math.max(1, intOf(request.get("votingOptions")));
        }
    }

    static JSONObject image(String url) throws Exception {
        int id = ids.incrementAndGet();
        return new JSONObject().put("annexId", id).put("imgId", id).put("smallUrlHttp", url).put("bigUrlHttp", url)
                .put("smallUrl", url).put("bigUrl", url);
    }

    static JSONObject audio(String url, int seconds) throws Exception {
        int id = ids.incrementAndGet();
        return new JSONObject().put("annexId", id).put("audioId", id).put("urlHttp", url).put("url", url)
                .put("audioTime", seconds);
    }

    static JSONObject video(String url) throws Exception {
        int id = ids.incrementAndGet();
        return new JSONObject().put("annexId", id).put("mp4Id", id).put("mp4UrlHttp", url);
    }

    static Note create(StubServer.Request request, int classId, int isTask) throws Exception {
        Note note = new Note();
        note.id = ids.incrementAndGet();
        note.teacherId = request.get("teacherId").isEmpty() ? request.get("userId") : request.get("teacherId");
        note.classId = classId;
        note.objId = classId;
        note.isTask = isTask;
        note.addTime = now();
        fill(note, request);
        notes.put(note.id, note);
        return note;
    }

    /** The reply to a put/update: what the app copies onto its record and local tables. */
    static JSONObject sent(Note note) throws Exception {
        JSONObject data = new JSONObject();
        int readers = recipients(note).size();
        data.put("noteId", note.id).put("read", note.readBy.size()).put("readNum", readers)
                .put("isTime", note.isTime).put("timing", note.timing).put("createTime", note.addTime)
                .put("noteTime", note.addTime).put("votingOptions", note.votingOptions)
                .put("noteImgUrl", new JSONArray(note.images)).put("noteAudioUrl", new JSONArray(note.audios))
                .put("mp4list", new JSONArray(note.videos)).put("noteFileUrl", new JSONArray(note.files));
        JSONArray votes = new JSONArray();
        for (Map.Entry<Integer, String> vote : note.votes.entrySet()) {
            votes.put(new JSONObject().put("voteId", vote.getKey()).put("voteInfo", vote.getValue()));
        }
        return data.put("voteInfoArray", votes);
    }

    /** A note as the lists give it to a teacher: the fields of the app's Record (isMe 0 marks the teacher's own). */
    static JSONObject record(Note note, String teacherId) throws Exception {
        Map<Integer, String> to = recipients(note);
        JSONObject record = new JSONObject()
                .put("noteID", note.id).put("id", note.id).put("classId", note.classId).put("objId", note.objId)
                .put("objType", note.objType).put("noteText", note.text).put("noteAddTime", note.addTime)
                .put("readNum", to.size()).put("read", note.readBy.size()).put("signatureNum", note.signedBy.size())
                .put("isSignature", note.isSignature).put("isTime", note.isTime).put("timing", note.timing)
                .put("manyDay", note.manyDay).put("timingType", 0).put("hasSendParent", note.hasSendParent)
                .put("isTask", note.isTask).put("taskMode", note.taskMode)
                // 1: parents may reply, as the note allows, or as a recipient's parent may (the app sends 0 then)
                .put("isReply", note.isReply == 1
                        || to.keySet().stream().anyMatch(id -> ChatEndpoints.parentMayReply(note.classId, id)) ? 1 : 0)
                .put("taskNum", note.handedIn.size()).put("votingOptions", note.votingOptions)
                .put("userId", intOf(note.teacherId)).put("isMe", note.teacherId.equals(teacherId) ? 0 : 1);
        AccountEndpoints.Teacher teacher = AccountEndpoints.teacher(note.teacherId);
        if (teacher != null && !teacher.name.isEmpty()) {
            record.put("teacherName", teacher.name);
        }
        record.put("noteFileUrl", new JSONObject().put("msgImgUrl", new JSONArray(note.images))
                .put("noteAudioUrl", new JSONArray(note.audios)).put("mp4list", new JSONArray(note.videos))
                .put("noteFileUrl", new JSONArray(note.files)));
        if (note.objType == 3) {
            JSONArray students = new JSONArray();
            for (Map.Entry<Integer, String> student : to.entrySet()) {
                students.put(new JSONObject().put("studentId", student.getKey()).put("studentName", student.getValue()));
            }
            record.put("studentInfo", students);
        }
        JSONArray infos = new JSONArray();
        for (String title : note.informations) {
            infos.put(new JSONObject().put("title", title).put("infoContent", ""));
        }
        record.put("informationJsonAry", infos);
        JSONArray replyData = new JSONArray();
        for (Reply reply : replies) {
            if (reply.noteId == note.id) {
                replyData.put(replyJson(reply));
            }
        }
        record.put("replyData", replyData);
        JSONArray votes = new JSONArray();
        for (Map.Entry<Integer, String> vote : note.votes.entrySet()) {
            Map<Integer, Integer> by = note.voters.get(vote.getKey());
            votes.put(new JSONObject().put("voteId", vote.getKey()).put("voteInfo", vote.getValue())
                    .put("voteNum", by == null ? 0 : by.size()));
        }
        return record.put("voteInformationArray", votes);
    }

    /** One page of notes, newest first: getType 0 gives those after startTime (or the newest page), 1 those before. */
    static JSONArray page(List<Note> matching, StubServer.Request request) throws Exception {
        int startTime = intOf(request.get("startTime"));
        int getType = intOf(request.get("getType"));
        List<Note> sorted = new ArrayList<>(matching);
        sorted.sort((a, b) -> Integer.compare(b.addTime, a.addTime));
        String teacherId = request.get("teacherId").isEmpty() ? request.get("userId") : request.get("teacherId");
        JSONArray out = new JSONArray();
        for (Note note : sorted) {
            boolean wanted = getType == 1 ? note.addTime < startTime : startTime == 0 || note.addTime > startTime;
            if (wanted && out.length() < PAGE) {
                out.put(record(note, teacherId));
            }
        }
        return out;
    }

    static List<Note> where(java.util.function.Predicate<Note> test) {
        List<Note> out = new ArrayList<>();
        for (Note note : notes.values()) {
            if (test.test(note)) {
                out.add(note);
            }
        }
        return out;
    }

    /** Copies a note (for forwarding) to each class of a comma-separated list, with what the request changes. */
    static void forward(Note from, StubServer.Request request, int isTask) throws Exception {
        List<Integer> classes = intsOf(request.get("classIds"));
        if (classes.isEmpty()) {
            throw new StubServer.Failure(304, "请选择接收人");
        }
        for (int classId : classes) {
            Note copy = create(request, classId, isTask);
            if (from != null) {
                copy.images.addAll(from.images);
                copy.audios.addAll(from.audios);
                copy.videos.addAll(from.videos);
                copy.files.addAll(from.files);
                if (copy.informations.isEmpty()) {
                    copy.informations.addAll(from.informations);
                }
                if (copy.votes.isEmpty()) {
                    copy.votes.putAll(from.votes);
                    copy.votingOptions = from.votingOptions;
                }
                if (copy.text.isEmpty()) {
                    copy.text = from.text;
                }
                copy.taskMode = isTask == 1 && !request.params.containsKey("taskMode") ? from.taskMode : copy.taskMode;
            }
        }
    }

    public static void register(StubServer stub) {
        server = stub;
        // ---- notices, gathered information and votes to a class or group
        stub.route("bjrecord/putNotice", request -> sent(create(request, intOf(request.require("classId")), 0)));
        stub.route("bjrecord/putInformation", request -> sent(create(request, intOf(request.require("classId")), 5)));
        stub.route("bjrecord/putVoteInformation", request -> sent(create(request, intOf(request.require("classId")), 4)));
        stub.route("bjrecord/putTask", request -> sent(create(request, intOf(request.require("classId")), 1)));
        for (String path : new String[]{"bjrecord/updateNotice", "bjrecord/updateInformation",
                "bjrecord/updateVoteInformation", "bjcomment/updateNotesTeacher"}) {
            stub.route(path, request -> {
                Note note = note(request, "noteId");
                fill(note, request);
                return sent(note);
            });
        }
        stub.route("bjrecord/modifyTask", request -> {
            Note note = note(request, "recordId");
            fill(note, request);
            return sent(note);
        });
        stub.route("studentinformation/forwardInformation", request -> {
            forward(notes.get(intOf(request.get("recordId"))), request, 5);
            return null;
        });
        stub.route("studentvoteinformation/forwardVoteInformation", request -> {
            forward(notes.get(intOf(request.get("recordId"))), request, 4);
            return null;
        });
        stub.route("bjrecord/putShareTask", request -> {
            forward(notes.get(intOf(request.get("recordId"))), request, 1);
            return null;
        });
        // a note or a file forwarded as a message: to classes as class notices, to students as notes to each
        // student
        stub.route("bjrecord/putShareMessage", request -> {
            // "0" stands for none of a kind; the picked students come as "classId:id,id,-" for each class
            if ((request.get("classIds") + request.get("studentIds") + request.get("teacherIds")).matches("0*")) {
                throw new StubServer.Failure(304, "请选择接收人");
            }
            Note from = notes.get(intOf(request.get("recordId")));
            if (!request.get("classIds").matches("0?")) {
                forward(from, request, 0);
            }
            for (String group : request.get("studentIds").split("-")) {
                String[] classAndIds = group.split(":");
                for (int studentId : classAndIds.length == 2 ? intsOf(classAndIds[1]) : List.<Integer>of()) {
                    Note copy = create(request, intOf(classAndIds[0]), 0);
                    copy.objType = 0;
                    copy.objId = studentId;
                    copy.studentIds.add(studentId);
                }
            }
            return null;
        });
        // ---- notes to one or more students
        stub.route("bjcomment/putNotesTeacher", request -> {
            Note note = create(request, intOf(request.require("classId")), 0);
            note.studentIds.addAll(intsOf(request.require("objIds")));
            // a note to more than one student is listed as the class's multi-student notes (objType 3)
            note.objType = note.studentIds.size() > 1 ? 3 : intOf(request.get("objType"));
            note.objId = note.objType == 0 && !note.studentIds.isEmpty() ? note.studentIds.get(0) : 0;
            return new JSONArray().put(sent(note));
        });
        // ---- the lists
        stub.route("bjrecord/getClassNotice", request -> {
            int classId = intOf(request.require("classId"));
            return page(where(n -> n.classId == classId && (n.objType == 1 || n.objType == 2)), request);
        });
        stub.route("bjrecord/getHistoryRecord", request -> {
            int classId = intOf(request.require("classId"));
            return page(where(n -> n.classId == classId), request);
        });
        stub.route("bjrecord/getManyNote", request -> {
            int classId = intOf(request.require("classId"));
            return page(where(n -> n.classId == classId && n.objType == 3), request);
        });
        stub.route("bjrecord/getNote", request -> {
            int classId = intOf(request.require("classId"));
            int studentId = intOf(request.require("objId"));
            // the notes naming the student (to the student alone, or to some students), each as the student's
            JSONArray page = page(where(n -> n.classId == classId && (n.objType == 0 || n.objType == 3)
                    && n.studentIds.contains(studentId)), request);
            for (int i = 0; i < page.length(); i++) {
                page.getJSONObject(i).put("objId", studentId);
            }
            return page;
        });
        // ---- delete, withdraw from parents, stop a repeating timed notice
        stub.route("bjrecord/delNote", request -> {
            for (int id : intsOf(request.require("noteIds"))) {
                notes.remove(id);
            }
            return null;
        });
        stub.route("message/undoSendParent", request -> {
            Note note = note(request, "noteId");
            note.hasSendParent = 0;
            note.readBy.clear();
            return new JSONObject().put("undoStatus", 0);
        });
        stub.route("message/undoSendParentsTeacher", request -> {
            Note note = note(request, "noteId");
            note.hasSendParent = 0;
            note.readBy.clear();
            return new JSONObject().put("undoStatus", 0);
        });
        stub.route("bjrecord/recallTimingMessageTeacher", request -> {
            Note note = note(request, "recordId");
            note.manyDay = 0;
            return null;
        });
        stub.route("message/sendMessageNum", request -> {
            JSONArray out = new JSONArray();
            for (int id : intsOf(request.get("noteIds"))) {
                Note note = notes.get(id);
                if (note != null) {
                    out.put(new JSONObject().put("noteId", id).put("read", note.readBy.size())
                            .put("readNum", recipients(note).size()).put("signatureNum", note.signedBy.size()));
                }
            }
            return out;
        });
        // ---- replies under notes
        stub.route("bjrecord/getReplyNote", request -> {
            List<Integer> noteIds = intsOf(request.get("noteIds"));
            JSONArray out = new JSONArray();
            for (Reply reply : replies) {
                if (noteIds.contains(reply.noteId)) {
                    out.put(replyJson(reply));
                }
            }
            return out;
        });
        stub.route("bjrecord/putReplyNote", request -> {
            Note note = note(request, "noteId");
            Reply reply = reply(note.id, intOf(request.get("studentId")), request.require("replyMessage"), "我");
            reply.read = true;
            return replyJson(reply);
        });
        stub.route("bjcomment/redComment", request -> {
            List<Integer> read = intsOf(request.get("commentIds"));
            for (Reply reply : replies) {
                if (read.contains(reply.id)) {
                    reply.read = true;
                }
            }
            return null;
        });
        stub.route("bjcomment/delComment", request -> {
            List<Integer> gone = intsOf(request.get("commentId"));
            replies.removeIf(reply -> gone.contains(reply.id));
            return null;
        });
        // ---- homework handed in and its grading
        stub.route("bjrecord/getTaskStudent", request -> {
            Note note = note(request, "recordId");
            JSONArray done = new JSONArray();
            JSONArray open = new JSONArray();
            for (Map.Entry<Integer, List<JSONObject>> entry : note.handedIn.entrySet()) {
                List<JSONObject> tasks = entry.getValue();
                JSONObject newest = tasks.get(tasks.size() - 1);
                JSONObject student = new JSONObject().put("studentId", entry.getKey())
                        .put("studentName", ClassEndpoints.studentsOf(note.classId).getOrDefault(entry.getKey(), ""))
                        .put("taskTime", newest.optInt("studentTaskTime")).put("newTask", newest)
                        .put("oldTask", new JSONArray(tasks.subList(0, tasks.size() - 1)));
                (newest.optInt("taskMark") == 1 ? done : open).put(student);
            }
            return new JSONObject().put("studentTaskYesInfo", done).put("studentTaskNoInfo", open);
        });
        stub.route("taskuser/putMakeTask", request -> {
            int taskId = intOf(request.require("taskId"));
            for (Note note : notes.values()) {
                List<JSONObject> tasks = note.handedIn.get(intOf(request.get("studentId")));
                if (tasks == null) {
                    continue;
                }
                for (JSONObject task : tasks) {
                    if (task.optInt("taskId") == taskId) {
                        task.put("taskMark", 1).put("taskComment", request.get("comment"))
                                .put("fraction", intOf(request.get("fraction"))).put("taskType", intOf(request.get("makeType")));
                        return null;
                    }
                }
            }
            throw new StubServer.Failure(402, "作业不存在");
        });
        // ---- answers to gathered information and to votes
        stub.route("gatheringinformation/getGatheringInformatTeacher", request -> {
            Note note = note(request, "noteId");
            JSONArray out = new JSONArray();
            for (Map.Entry<Integer, List<String>> answer : note.answers.entrySet()) {
                JSONArray items = new JSONArray();
                for (int i = 0; i < note.informations.size(); i++) {
                    items.put(new JSONObject().put("title", note.informations.get(i))
                            .put("infoContent", i < answer.getValue().size() ? answer.getValue().get(i) : ""));
                }
                out.put(new JSONObject().put("studentName", ClassEndpoints.studentsOf(note.classId).getOrDefault(answer.getKey(), ""))
                        .put("studentinformationArray", items));
            }
            return new JSONObject().put("studentinfoArray", out);
        });
        stub.route("studentinformation/exportInformation", request -> {
            Note note = note(request, "recordId");
            String email = request.require("email");
            if (!email.contains("@")) {
                throw new StubServer.Failure(1086, "邮箱格式不正确");
            }
            StringBuilder body = new StringBuilder(String.join("\t", note.informations));
            for (Map.Entry<Integer, List<String>> answer : note.answers.entrySet()) {
                body.append('\n').append(ClassEndpoints.studentsOf(note.classId).getOrDefault(answer.getKey(), ""))
                        .append('\t').append(String.join("\t", answer.getValue()));
            }
            outbox.add(new JSONObject().put("to", email).put("classId", note.classId).put("recordId", note.id)
                    .put("body", body.toString()));
            return null;
        });
        stub.route("voteinformation/getVoteInformationTeacher", request -> {
            Note note = note(request, "noteId");
            int voteId = intOf(request.require("voteId"));
            Map<Integer, Integer> by = note.voters.getOrDefault(voteId, Collections.emptyMap());
            JSONArray voters = new JSONArray();
            for (Map.Entry<Integer, Integer> voter : by.entrySet()) {
                voters.put(new JSONObject().put("studentName", ClassEndpoints.studentsOf(note.classId).getOrDefault(voter.getKey(), ""))
                        .put("voteTime", voter.getValue()));
            }
            return new JSONObject().put("studentVoteInformationNum", by.size())
                    .put("studentVoteInformationInfo", note.votes.getOrDefault(voteId, ""))
                    .put("studentVoteInformationArray", voters);
        });
        // ---- exam results
        stub.route("transcripts/getTranscriptsV001", request -> {
            int classId = intOf(request.require("classId"));
            int before = intOf(request.get("transcriptsTime"));
            List<Transcript> list = new ArrayList<>();
            for (Transcript transcript : transcripts.values()) {
                if (transcript.classId == classId && (before == 0 || transcript.time < before)) {
                    list.add(transcript);
                }
            }
            list.sort((a, b) -> Integer.compare(b.time, a.time));
            JSONArray out = new JSONArray();
            for (Transcript transcript : list.subList(0, Math.min(PAGE, list.size()))) {
                out.put(new JSONObject().put("examinationId", transcript.id).put("examinationName", transcript.name)
                        .put("examinationTime", transcript.time).put("toComment", transcript.comment)
                        .put("isRead", transcript.readBy.size()).put("readNum", transcript.students.size())
                        .put("signatureNum", 0));
            }
            return out;
        });
        stub.route("transcripts/getTranscriptsList", request -> {
            Transcript transcript = transcript(request);
            JSONArray students = new JSONArray();
            for (int studentId : transcript.students.keySet()) {
                students.put(new JSONObject().put("examinationId", transcript.id).put("studentId", studentId)
                        .put("studentName", transcript.students.get(studentId)).put("studentFraction", fractions(transcript, studentId)));
            }
            return new JSONObject().put("students", students);
        });
        stub.route("transcripts/getStudentAchievement", request -> {
            Transcript transcript = transcript(request);
            int studentId = intOf(request.require("studentId"));
            if (!transcript.students.containsKey(studentId)) {
                throw new StubServer.Failure(403, "没有该学生的成绩");
            }
            return new JSONObject().put("studentFraction", fractions(transcript, studentId));
        });
        // ---- the administrator
        stub.route("systemtoteacher/getSystemCommentTeacher", request -> {
            String teacherId = request.require("teacherId");
            int startTime = intOf(request.get("startTime"));
            int rangeType = intOf(request.get("rangeType"));
            JSONArray out = new JSONArray();
            for (JSONObject message : adminTalk.getOrDefault(teacherId, Collections.emptyList())) {
                int time = message.optInt("createdTime");
                if (startTime == 0 || (rangeType == 1 ? time < startTime : time > startTime)) {
                    out.put(message);
                }
            }
            return out;
        });
        stub.route("systemtoteacher/putSystemCommentTeacher", request -> {
            String teacherId = request.require("teacherId");
            JSONObject message = adminMessage(teacherId, request.require("replyMessage"), "我");
            JSONArray images = new JSONArray();
            for (Map.Entry<String, byte[]> file : request.files.entrySet()) {
                images.put(image(server.store("sys" + ids.incrementAndGet() + "_" + request.fileNames.get(file.getKey()),
                        file.getValue())));
            }
            return message.put("noteImgUrl", images);
        });
        stub.route("systemtoteacher/putClassMessageStatusTeacher", request -> {
            classStatus.add(new JSONObject().put("classId", intOf(request.require("classId")))
                    .put("status", intOf(request.get("status"))).put("studentNum", intOf(request.get("studentNum"))));
            return null;
        });
        stub.route("news/getSystemMessage", request -> {
            String userId = request.require("userId");
            int startTime = intOf(request.get("startTime"));
            JSONArray out = new JSONArray();
            for (JSONObject message : news.getOrDefault(userId, Collections.emptyList())) {
                if (message.optInt("createdTime") > startTime) {
                    out.put(message);
                }
            }
            return new JSONObject().put("message", out);
        });
        stub.route("news/putSystemMessageNum", request -> {
            int messageId = intOf(request.require("messageId"));
            for (JSONObject message : news.getOrDefault(request.get("userId"), Collections.emptyList())) {
                if (message.optInt("messageId") == messageId) {
                    message.put("isRead", 1);
                }
            }
            return null;
        });
        // ---- labels
        stub.route("label/putLabel", request -> {
            // the app sends only the loginName
            AccountEndpoints.Teacher owner = AccountEndpoints.teacherByPhone(request.require("loginName"));
            if (owner == null) {
                throw new StubServer.Failure(201, "用户不存在");
            }
            Map<Integer, String> own = labels.computeIfAbsent(owner.userId, k -> new ConcurrentHashMap<>());
            JSONArray out = new JSONArray();
            for (String name : request.require("labelNames").split(",")) {
                int id = ids.incrementAndGet();
                own.put(id, name);
                out.put(new JSONObject().put("labelId", id).put("labelName", name));
            }
            // one entry per name, in the order sent; the app takes the first one's labelId
            return out;
        });
        stub.route("label/delLabel", request -> {
            Map<Integer, String> own = labels.getOrDefault(request.require("userId"), new LinkedHashMap<>());
            intsOf(request.require("labelIds")).forEach(own::remove);
            return null;
        });
        // ---- keys for uploading originals to the qiniu stand-in
        stub.route("hxfile/getImageKey", request -> {
            JSONArray out = new JSONArray();
            for (String name : request.require("fileNameArray").split(",")) {
                if (name.trim().isEmpty()) {
                    continue;
                }
                String key = "img" + ids.incrementAndGet() + "_" + name.trim();
                imageKeys.put(key, name.trim());
                // a qiniu upload token: access key, signature and the url-safe base64 of the put policy
                JSONObject policy = new JSONObject().put("scope", "teacher-images:" + key)
                        .put("deadline", System.currentTimeMillis() / 1000 + 3600);
                // Unlike a real Qiniu upload token, whose first part is the access key and whose
                // middle part is the URL-safe base64 of an HMAC-SHA1 of the encoded put policy
                // under the secret key, this one starts with a fixed word and uses the hex of the
                // key's hashCode as the middle part, so no signature can be checked against it.
                String token = "stand-in:" + Integer.toHexString(key.hashCode()) + ":" + java.util.Base64.getUrlEncoder()
                        .encodeToString(policy.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                out.put(new JSONObject().put("fileName", name.trim())
                        .put("fileInfo", new JSONObject().put("fileName", key).put("fileKey", token)));
            }
            return new JSONObject().put("imageKeyArray", out);
        });
    }

    static Transcript transcript(StubServer.Request request) throws StubServer.Failure {
        Transcript transcript = transcripts.get(intOf(request.require("transcriptsId")));
        if (transcript == null) {
            throw new StubServer.Failure(403, "成绩单不存在");
        }
        return transcript;
    }

    /** A student's marks with the class's highest, lowest and average per subject. */
    static JSONArray fractions(Transcript transcript, int studentId) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < transcript.subjects.size(); i++) {
            double high = Double.NEGATIVE_INFINITY, low = Double.POSITIVE_INFINITY, sum = 0;
            for (double[] marks : transcript.marks.values()) {
                high = Math.max(high, marks[i]);
                low = Math.min(low, marks[i]);
                sum += marks[i];
            }
            out.put(new JSONObject().put("subjectId", i + 1).put("subjectName", transcript.subjects.get(i))
                    .put("fraction", mark(transcript.marks.get(studentId)[i])).put("highestscore", mark(high))
                    .put("lowestmark", mark(low)).put("average", mark(sum / transcript.marks.size())));
        }
        return out;
    }

    static String mark(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value);
    }

    static Reply reply(int noteId, int studentId, String message, String from) {
        Reply reply = new Reply();
        reply.id = ids.incrementAndGet();
        reply.noteId = noteId;
        reply.studentId = studentId;
        reply.message = message;
        reply.from = from;
        reply.time = now();
        replies.add(reply);
        return reply;
    }

    static JSONObject replyJson(Reply reply) throws Exception {
        return new JSONObject().put("replyId", reply.id).put("noteId", reply.noteId).put("studentId", reply.studentId)
                .put("student_id", reply.studentId)
                .put("replyMessage", reply.message).put("isRead", reply.read ? "1" : "0").put("replyTime", reply.time)
                .put("from", reply.from);
    }

    static JSONObject adminMessage(String teacherId, String content, String from) throws Exception {
        int id = ids.incrementAndGet();
        int time = now();
        JSONObject message = new JSONObject().put("id", id).put("messageId", id).put("noteID", id).put("replyId", id)
                .put("from", from).put("content", content).put("createdTime", time).put("replyTime", time)
                .put("userId", intOf(teacherId)).put("messageType", 2).put("messageMold", 0).put("sysMessageType", 0)
                .put("noteImgUrl", new JSONArray());
        adminTalk.computeIfAbsent(teacherId, k -> new CopyOnWriteArrayList<>()).add(message);
        return message;
    }

    // ---------------------------------------------------------------- Other apps

    /** A parent opens (and, when asked to, signs) a note. */
    public static void read(int noteId, int studentId, boolean sign) {
        Note note = notes.get(noteId);
        note.readBy.add(studentId);
        if (sign) {
            note.signedBy.add(studentId);
        }
    }

    /** A parent replies under a note. */
    public static int parentReply(int noteId, int studentId, String message) {
        Note note = notes.get(noteId);
        return reply(noteId, studentId, message, ClassEndpoints.studentsOf(note.classId).getOrDefault(studentId, "") + "家长").id;
    }

    /** A parent hands in homework for a student (text, and picture URLs). Returns the task id. */
    public static int handIn(int noteId, int studentId, String text, String... pictures) throws Exception {
        Note note = notes.get(noteId);
        JSONArray images = new JSONArray();
        for (String url : pictures) {
            images.put(image(url));
        }
        List<JSONObject> tasks = note.handedIn.computeIfAbsent(studentId, k -> new CopyOnWriteArrayList<>());
        JSONObject task = new JSONObject().put("taskId", ids.incrementAndGet()).put("studentTaskTime", now())
                .put("taskText", new JSONArray().put(text)).put("taskImg", images).put("taskAudio", new JSONArray())
                .put("taskRepeat", tasks.size()).put("taskType", 0).put("taskMark", 0).put("taskComment", "").put("fraction", 0);
        tasks.add(task);
        return task.getInt("taskId");
    }

    /** A parent answers the items of gathered information. */
    public static void answer(int noteId, int studentId, String... answers) {
        notes.get(noteId).answers.put(studentId, List.of(answers));
    }

    /** A parent votes for one option of a vote. */
    public static void vote(int noteId, int studentId, int voteId) {
        notes.get(noteId).voters.computeIfAbsent(voteId, k -> new ConcurrentHashMap<>()).put(studentId, now());
    }

    /** The school publishes a class's exam results: subjects, then per student {id, name, marks...}. */
    public static int publishTranscript(int classId, String name, List<String> subjects, Map<Integer, String> students,
                                        Map<Integer, double[]> marks) {
        Transcript transcript = new Transcript();
        transcript.id = ids.incrementAndGet();
        transcript.classId = classId;
        transcript.name = name;
        transcript.time = now();
        transcript.subjects.addAll(subjects);
        transcript.students.putAll(students);
        transcript.marks.putAll(marks);
        transcripts.put(transcript.id, transcript);
        return transcript.id;
    }

    /** The administrator writes to a teacher. */
    public static void adminWrites(String teacherId, String content) throws Exception {
        adminMessage(teacherId, content, "系统管理员");
    }

    /** A system news message reaches a teacher. */
    public static int newsFor(String userId, String title, String content) throws Exception {
        JSONObject message = new JSONObject().put("messageId", ids.incrementAndGet()).put("title", title)
                .put("content", content).put("createdTime", now()).put("createTime", lastTime).put("messageMold", 1)
                .put("applyType", 0).put("classId", 0).put("userId", intOf(userId)).put("isRead", 0);
        news.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(message);
        return message.getInt("messageId");
    }
}
