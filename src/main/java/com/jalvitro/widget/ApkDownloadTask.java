/*
 * Downloads an APK on a background thread while a non-cancelable horizontal progress dialog shows
 * the percent done, then opens the system package installer or shows a failure alert. The
 * constructor builds the dialog and fixes the target file, and onPreExecute shows the dialog.
 * doInBackground calls FileDownloader.download and passes each percentage through publishProgress
 * to onProgressUpdate. onPostExecute dismisses the dialog and chooses between install and alert
 * from the Boolean result.
 */
package com.jalvitro.widget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.jalvitro.R;

import constants.StorageUtil;

import java.io.File;

/**
 * APK下载异步任务
 *
 */
public class ApkDownloadTask extends AsyncTask<Void, Integer, Boolean> {

    private Context context;
    private String url;
    private ProgressDialog progressDialog;
    private File apkFile;

    public ApkDownloadTask(Context context, String appName, String url) {
        this.context = context;
        this.url = url;
        // The target is the "temporary" directory from StorageUtil plus a fixed file name, so
        // appName only sets the dialog title and every run of this task writes the same file.
        File dir = new File(StorageUtil.getDirectory(context, "temporary"));
        this.apkFile = new File(dir,"huixiangteach"+".apk");

        progressDialog = new ProgressDialog(context);

        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIcon(android.R.drawable.ic_dialog_info);
        progressDialog.setProgress(0);
        // A max of 100 matches the 0–100 percentages that FileDownloader reports, so
        // onProgressUpdate passes them through unchanged.
        progressDialog.setMax(100);

        progressDialog.setTitle(appName);
        progressDialog.setMessage(context.getResources().getString(R.string.loading_apk));

        // Back cannot close the dialog while the download runs; only onPostExecute dismisses it.
        progressDialog.setCancelable(false);
    }

    private void installApk(String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getUriForFile needs a provider registered under this authority whose paths cover the
            // temporary directory, otherwise it throws.
            Uri uri = FileProvider.getUriForFile(context, "com.jalvitro.fileprovider", apkFile);
            Intent intent = new Intent(Intent.ACTION_VIEW); //在7.0使用的是这个intent
            // NEW_TASK lets startActivity work when context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    private void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Passing false for resuming makes download delete any old file first. The call blocks
            // this worker thread until the stream ends or throws.
            FileDownloader.download(url, apkFile, false, new FileDownloader.DownloadListener() {

                @Override
                public void onProgress(int progress) {
                    // onProgress runs on the worker thread; publishProgress hands the value to
                    // onProgressUpdate on the UI thread, where the dialog can be touched.
                    ApkDownloadTask.this.publishProgress(progress);
                }

                @Override
                public void onComplete() {
                }
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        this.progressDialog.dismiss();

        // The null check guards the unboxing; only true starts the install.
        if(result != null && result){
            installApk(apkFile.getAbsolutePath());
        }else{
            showAlert("提示", "下载文件包失败");
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        // Only the first value is read, because every publishProgress call in this class passes
        // exactly one.
        int value = values[0];
        this.progressDialog.setProgress(value);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Runs on the UI thread before doInBackground starts, so the dialog is up for the first
        // progress update.
        progressDialog.show();
    }
}
