/*
 * Uploads a teacher's profile fields and an optional head photo. uploadTeacherInfo reads the
 * stored identity and signs only teacherId, loginName and endTime. It builds a form map with
 * those, the name, mail, school and location fields and the signature. The photo path goes to an
 * UploadTask only if the file exists. All of this runs on the calling thread, and UploadTask
 * events are relayed to TeacherInfoUploadCallback.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.UploadTask;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.SignatureUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class TeacherInfoUploadApi {

    private Context context;

    /**
     * Declares the same three events as the other callbacks in a different order; onError receives
     * the upload's result text.
     */
    public interface TeacherInfoUploadCallback {
        void onSuccess();

        void onComplete();

        void onError(String result);
    }

    public TeacherInfoUploadApi(Context context) {
        this.context = context;
    }

    /**
     * teacherHeadPhotoPath must not be null, because new File(null) throws NullPointerException
     * before any upload starts.
     */
    public void uploadTeacherInfo(String teacherHeadPhotoPath, final int endTime, final String teacherName,
                                  final String teacherMail, final String schoolName, final String address,
                                  final String province, final String city, final String county,
                                  final TeacherInfoUploadCallback callback) {

        final String teacherId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");

        Map<String, String> postParams = new TreeMap<>();
        postParams.put("teacherId", teacherId);
        postParams.put("loginName", loginName);
        postParams.put("endTime", endTime + "");
        // Only these three keys are signed; the profile fields added to data below are sent
        // outside the signature.
        final String signatureString = SignatureUtils.generateSign(postParams, "bjteacher/teacherInfo");

        Map<String, String> data = new TreeMap<>();
        data.put("teacherId", teacherId);
        data.put("loginName", loginName);
        data.put("endTime", String.valueOf(endTime));
        data.put("teacherName", teacherName);
        data.put("teacherMail", teacherMail);
        data.put("schoolName", schoolName);
        data.put("address", address);
        data.put("province", province);
        data.put("city", city);
        data.put("county", county);
        data.put("signature", signatureString);

        File file = new File(teacherHeadPhotoPath);
        ArrayList<String> path = new ArrayList<String>();
        // A missing file leaves path empty, so the form fields are still uploaded without a photo.
        if (file.exists()) {
            path.add(teacherHeadPhotoPath);
        }

        // Only an image path list is given; the audio list is null, and the request goes to the
        // teacher-info endpoint.
        new UploadTask(context, path, null, null, data, 0, 0, 0, 0, new
                UploadTask.UploadCallback() {
                    @Override
                    public void onStart() {
                        // UploadTask's onStart is relayed as onSuccess.
                        callback.onSuccess();
                    }

                    @Override
                    public void onSuccess(String result) {
                        // UploadTask's onSuccess(result) is relayed as onError(result).
                        callback.onError(result);
                    }

                    @Override
                    public void onNoNetwork() {
                        // Only the no-network event reaches onComplete.
                        callback.onComplete();
                    }
                }).execute(ApiEndpoints.baseUrl + ApiEndpoints.bjteacherTeacherInfo);
    }

}
