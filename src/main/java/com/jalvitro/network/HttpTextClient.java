/*
 * Fetches a URL with GET, or posts form fields with POST, and hands the response back as one
 * String. Both methods block the calling thread on a synchronous call and follow the same path. On
 * status 200 the body is read as UTF-8 text. Any other outcome is reported through
 * ErrorLogUploader and turned into a returned string rather than a thrown exception, so callers
 * get body text and failure text through the same return value.
 */
package com.jalvitro.network;

import android.content.Context;

import com.jalvitro.getdata.ErrorLogUploader;
import com.jalvitro.https.HttpClientFactory;
import com.jalvitro.utils.AndroidUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpTextClient
{
    /**
     * Built once per instance and shared by both methods; the context is used only to create error
     * reports and to look up the version name they carry.
     */
    private final OkHttpClient client;
    private final Context context;
    private final AndroidUtils utils = new AndroidUtils();

    public HttpTextClient(Context context)
    {
        this.context = context;
        client = HttpClientFactory.build();
    }

    /**
     * Returns the body text on status 200, or an empty string for any other status or a missing
     * body. It returns a fixed timeout message on SocketTimeoutException and a fixed I/O message
     * on other IOExceptions. For anything else it returns the exception's message, which may be
     * null, for example when the request builder rejects a malformed url.
     */
    public String get(String url)
    {
        try
        {
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();

            Response response = client.newCall(request).execute();
            int responseCode = response.code();
            // Only exactly 200 counts as success here; a 201 or 204, for example, falls through to
            // the error report and yields an empty string.
            if (responseCode == 200)
            {
                ResponseBody rb = response.body();
                if (rb != null)
                {
                    InputStream is = rb.byteStream();
                    if (is != null)
                    {
                        StringBuilder sb = new StringBuilder();
                        String recv;

                        BufferedReader bufferedReader = new BufferedReader(
                                new InputStreamReader(
                                        is, StandardCharsets.UTF_8));

                        // readLine strips line terminators, so the lines are joined with nothing
                        // between them: a body of "a\nb" comes back as "ab".
                        while ((recv = bufferedReader.readLine()) != null)
                        {
                            sb = sb.append(recv);
                        }

                        is.close();

                        return sb.toString();
                    }
                    else
                    {
                        // The same comparison guards every report in both methods: when the
                        // request itself went to the error-log address, the failure is returned
                        // without being reported again.
                        if (!url.equals(ApiEndpoints.baseUrl + ApiEndpoints.apperrorlogPutAppErrorLog))
                        {
                            ErrorLogUploader logUploader = new ErrorLogUploader(context);
                            logUploader.uploadAppErrorLog("InputStream = null", "InputStream = null","InputStream = null",utils.getVersionName(context),url);
                        }
                    }
                }else{
                    if (!url.equals(ApiEndpoints.baseUrl + ApiEndpoints.apperrorlogPutAppErrorLog))
                    {
                        ErrorLogUploader logUploader = new ErrorLogUploader(context);
                        logUploader.uploadAppErrorLog("response.body() = null", "response.body() = null", "response.body() = null", utils.getVersionName(context), url);
                    }
                }
            }
            else
            {
                if (!url.equals(ApiEndpoints.baseUrl + ApiEndpoints.apperrorlogPutAppErrorLog))
                {
                    ErrorLogUploader logUploader = new ErrorLogUploader(context);
                    // The status code is the only detail in this report; the first two fields are
                    // left empty.
                    logUploader.uploadAppErrorLog( "", "", "responseCode = " + responseCode, utils.getVersionName(context), url);
                }
            }

            return "";
        }
        catch (SocketTimeoutException e)
        {
            // SocketTimeoutException is a subtype of IOException, so this handler has to stay
            // ahead of the IOException one; timeouts are returned without any error report.
            return "服务器响应超时";
        }
        catch (IOException e)
        {
            // getMessage may be null, so an empty string is used instead and the report text never
            // ends in "null".
            String errMsg = "";
            if(e.getMessage() != null){
                errMsg = e.getMessage();
            }
            if (!url.equals(ApiEndpoints.baseUrl + ApiEndpoints.apperrorlogPutAppErrorLog))
            {
                ErrorLogUploader logUploader = new ErrorLogUploader(context);
                logUploader.uploadAppErrorLog("IO异常", "IO异常", "IO异常: " + errMsg, utils.getVersionName(context), url);
            }

            return "IO异常";
        }
        catch (Exception e)
        {
            String errMsg = "";
            if(e.getMessage() != null){
                errMsg = e.getMessage();
            }
            if (!url.equals(ApiEndpoints.baseUrl + ApiEndpoints.apperrorlogPutAppErrorLog))
            {
                ErrorLogUploader logUploader = new ErrorLogUploader(context);
                logUploader.uploadAppErrorLog("未知异常", "未知异常", "未知异常: " +errMsg, utils.getVersionName(context), url);
            }

            // Unlike the handlers above, this returns the raw message, which may be null, so
            // callers must be ready for a null result.
            return e.getMessage();
        }
    }

    /**
     * Sends formData as a FormBody, an application/x-www-form-urlencoded body, with one field per
     * map entry in the map's iteration order. Results come back exactly as in get. A null map
     * throws inside the try and lands in the generic handler, which returns that exception's
     * message.
     */
    public String post(String url, Map<String, String> formData)
    {
        try
        {
            FormBody.Builder formBodyBuilder = new FormBody.Builder();

            for (Map.Entry<String, String> entry : formData.entrySet())
            {
                formBodyBuilder.add(entry.getKey(), entry.getValue());
            }

            FormBody formBody = formBodyBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Response response = client.newCall(request).execute();
            int responseCode = response.code();

            // Same exact-200 rule and same body reading as get, including lines joined without
            // separators.
            if (responseCode == 200)
            {
                ResponseBody rb = response.body();
                if (rb != null)
                {
                    InputStream is = rb.byteStream();
                    if (is != null)
                    {
                        StringBuilder sb = new StringBuilder();
                        String recv;

                        BufferedReader bufferedReader = new BufferedReader(
                                new InputStreamReader(
                                        is, StandardCharsets.UTF_8));

                        while ((recv = bufferedReader.readLine()) != null)
                        {
                            sb = sb.append(recv);
                        }

                        is.close();

                        return sb.toString();
                    }
                    else
                    {
                        if (!url.equals(ApiEndpoints.baseUrl + ApiEndpoints.apperrorlogPutAppErrorLog))
                        {
                            ErrorLogUploader logUploader = new ErrorLogUploader(context);
                            logUploader.uploadAppErrorLog("InputStream = null", "InputStream = null","InputStream = null",utils.getVersionName(context),url);
                        }
                    }
                }else{
                    if (!url.equals(ApiEndpoints.baseUrl + ApiEndpoints.apperrorlogPutAppErrorLog))
                    {
                        ErrorLogUploader logUploader = new ErrorLogUploader(context);
                        logUploader.uploadAppErrorLog("response.body() = null", "response.body() = null", "response.body() = null", utils.getVersionName(context), url);
                    }
                }
            }
            else
            {
                if (!url.equals(ApiEndpoints.baseUrl + ApiEndpoints.apperrorlogPutAppErrorLog))
                {
                    ErrorLogUploader logUploader = new ErrorLogUploader(context);
                    // The report carries only the address, so the form values stay out of the
                    // error log.
                    logUploader.uploadAppErrorLog( "", "", "responseCode = " + responseCode, utils.getVersionName(context), url);
                }
            }

            return "";
        }
        catch (SocketTimeoutException e)
        {
            // Kept ahead of the IOException handler for the same subtype reason as in get; no
            // report is sent for timeouts.
            return "服务器响应超时";
        }
        catch (IOException e)
        {
            String errMsg = "";
            if(e.getMessage() != null){
                errMsg = e.getMessage();
            }
            if (!url.equals(ApiEndpoints.baseUrl + ApiEndpoints.apperrorlogPutAppErrorLog))
            {
                ErrorLogUploader logUploader = new ErrorLogUploader(context);
                logUploader.uploadAppErrorLog("IO异常", "IO异常", "IO异常: " + errMsg, utils.getVersionName(context), url);
            }
            // The caller sees only this fixed text; the exception's own message goes only into the
            // report.
            return "IO异常";
        }
        catch (Exception e)
        {
            String errMsg = "";
            if(e.getMessage() != null){
                errMsg = e.getMessage();
            }
            if (!url.equals(ApiEndpoints.baseUrl + ApiEndpoints.apperrorlogPutAppErrorLog))
            {
                ErrorLogUploader logUploader = new ErrorLogUploader(context);
                logUploader.uploadAppErrorLog("未知异常", "未知异常", "未知异常:" + errMsg, utils.getVersionName(context), url);
            }
            // May return null when the exception carries no message, as in get.
            return e.getMessage();
        }
    }
}
