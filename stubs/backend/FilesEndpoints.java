// Part of the backend stand-in (see StubServer): each teacher's cloud file space (hxfile/*): upload keys and qiniu
// upload tokens (the upload itself goes to NetEndpoints' route), the uploaded files listed, searched, renamed and
// deleted, sharing files with friends and to WeChat, and e-mailing or copying a file (bjrecord/FileEMail). A file
// forwarded as a message (bjrecord/putShareMessage) reaches MessagingEndpoints, which reads it here (visible).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class FilesEndpoints {

    static final String BUCKET = "teacher-files";
    static final int PAGE = 20;
    static final float SPACE_MB = 1024f;
    static final float SHARE_BONUS_MB = 100f;

    /** A file or folder in a teacher's space. */
    public static class Item {
        public String id;
        public String ownerId;
        public String parentId = "0";
        public boolean folder;
        public String name;
        public String suffix = "";
        public String size = "0";
        public int time;
        public String url = "";
        public final Set<String> sharedWith = Collections.synchronizedSet(new LinkedHashSet<>());
    }

    /** A key handed out for an upload, until the upload arrives. */
    static class PendingUpload {
        String userId, fileName, fileSize;
        String url;
    }

    static final Map<String, Item> items = new ConcurrentHashMap<>();
    static final Map<String, PendingUpload> uploads = new ConcurrentHashMap<>();
    static final Map<String, Float> bonus = new ConcurrentHashMap<>();
    /** Mails the server sent: {to, userId, fileId, fileName, url}. */
    public static final List<JSONObject> outbox = new CopyOnWriteArrayList<>();
    /** A teacher's friends (user ids), as the contacts part of the stand-in (ChatEndpoints) keeps them. */
    static List<String> friendsOf(String userId) {
        List<String> friends = new ArrayList<>();
        try {
            Map<Integer, String> mine = ChatEndpoints.FRIENDS.get(Integer.parseInt(userId));
            if (mine != null) {
                for (Integer friend : mine.keySet()) {
                    friends.add(String.valueOf(friend));
                }
            }
        } catch (NumberFormatException ignored) {
        }
        return friends;
    }

    private static final AtomicInteger ids = new AtomicInteger(100);
    private static final AtomicInteger keys = new AtomicInteger(1);
    private static int lastTime;
    private static StubServer server;

    /** Adds a folder, as the web client does (the app itself creates none). Returns its id. */
    public static String addFolder(String userId, String name, String parentId) {
        Item folder = new Item();
        folder.folder = true;
        folder.ownerId = userId;
        folder.name = name;
        folder.parentId = parentId;
        return add(folder).id;
    }

    /** Adds a file with its content, as an upload through the web client would. Returns its id. */
    public static String addFile(String userId, String name, byte[] content, String parentId) {
        Item file = new Item();
        file.ownerId = userId;
        file.name = name;
        file.suffix = suffixOf(name);
        file.size = String.format(Locale.ROOT, "%.2f", content.length / 1000000f);
        file.parentId = parentId;
        file.url = server.store("w" + keys.getAndIncrement() + (file.suffix.isEmpty() ? "" : "." + file.suffix), content);
        return add(file).id;
    }

    /**
     * Hands out an upload key and a qiniu upload token for it (qiniu's client checks the token's form: access key,
     * signature and a policy naming the bucket and key).
     */
    public static JSONObject newUploadKey(String userId, String fileName, String fileSize) throws Exception {
        String suffix = suffixOf(fileName);
        String key = "f" + keys.getAndIncrement() + (suffix.isEmpty() ? "" : "." + suffix);
        PendingUpload pending = new PendingUpload();
        pending.userId = userId;
        pending.fileName = fileName;
        pending.fileSize = fileSize;
        uploads.put(key, pending);
        JSONObject policy = new JSONObject().put("scope", BUCKET + ":" + key)
                .put("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        // The token keeps the shape of a qiniu upload token, access key, signature and URL-safe
        // Base64 put policy joined by colons, but its middle part is only the key's hash code. A
        // real qiniu token signs the encoded policy with HMAC-SHA1 under the account's secret key,
        // so qiniu's own servers would reject this one.
        return new JSONObject().put("fileName", key).put("fileKey", "stand-in:" + key.hashCode() + ":" + encoded);
    }

    /** The names of a teacher's own files and folders. */
    public static List<String> names(String userId) {
        List<String> names = new ArrayList<>();
        for (Item item : items.values()) {
            if (item.ownerId.equals(userId)) {
                names.add(item.name);
            }
        }
        return names;
    }

    /** The URL that serves a teacher's file of this name, or null. */
    public static String fileUrl(String userId, String name) {
        for (Item item : items.values()) {
            if (item.ownerId.equals(userId) && item.name.equals(name)) {
                return item.url;
            }
        }
        return null;
    }

    /** Who a file is shared with (user ids). */
    public static Set<String> sharedWith(String fileId) {
        return items.get(fileId).sharedWith;
    }

    /** The URL that serves an uploaded key, or null while nothing was uploaded under it. */
    public static String uploadedUrl(String key) {
        PendingUpload pending = uploads.get(key);
        return pending == null ? null : pending.url;
    }

    public static void register(StubServer stub) {
        server = stub;
        stub.route("hxfile/getFileKey", request -> {
            String userId = request.require("userId");
            String fileName = request.require("fileName");
            String fileSize = request.get("fileSize");
            JSONObject key = newUploadKey(userId, fileName, fileSize);
            boolean repeat = false;
            for (Item item : items.values()) {
                if (!item.folder && item.ownerId.equals(userId) && item.name.equals(fileName) && item.size.equals(fileSize)) {
                    repeat = true;
                }
            }
            return key.put("repeat", repeat ? "1" : "0");
        });
        stub.route("hxfile/uploadFilesUser", request -> {
            String userId = request.require("userId");
            String key = request.require("fileNameKey");
            PendingUpload pending = uploads.get(key);
            // The upload itself went to the upload route (NetEndpoints), which keeps the file under its key.
            String url = server.baseUrl() + "files/" + key;
            if (pending == null || !pending.userId.equals(userId) || !served(url)) {
                throw new StubServer.Failure(301, "文件未上传");
            }
            pending.url = url;
            Item item = new Item();
            item.ownerId = userId;
            item.name = pending.fileName;
            item.suffix = suffixOf(pending.fileName);
            item.size = pending.fileSize;
            item.url = pending.url;
            add(item);
            return new JSONObject().put("fileId", item.id);
        });
        stub.route("hxfile/getFileInfoTeacher", request -> {
            String userId = request.require("userId");
            String pathId = request.get("pathId").isEmpty() ? "0" : request.get("pathId");
            int startTime = parseInt(request.get("startTime"));
            List<Item> listed = new ArrayList<>();
            for (Item item : items.values()) {
                boolean mine = item.ownerId.equals(userId) && item.parentId.equals(pathId);
                boolean sharedToMe = pathId.equals("0") && item.sharedWith.contains(userId);
                if ((mine || sharedToMe) && (startTime == 0 || item.time < startTime)) {
                    listed.add(item);
                }
            }
            listed.sort((a, b) -> Integer.compare(b.time, a.time));
            JSONArray array = new JSONArray();
            for (Item item : listed.subList(0, Math.min(PAGE, listed.size()))) {
                array.put(toJson(item, userId));
            }
            return space(userId).put("fileArray", array);
        });
        stub.route("hxfile/searchFileUser", request -> {
            String userId = request.require("userId");
            String name = request.get("fileName").toLowerCase(Locale.ROOT);
            List<Item> found = new ArrayList<>();
            for (Item item : items.values()) {
                if ((item.ownerId.equals(userId) || item.sharedWith.contains(userId))
                        && item.name.toLowerCase(Locale.ROOT).contains(name)) {
                    found.add(item);
                }
            }
            found.sort((a, b) -> Integer.compare(b.time, a.time));
            JSONArray array = new JSONArray();
            for (Item item : found) {
                array.put(toJson(item, userId));
            }
            return new JSONObject().put("fileArray", array);
        });
        stub.route("hxfile/updateFileTeacher", request -> {
            update(request.require("userId"), request.require("fileId"), request.get("fileName"), request.require("updateType"), false);
            return null;
        });
        stub.route("hxfile/updateFolderTeacher", request -> {
            update(request.require("userId"), request.require("folderId"), request.get("folderName"), request.require("updateType"), true);
            return null;
        });
        stub.route("hxfile/getFileShare", request -> {
            String userId = request.require("userId");
            Item item = owned(userId, request.require("fileId"));
            JSONArray shared = new JSONArray();
            JSONArray notShared = new JSONArray();
            Set<String> friends = new LinkedHashSet<>(friendsOf(userId));
            friends.addAll(item.sharedWith);
            for (String friend : friends) {
                (item.sharedWith.contains(friend) ? shared : notShared).put(person(friend));
            }
            return new JSONObject().put("sharedUser", shared).put("sharedUserNo", notShared);
        });
        stub.route("hxfile/fileShareFriends", request -> {
            String userId = request.require("userId");
            List<Item> files = new ArrayList<>();
            for (String id : request.require("fileId").split(",")) {
                files.add(owned(userId, id.trim()));
            }
            for (Item item : files) {
                for (String friend : request.get("friendIds").split(",")) {
                    if (!friend.trim().isEmpty() && !friend.trim().equals(userId)) {
                        item.sharedWith.add(friend.trim());
                    }
                }
                for (String friend : request.get("cancelIds").split(",")) {
                    item.sharedWith.remove(friend.trim());
                }
            }
            return null;
        });
        stub.route("hxfile/fileShareWeChat", request -> {
            String userId = request.require("userId");
            Item item = visible(userId, request.require("fileId"));
            return new JSONObject().put("fileName", item.name).put("fileDescribe", item.size + "MB")
                    .put("fileImage", "").put("fileUrl", item.url);
        });
        // Sharing the app to WeChat moments earns extra space once; later shares only say so.
        stub.route("hxfile/hxShareWeChat", request -> {
            String userId = request.require("userId");
            JSONObject data = new JSONObject();
            if (bonus.containsKey(userId)) {
                data.put("shareState", 1).put("fileName", "已获得过分享奖励");
            } else {
                bonus.put(userId, SHARE_BONUS_MB);
                data.put("shareState", 0).put("fileName", "家校通").put("fileDescribe", "老师们都在用的家校沟通工具")
                        .put("fileImage", "").put("fileUrl", server.baseUrl());
            }
            JSONObject space = space(userId);
            return data.put("usedSize", space.get("usedSize")).put("storageSpace", space.get("storageSpace"));
        });
        // E-mails a file to the teacher's address, or with fileCopy "1" copies it into the teacher's space.
        stub.route("bjrecord/FileEMail", request -> {
            String userId = request.require("userId");
            String fileId = request.get("fileId").isEmpty() ? request.require("annexUrlId") : request.get("fileId");
            Item item = items.get(fileId);
            if (item == null || item.folder) {
                throw new StubServer.Failure(302, "文件不存在");
            }
            if ("1".equals(request.get("fileCopy"))) {
                Item copy = new Item();
                copy.ownerId = userId;
                copy.name = item.name;
                copy.suffix = item.suffix;
                copy.size = item.size;
                copy.url = item.url;
                add(copy);
                return new JSONObject().put("fileId", copy.id);
            }
            AccountEndpoints.Teacher teacher = AccountEndpoints.teacher(userId);
            if (teacher == null || teacher.mail == null || teacher.mail.isEmpty()) {
                throw new StubServer.Failure(303, "请先设置邮箱");
            }
            outbox.add(new JSONObject().put("to", teacher.mail).put("userId", userId).put("fileId", fileId)
                    .put("fileName", item.name).put("url", item.url));
            return null;
        });
    }

    private static synchronized Item add(Item item) {
        item.id = String.valueOf(ids.incrementAndGet());
        int now = (int) (System.currentTimeMillis() / 1000);
        lastTime = Math.max(now, lastTime + 1);
        item.time = lastTime;
        items.put(item.id, item);
        return item;
    }

    private static void update(String userId, String id, String name, String updateType, boolean folder) throws StubServer.Failure {
        Item item = items.get(id);
        if (item == null || item.folder != folder) {
            throw new StubServer.Failure(302, folder ? "文件夹不存在" : "文件不存在");
        }
        boolean mine = item.ownerId.equals(userId);
        if ("1".equals(updateType)) {
            if (!mine) {
                throw new StubServer.Failure(305, "无权修改");
            }
            if (name.trim().isEmpty()) {
                throw new StubServer.Failure(100, "缺少参数 fileName");
            }
            item.name = name;
        } else if ("2".equals(updateType)) {
            if (mine) {
                remove(item);
            } else if (!item.sharedWith.remove(userId)) {
                throw new StubServer.Failure(305, "无权删除");
            }
        } else {
            throw new StubServer.Failure(100, "updateType");
        }
    }

    private static void remove(Item item) {
        items.remove(item.id);
        for (Item child : new ArrayList<>(items.values())) {
            if (child.parentId.equals(item.id) && child.ownerId.equals(item.ownerId)) {
                remove(child);
            }
        }
    }

    private static Item owned(String userId, String id) throws StubServer.Failure {
        Item item = items.get(id);
        if (item == null || !item.ownerId.equals(userId)) {
            throw new StubServer.Failure(302, "文件不存在");
        }
        return item;
    }

    static Item visible(String userId, String id) throws StubServer.Failure {
        Item item = items.get(id);
        if (item == null || !(item.ownerId.equals(userId) || item.sharedWith.contains(userId))) {
            throw new StubServer.Failure(302, "文件不存在");
        }
        return item;
    }

    private static JSONObject space(String userId) throws Exception {
        float used = 0;
        for (Item item : items.values()) {
            if (item.ownerId.equals(userId) && !item.folder) {
                try {
                    used += Float.parseFloat(item.size.replace(",", ""));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        float total = SPACE_MB + bonus.getOrDefault(userId, 0f);
        return new JSONObject().put("usedSize", String.format(Locale.ROOT, "%.1fMB", used))
                .put("storageSpace", String.format(Locale.ROOT, "%.0fMB", total));
    }

    private static JSONObject toJson(Item item, String viewer) throws Exception {
        boolean mine = item.ownerId.equals(viewer);
        JSONArray users = new JSONArray();
        if (mine) {
            for (String friend : item.sharedWith) {
                users.put(person(friend));
            }
        }
        return new JSONObject().put("id", item.id).put("fileType", item.folder ? "1" : "2").put("time", item.time)
                .put("fileSharedType", mine ? 0 : 1).put("fileSharedName", mine ? "" : person(item.ownerId).optString("userName"))
                .put("fileName", item.name).put("fileSize", item.size).put("fileSuffix", item.suffix)
                .put("fileImg", "").put("downloadAddress", item.url).put("sharedUserInfo", users);
    }

    private static JSONObject person(String userId) throws Exception {
        AccountEndpoints.Teacher teacher = AccountEndpoints.teacher(userId);
        return new JSONObject().put("userId", userId).put("userName", teacher == null ? userId : teacher.name)
                .put("userImg", teacher == null ? "" : teacher.imageHttp);
    }

    private static String suffixOf(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static boolean served(String url) {
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            int code = connection.getResponseCode();
            connection.disconnect();
            return code == 200;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
