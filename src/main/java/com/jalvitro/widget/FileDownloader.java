/*
 * Streams an HTTP GET response into a file and reports percent progress to an optional listener.
 * It can resume from the file's current length with a Range header. The old file is deleted unless
 * resuming onto an existing regular file, and gzip bodies are unwrapped. Streams and the
 * connection close in finally. A status other than 200 or 206 leaves the read count negative,
 * which becomes an exception after cleanup; otherwise onComplete fires and the count is returned.
 */
package com.jalvitro.widget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class FileDownloader {

    /**
     * Timeouts are in milliseconds: 10 s to connect and 40 s between reads.
     */
    private static final int CONNECT_TIMEOUT = 10000;

    private static final int READ_TIMEOUT = 40000;

    private static final int BUFFER_SIZE = 8 * 1024; // 8K

    /**
     * @param isBreakpoint 如果为true, 则采用断点续传的模式；如果为false， 则覆盖旧文件
     */
    public static long download(String url, File saveFile,boolean isBreakpoint, final DownloadListener listener) throws Exception {

        //检查旧文件
        if (!isBreakpoint || !saveFile.isFile()) {
            // Reached when not resuming or when saveFile is not a regular file. An existing path
            // that cannot be deleted aborts before any request is sent.
            if(saveFile.exists() && !saveFile.delete()){
                throw new IOException("Failed to delete existing file: " + saveFile.getAbsolutePath());
            }
        }

        //当前文件存储长度
        long downloadedLength = 0;
        if(isBreakpoint && saveFile.exists()){
            // The bytes already on disk become the resume offset. For example, 3000 bytes sends
            // "bytes=3000-".
            downloadedLength = saveFile.length();
        }

        URL httpUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        // HTTP请求要求通过GET方式请求数据
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Accept-Encoding", "gzip");

        if(downloadedLength > 0){
            conn.setRequestProperty("Range", "bytes=" + downloadedLength + "-");
        }

        //开始下载
        conn.connect();

        InputStream instream = null;
        //输出流
        FileOutputStream out = null;
        //已读取字节数，小于0表示下载失败
        long totalRead = -1;
        //获取结果流
        try{
            int responseCode = conn.getResponseCode();
            // 206 is the reply to a Range request, and 200 is a full body; both are written out.
            if (HttpURLConnection.HTTP_OK == responseCode || HttpURLConnection.HTTP_PARTIAL == responseCode) {
                instream = conn.getInputStream();

                String contentEncoding = conn.getContentEncoding();
                // This is the denominator for progress. For a ranged reply it is the size of the
                // remaining part, not the whole file.
                long totalSize = conn.getContentLength();

                if ("gzip".equalsIgnoreCase(contentEncoding)) {
                    instream = new GZIPInputStream(instream);
                }

                // The append flag equals isBreakpoint, so a resumed download adds to the existing
                // bytes and a fresh one truncates.
                out = new FileOutputStream(saveFile, isBreakpoint);

                byte[] bs = new byte[BUFFER_SIZE];
                int nread;
                while ((nread = instream.read(bs)) != -1) {
                    out.write(bs, 0, nread);
                    out.flush();

                    //通知侦听器
                    totalRead += nread;
                    if(listener != null){
                        // The code multiplies before it divides, in long arithmetic, to keep
                        // precision. For example, about 100000 of a 200000-byte body gives 50.
                        int progress = (int)((totalRead * 100) / totalSize);
                        listener.onProgress(progress);
                    }
                }

                // The clamp makes an empty 200/206 body count as success instead of the failure
                // value.
                totalRead = totalRead < 0 ? 0 : totalRead;
            }
        } finally {
            //关闭流
            if (out != null) {
                out.close();
            }

            if (instream != null) {
                instream.close();
            }
            // 关闭连接
            conn.disconnect();
        }
        // totalRead is still negative only when the status was neither 200 nor 206.
        if (totalRead < 0) {
            throw new Exception("Download file fail: " + url);
        }

        if(listener != null){
            listener.onComplete();
        }

        return totalRead;
    }

    /**
     * Callbacks run on the thread that called download, because download invokes them directly.
     */
    public interface DownloadListener {

        void onProgress(int progress);

        void onComplete();
    }
}
