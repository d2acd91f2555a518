/*
 * Writes an input stream to a named file inside a directory, creating the directory if it is
 * missing. A name that resolves outside that directory is refused, and a file that already exists
 * is kept as it is. In either case the input stream is closed without being read. A copy that
 * fails partway deletes the partly written file, so a later save can write it again.
 */
package com.jalvitro.imageload;

import com.jalvitro.utils.LogUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片保存器
 */
public class ImageSaver {
    private final int BUFFER_SIZE = 3072;

    private void closeQuietly(Closeable closeable) {
        try {
            // A null argument throws here, and that exception is only logged, the same as any
            // failure to close.
            closeable.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "关闭流异常" + e.getMessage());
        }
    }

    private boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            // The trailing separator stops a sibling such as /data/bimage2/x from passing the
            // prefix test against /data/bimage.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            // Canonical paths resolve ".." segments and symbolic links, so a name such as ../x
            // fails this test.
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Closes both streams whether or not the copy succeeds. Errors are only logged, and a failed
     * copy deletes the partly written file.
     */
    private void writeStream(File file, InputStream inputStream) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            byte[] bytes = new byte[BUFFER_SIZE];
            int len;
            // Copies up to BUFFER_SIZE bytes per read until the stream reports end of data with
            // -1.
            while ((len = inputStream.read(bytes, 0, BUFFER_SIZE)) != -1) {
                fileOutputStream.write(bytes, 0, len);
            }
            fileOutputStream.flush();
            LogUtils.logInfo(getClass(), "保存一张图片成功，path=" + file.getAbsolutePath());
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "保存一张图片异常" + e.getMessage());
            closeQuietly(fileOutputStream);
            // The partial file has to go because save skips any file that already exists, so
            // leaving it would block every later attempt.
            file.delete();
        } finally {
            closeQuietly(fileOutputStream);
            closeQuietly(inputStream);
        }
    }

    public void save(String path, String fileName, InputStream inputStream) {
        if (path != null && !path.trim().equals("")) {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (fileName != null && !fileName.trim().equals("")) {
                File file = new File(path, fileName);
                if (!isInsideDirectory(dir, file)) {
                    closeQuietly(inputStream);
                    return;
                }
                // An existing file is kept unchanged, and the new data is discarded.
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                        writeStream(file, inputStream);
                    } catch (IOException e) {
                    }
                } else {
                    closeQuietly(inputStream);
                }
            }
        }
    }
}
