/*
 * Uploads three image files and the session token in a background service and reports progress and
 * outcome as local broadcasts. start builds the upload URL and hands the three paths to
 * onHandleIntent through intent extras. onHandleIntent posts them with HttpUtil, parses the JSON
 * reply and sends broadcasts that all share one action, told apart by the TOTAL_LENGTH, PROGRESS,
 * or STATE and MESSAGE extras. postEntity and UploadTask post a prepared HttpEntity with Apache
 * HttpClient.
 */
package com.talrivex.magnifier.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.Response;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import unnamed.ApiUrls;
import unnamed.LogUtil;
import unnamed.HttpUtil;
import unnamed.ProgressRequestBody;
import unnamed.UserSession;

public class UploadService extends IntentService {

    public static void start(Context context,String idFront,String idOppo,String bankCard) {
        final String url = ApiUrls.buildUrl("/lt-interface/fileUploadapi/lt-interface/api/user/userWithDrawPhoUpload");
        startUpload(context,url, idFront, idOppo, bankCard);
        LogUtil.error("=======path1----------" + idFront + "-------path2-----" + idOppo+"====path3======"+bankCard);
    }

    /**
     * Paths map by position to idPicPositive, idPicReverse and bankcardPic, so at least three must
     * be passed whenever paths is not null.
     */
    private static void startUpload(Context context, String url, String... paths) {
        Intent intent = new Intent(context, UploadService.class);
        intent.putExtra("URL", url);
        if (paths != null) {
            intent.putExtra("idPicPositive", paths[0]);
            intent.putExtra("idPicReverse",paths[1]);
            intent.putExtra("bankcardPic",paths[2]);
        }
        // IntentService queues each start and handles the intents one at a time on its worker
        // thread.
        context.startService(intent);
    }

    /**
     * The system creates the service through this no-argument constructor; the name labels the
     * worker thread.
     */
    public UploadService() {
        this("upload");
    }

    public UploadService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("URL");
        String idFront = intent.getStringExtra("idPicPositive");
        String idOppo = intent.getStringExtra("idPicReverse");
        String bankCard = intent.getStringExtra("bankcardPic");

        // Each consumedLength reported by the body's listener is forwarded unchanged as a PROGRESS
        // broadcast.
        ProgressRequestBody requestBody = new ProgressRequestBody(new ProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress(long consumedLength) {
                broadcastProgress(consumedLength);
            }
        });
        // The total is sent before the post and again after a completed post, but not after an
        // IOException.
        broadcastTotalLength(requestBody.getContentLength());
        Map<String,Object> params = new HashMap<>();
        params.put("token",UserSession.getInstance().getToken());
        // new File throws NullPointerException for a null path, so all three path extras must be
        // present.
        File file1 = new File(idFront);
        params.put("idPicPositive",file1);
        File file2 = new File(idOppo);
        params.put("idPicReverse",file2);
        File file3 = new File(bankCard);
        params.put("bankcardPic",file3);
        try {
            String body = HttpUtil.postRequest(url,params);

            Gson gson = new Gson();
            Type type = new TypeToken<Response<Object>>() {
            }.getType();
            // Gson returns null for a null body, which the check below treats like an unsuccessful
            // reply.
            Response<Object> rsp = gson.fromJson(body, type);
            if (rsp != null && rsp.isSuccess()) {
                // Success is signalled as a PROGRESS value of 1; an unsuccessful reply sends
                // neither progress nor state.
                broadcastProgress(1);
            }
            broadcastTotalLength(requestBody.getContentLength());
        }  catch (IOException e) {
            e.printStackTrace();
            // Only IOException is caught; it is reported as STATE error with the exception
            // message.
            broadcastState("error", e.getMessage());
        }
    }

    /**
     * Local broadcasts stay within the app's process, and all three senders use the same action so
     * one receiver can handle them.
     */
    private void broadcastTotalLength(long length) {
        Intent intent = new Intent("com.magnifier.talrivex.action.relport_progress");
        intent.putExtra("TOTAL_LENGTH", length);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastProgress(long progress) {
        Intent intent = new Intent("com.magnifier.talrivex.action.relport_progress");
        intent.putExtra("PROGRESS", progress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    private void broadcastState(String state, String msg) {
        Intent intent = new Intent("com.magnifier.talrivex.action.relport_progress");
        intent.putExtra("STATE", state);
        intent.putExtra("MESSAGE", msg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void postEntity(String url, HttpEntity entity) {
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        HttpResponse rsp;
        try {
            rsp = client.execute(post);
            // Non-200 responses and empty bodies broadcast nothing; otherwise the reply's code
            // becomes the STATE and its msg the MESSAGE.
            if (rsp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { // success
                String responseString = EntityUtils.toString(rsp.getEntity());
                if (!TextUtils.isEmpty(responseString)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Response<String>>() {
                    }.getType();
                    Response<String> status = gson.fromJson(responseString, type);

                    if (status != null) {
                        broadcastState(status.getCode(), status.getMsg());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs an upload on AsyncTask's background thread and passes the HttpResponse to handleResult
     * on the main thread.
     */
    public class UploadTask extends AsyncTask<HttpEntity, Integer, HttpResponse> {

        private String url;

        public UploadTask(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HttpResponse doInBackground(HttpEntity... params) {
            return executeUpload(params);
        }

        @Override
        protected void onPostExecute(HttpResponse rsp) {
            handleResult(rsp);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            handleProgressValues(values);
        }

        /**
         * Only the first entity is posted; the result is null if execute throws IOException, and
         * onPostExecute then receives that null.
         */
        protected HttpResponse executeUpload(HttpEntity... params) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(url);
            post.setEntity(params[0]);
            HttpResponse httpResponse = null;
            try {
                httpResponse = httpClient.execute(post);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return httpResponse;
        }

        protected void handleResult(HttpResponse result) {
            super.onPostExecute(result);
        }

        protected void handleProgressValues(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

}
