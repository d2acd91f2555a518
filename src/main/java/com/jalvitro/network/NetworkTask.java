/*
 * Runs a caller-supplied job through AsyncTask: onPreExecute checks connectivity on the main
 * thread, doInBackground calls the callback's start on a worker thread, and onPostExecute hands
 * the returned string back on the main thread.
 */
package com.jalvitro.network;

import android.content.Context;
import android.os.AsyncTask;

import com.jalvitro.R;
import com.jalvitro.utils.ShareNotifier;

public class NetworkTask extends AsyncTask<String, Integer, String> {

        public interface TaskCallback {
            String start();//执行耗时任务的方法
            void onStart();//任务开始执行的回调
            void onResult(String result);//任务执行结束后将结果返回给UI显示
            void onNoNetwork();//无网络时回调
        }

        private Context context;
        private TaskCallback callback;

        public NetworkTask(Context context,TaskCallback callback){
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... params) {
            // The callback's start supplies the whole result, null included.
            return callback.start();
        }

        /**
         * 耗时任务执行之前调用，主要用于视图的初始化
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With no network the task is cancelled and returns before onStart, so the caller
            // hears onNoNetwork instead.
            if (!NetworkUtils.isNetworkConnected(context)) {
                cancelTask();
                callback.onNoNetwork();
                return;
            }

            callback.onStart();
        }

        /**
         * 耗时任务执行之后调用，将任务执行的结果显示到UI，只有当前task没有被取消时才会执行
         * @param result
         */
        @Override
        protected void onPostExecute(String result) {
            // A result containing any of the timeout or failure phrases also shows a short
            // network-instability toast; the result is passed on either way.
            if (result!=null&&!result.equals("")&&(result.contains("连接超时")||result.contains("响应超时")||result.contains("无响应")||result.contains("连接失败")))
            {
                ShareNotifier.getInstance().showShortToast(context,
                        context.getResources().getString(R.string.network_instability));
            }
            callback.onResult(result);
        }

        /**
         * 开始执行任务，将doInBackground方法放到线程池中做耗时任务
         */
        public void startTask() {
            this.execute();
        }

        /**
         * 放弃当前任务
         */
        public void cancelTask() {
            this.cancel(true);
        }
}
