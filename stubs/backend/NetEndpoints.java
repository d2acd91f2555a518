// Part of the backend stand-in (see StubServer): the file store that qiniu's UploadManager posts to.
// util.FileUploader2 aims it at ApiEndpoints.baseUrl + ApiEndpoints.uploadPath ("upload/"); qiniu's form upload
// sends the fields token and key and the part "file", and the client only checks that the reply is a 200 JSON body.
package backend;

import org.json.JSONObject;

public class NetEndpoints {

    public static void register(StubServer server) {
        server.route("upload/", request -> {
            // Any non-empty token passes here, whereas Qiniu's upload service verifies the token's
            // signature and refuses bad ones.
            request.require("token");
            String key = request.require("key");
            byte[] data = request.files.get("file");
            if (data == null) {
                throw new StubServer.Failure(100, "缺少文件 file");
            }
            server.store(key, data);
            JSONObject reply = new JSONObject();
            reply.put("key", key);
            return reply;
        });
    }
}
