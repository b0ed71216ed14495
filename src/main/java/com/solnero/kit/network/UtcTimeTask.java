/*
 * Fetches server time on TaskExecutor's thread and hands it to a subclass, which turns it into the
 * callback's data through parseResult. execute stores the callback and then queues run. run
 * reports only a code-10000 reply whose utctime is above 1000000000, or error code 3 for any other
 * code. A reply with no code key, including the empty object HttpUtils returns on failure, reports
 * nothing.
 */
package com.solnero.kit.network;

import android.content.Context;

import sdk.account.core.util.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UtcTimeTask<T> implements Runnable{

    protected HdResponse response = new HdResponse();

    public HdResponseCallBack<T> callBack = null;

    protected String url;

    protected Context context;

    public String getUrl() {
        return url;
    }

    /**
     * Each call replaces callBack; a successful call reports through a fresh response object.
     */
    public void execute(HdResponseCallBack<T> callBack){
        this.callBack=callBack;
        TaskExecutor.getInstance().execute(this);
    }

    /**
     * Called on the executor thread with the raw server value; its result becomes the response
     * data.
     */
    public abstract T parseResult(long utcTime);

    public Context getContext() {
        return context;
    }

    @Override
    public void run() {
        JSONObject jsonObject = HttpUtils.httpGet(HttpUtils.getBaseUrl()+"api/v4/getutctime");
        if (jsonObject.has("code")) {
            try {
                int code = jsonObject.getInt("code");
                if (code == 10000) {
                    // A success reply without utctime, or with utctime of 1000000000 or less (for
                    // example 999999999), ends the run without any callback.
                    if (!jsonObject.has("utctime")) {
                        return;
                    }
                    long utctime = jsonObject.getLong("utctime");
                    if (utctime > 1000000000) {
                        // parseResult runs even when callBack is null, on a fresh response.
                        response = new HdResponse();
                        T data = parseResult(utctime);
                        if(callBack==null){
                            return;
                        }
                        response.setData(data);
                        callBack.onResponse(response);
                    }
                }else{
                    if(callBack==null){
                        return;
                    }
                    // This path writes onto the existing response field, not a fresh one.
                    response.setCode(3);
                    response.setMessage("获取服务器时间异常，请求失败");
                    callBack.onResponse(response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
