/*
 * Builds and runs one HTTP request over HttpURLConnection, either blocking the caller's thread
 * (execute) or on a cached thread pool shared by all instances (start). Callers set it up by
 * chaining post/get, callback, msg, timeouts and a retry interval, then call one of the two
 * runners. Both runners end in request, which opens the connection, writes the body's toUrlString
 * text as UTF-8 for POST, reads the status and, on 200, reads the body text. A blocking run stores
 * a CallResult, and an async run reports to the Callback, on the UI thread unless keepThread was
 * set. Requests are kept in a static list while they run, and cancel stops both retries and
 * callbacks.
 */
package com.fenviro.trademanager.net;

import android.content.Context;

import com.fenviro.trademanager.application.TradeApp;
import com.fenviro.trademanager.ui.ProgressLoopDlg;
import com.fenviro.trademanager.utils.ThreadUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UrlRequest {

    private static final String TAG = UrlRequest.class.getSimpleName();
    /**
     * Created by the first constructor with double-checked locking; volatile makes the fully built
     * pool visible to every thread.
     */
    private static volatile ExecutorService mThreadPool;
    private String url;
    private String requestMethod = "POST";
    private Object extraData;
    private Body body;
    private Callback callback;
    private ProgressLoopDlg mDialog;
    /**
     * Volatile because cancel can call disconnect from another thread while request is still using
     * the connection.
     */
    private volatile HttpURLConnection conn;
    private CallResult callResult;
    private int connectTimeout = 20000;
    private int readTimeout = 20000;
    /**
     * Checked before sending and again before any result is delivered, so a cancel during the call
     * drops the result. Nothing sets it back to false, so a cancelled instance stays cancelled.
     */
    private volatile boolean isCanceled = false;
    private boolean isAddToList = true; // 是否加入请求队列
    /**
     * Applies to async failures inside request and to blocking failures through execute.
     */
    private long callInterval = 0;      // 自动调用时间（0为不自动调用）
    private boolean isKeepThread = false;// callback回调是否保持在子线程

    public UrlRequest() {
        init();
    }
    private void init() {
        // 初始化线程池
        if (mThreadPool == null) {
            synchronized (UrlRequest.class) {
                if (mThreadPool == null) {
                    mThreadPool = Executors.newCachedThreadPool();
                }
            }
        }
    }
    /**
     * When isSync is true the outcome is stored in callResult; when false it goes to callback.
     */
    private void request(boolean isSync) {
        // 已取消的请求（包括自动重新调用的间隔中取消）不再发出
        if (isCanceled) {
            return;
        }
        // 加入请求队列
        if (isAddToList) {
            addCall();
        }
        Response response = null;
        Exception exception = null;
        boolean isSuccess = false;
        try {
            // A bad URL, a network error or a timeout lands in the catch below, which leaves
            // response null and exception set.
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 设置请求类型
            conn.setRequestMethod(requestMethod);
            conn.setDoInput(true);
            // 只有POST写请求正文，打开输出流会把GET改成POST
            boolean isPost = "POST".equals(requestMethod);
            conn.setDoOutput(isPost);
            conn.setUseCaches(false);
            // 设置连接超时和响应超时
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            if (isPost) {
                // 获得输出流
                OutputStream out = conn.getOutputStream();
                // 写入请求正文
                if (body != null) {
                    out.write(body.toUrlString().getBytes("UTF-8"));
                }
            }
            // 获取响应状态码
            int code = conn.getResponseCode();
            response = new Response();
            response.setCode(code);
            response.setMessage(conn.getResponseMessage());
            // Only 200 counts as success. Other codes, e.g. 404, still produce a Response with its
            // code and message but no data.
            if (code == HttpURLConnection.HTTP_OK)
                isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            exception = e;
        }
        // The body is read only after a 200. If getInputStream throws, the response keeps null
        // data and is still reported as successful.
        if (isSuccess) {
            InputStream in = null;
            try {
                in = conn.getInputStream();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (in != null) {
                response.setData(readStringMsg(in));
            }
        }
        // The connection is released before any callback, whether the call succeeded, failed or
        // threw.
        disconnect();
        // 移出请求队列
        if (isAddToList) {
            removeCall();
        }

        // 回调-------------------------------------------
        if (!isCanceled) {
            // 同步
            if (isSync) {
                callResult = new CallResult();
                callResult.setSuccessful(isSuccess);
                if (response != null) {
                    callResult.setResponse(response);
                    callResult.setResponsed(true);
                    callResult.setE(null);
                } else {
                    callResult.setResponse(null);
                    callResult.setResponsed(false);
                    callResult.setE(exception);
                }
            }
            // 异步
            else {
                if (callback != null) {
                    if (isSuccess) {
                        // The dialog is closed only on success or final failure, so it stays
                        // visible across retries.
                        cancelDialog();
                        // With keepThread the callback runs on the pool thread that made the
                        // request; otherwise it is posted to the UI thread.
                        if (isKeepThread) {
                            callback.onSuccess(this, response, extraData);
                        } else {
                            final Response finalResponse = response;
                            TradeApp.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(UrlRequest.this, finalResponse, extraData);
                                }
                            });
                        }
                    }
                    // 请求失败，重新调用
                    else if (callInterval != 0) {
                        // The retry runs on the same pool thread: it sleeps callInterval ms, then
                        // calls request again, which returns at once if the request was cancelled
                        // meanwhile. Each retry nests one call deeper.
                        ThreadUtils.sleep(callInterval);
                        request(false);
                    }
                    // 直接回调失败方法
                    else {
                        cancelDialog();
                        // response != null tells a non-200 reply apart from a call that threw
                        // before any reply arrived.
                        final ErrorArgs args = new ErrorArgs(response != null, response, exception);
                        TradeApp.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(UrlRequest.this, args);
                            }
                        });
                    }
                }
            }
        }
    }
    // 从流中获取消息
    private String readStringMsg(InputStream inputStream) {
        String data = null;
        if (inputStream != null) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer sb = new StringBuffer();
                String msg;
                while ((msg = br.readLine()) != null) {
                    sb.append(msg);
                }
                data = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // 关闭资源
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return data;
    }
    /**
     * Posted to the UI thread, where the dialog must be touched. Dismissing it fires
     * ProgressLoopDlg.onDismiss, which calls cancel on this request.
     */
    private void cancelDialog() {
        TradeApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    mDialog.cancel();
                }
            }
        });
    }
    // 同步执行
    public UrlRequest execute() {
        // Blocks the calling thread. It retries after callInterval only when ThreadUtils.sleep
        // returns false, and each retry adds a stack frame. A cancelled request leaves no result.
        request(true);

        // When the request was cancelled, callResult is not built, so the isCanceled check must
        // come first.
        if (!isCanceled && !callResult.isSuccessful() && callInterval != 0) {
            if (!ThreadUtils.sleep(callInterval)) {
                execute();
            }
        }

        return this;
    }
    // 异步执行
    public UrlRequest start() {
        // The dialog is shown on the calling thread, so start has to be called from the UI thread
        // when msg was used.
        if (mDialog != null)
            mDialog.show();
        if (mThreadPool != null) {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    request(false);
                }
            });
        }
        return this;
    }
    // 取消请求
    public void cancel() {
        // The flag is set before disconnecting, so a worker whose blocked read fails on disconnect
        // sees the cancel and skips its callback.
        isCanceled = true;
        disconnect();
    }
    private void disconnect() {
        try {
            if (conn != null) {
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * POST请求
     * @param url
     * @param body
     */
    public UrlRequest post(String url, Body body, Object extraData) {
        requestMethod = "POST";
        this.url = url;
        this.body = body;
        this.extraData = extraData;
        return this;
    }
    public UrlRequest get(String url) {
        // A body and extraData set earlier are kept, but a GET writes no body.
        requestMethod = "GET";
        this.url = url;
        return this;
    }

    public UrlRequest post(String url, Body body) {
        return post(url, body, null);
    }

    // 唯一化------------------------------------------------------------------------------
    // 请求队列
    private static final LinkedList<UrlRequest> mRequestList = new LinkedList<>();

    private void addCall() {
        synchronized (mRequestList) {
            mRequestList.add(this);
        }
    }
    private void removeCall() {
        synchronized (mRequestList) {
            // remove matches by equals, which UrlRequest does not override, so only this exact
            // instance is removed.
            mRequestList.remove(this);
        }
    }
    /**
     * 不加入请求队列
     * @return
     */
    public UrlRequest singleCall() {
        isAddToList = false;
        return this;
    }

    // 自动重新调用------------------------------------------------------------------------------
    public UrlRequest autoReCall(long millis) {
        // For example, autoReCall(5000) makes a failed async request wait 5 s and try again,
        // repeating until it succeeds or is cancelled.
        callInterval = millis;
        return this;
    }
    // 默认20秒自动调用
    public UrlRequest autoReCall() {
        return autoReCall(20000);
    }

    // 获取同步回调结果(异步请求无效)
    public CallResult getSyncCallResult() {
        return callResult;
    }

    // 设置请求进度对话框
    public UrlRequest msg(Context context, String msg) {
        // Each call builds a new dialog and links it back to this request, so dismissing that
        // dialog cancels the request.
        mDialog = new ProgressLoopDlg(context);
        mDialog.setMessage(msg);
        mDialog.setRequest(this);
        return this;
    }
    public UrlRequest msg(Context context, int resid) {
        return msg(context, context.getString(resid));
    }
    public UrlRequest callback(Callback callback) {
        this.callback = callback;

        return this;
    }

    // getters and setters------------------------------------------------------------------------------
    public String getUrl() {
        return url;
    }

    public Body getBody() {
        return body;
    }

    public Object getExtraData() {
        return extraData;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public UrlRequest keepThread() {
        isKeepThread = true;
        return this;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    /**
     * Returns the live shared list itself, with no copy made.
     */
    public static LinkedList<UrlRequest> getRequests() {
        return mRequestList;
    }

    public UrlRequest setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public UrlRequest setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }
}
