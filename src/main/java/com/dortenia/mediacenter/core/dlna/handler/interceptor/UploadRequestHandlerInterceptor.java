package com.dortenia.mediacenter.core.dlna.handler.interceptor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.core.dlna.DLNAContext;
import com.dortenia.mediacenter.core.dlna.DLNADevice;
import com.dortenia.mediacenter.core.dlna.LocalDeviceConfiguration;
import com.dortenia.mediacenter.core.dlna.enumeration.UploadPermission;
import com.dortenia.mediacenter.core.http.HTTPRequest;
import com.dortenia.mediacenter.core.http.HTTPResponse;
import com.dortenia.mediacenter.core.http.HTTPStatus;
import com.dortenia.mediacenter.core.http.HandlerInterceptorAdapter;

import org.apache.http.protocol.HttpContext;

/**
 * 文件上传请求检查拦截器
 */
public class UploadRequestHandlerInterceptor extends HandlerInterceptorAdapter
{
    private Log logger = LogFactory.getLog(UploadRequestHandlerInterceptor.class);

    public static final String ACTION_UPLOAD_ALLOW_DIALOG = "upload_allow_dialog";

    public static final String ACTION_UPLOAD_ALLOW = "upload_allow";

    public static final String KEY_REMOTE_SERVER = "remote_server";

    public static final String KEY_ASK_RESULT = "ask_result";

    /**
     * Written by mUploadAllowListener when the user answers and polled by preHandle while it
     * waits.
     */
    private boolean askResult = false;

    private boolean isReplay = false;

    /**
     * Registered only while one ask is pending; a reply without KEY_ASK_RESULT is read as a
     * refusal.
     */
    private BroadcastReceiver mUploadAllowListener = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (ACTION_UPLOAD_ALLOW.equals(action))
            {
                isReplay = true;
                askResult = intent.getBooleanExtra(KEY_ASK_RESULT, false);
                logger.debug("Replay Upload Ask Result: " + askResult);
            }
        }
    };

    /**
     * ALLOW lets the upload through, REJECT answers 400, and ASK shows a dialog and blocks this
     * request thread until a reply or the timeout. Any other value uses the adapter default.
     */
    @Override
    public boolean preHandle(HTTPRequest req, HTTPResponse resp, HttpContext cxt)
        throws Exception
    {
        // The HTTP context must carry the device under "dlna_device", because it is used on the
        // next line without a check.
        DLNADevice dlnaDevice = (DLNADevice) cxt.getAttribute("dlna_device");
        LocalDeviceConfiguration localConf = dlnaDevice.getDeviceConfiguration();

        // Without a configuration the upload is refused and no status code is set.
        if (null == localConf)
            return false;

        UploadPermission permission = localConf.getPermission();
        logger.debug("Current Upload Permission: " + permission);

        if (UploadPermission.PERMISSION_ALLOW.equals(permission))
        {
            // 允许上传
            return true;
        }
        else if (UploadPermission.PERMISSION_REJECT.equals(permission))
        {
            resp.setStatusCode(HTTPStatus.BAD_REQUEST);
            // 禁止上传
            return false;
        }
        else if (UploadPermission.PERMISSION_ASK.equals(permission))
        {
            // 提示询问
            try
            {
            	DLNAContext dlnaContext = dlnaDevice.getDLNAContext();
            	if (null == dlnaContext)
            	{
            		resp.setStatusCode(HTTPStatus.INTERNAL_SERVER_ERROR);
            		logger.error("DLNAContext can not be null. ");
            		return false;
            	}
            	
                Context context = dlnaContext.getContext();
                
                // 显示提示Activity
                Intent intent = new Intent(ACTION_UPLOAD_ALLOW_DIALOG);
                // The requester's address, stored under "remote_address", is passed to the dialog
                // as KEY_REMOTE_SERVER.
                String remotedAddr = (String) cxt.getAttribute("remote_address");
                intent.putExtra(KEY_REMOTE_SERVER, remotedAddr);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                // 注册上传广播监听器
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_UPLOAD_ALLOW);
                // The answer is the app's own broadcast: from Android 13 the receiver says it is
                // not exported (required from Android 14).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                {
                    context.registerReceiver(mUploadAllowListener, filter, Context.RECEIVER_NOT_EXPORTED);
                }
                else
                {
                    context.registerReceiver(mUploadAllowListener, filter);
                }

                // 25 polls of 400 ms give the user about 10 seconds. If no reply comes, askResult
                // stays false and the upload gets 400.
                int maxTryTime = 25;
                // Cleared for this request so that an answer given to an earlier request is not
                // reused.
                askResult = false;
                isReplay = false;
                while ((maxTryTime > 0) && !isReplay)
                {
                    try
                    {
                        // An interrupted sleep is ignored and does not use up one of the 25 tries.
                        Thread.sleep(400);
                        maxTryTime--;
                    }
                    catch (Exception e)
                    {
                    }
                }
                context.unregisterReceiver(mUploadAllowListener);
            }
            catch (Exception e1)
            {
                // A failure while asking is only printed, and the status below still follows
                // askResult.
                e1.printStackTrace();
            }
            logger.debug("Current Upload Ask Result: " + askResult);
            if (askResult)
                resp.setStatusCode(HTTPStatus.OK);
            else
                resp.setStatusCode(HTTPStatus.BAD_REQUEST);
            return askResult;
        }
        else
        {
            return super.preHandle(req, resp, cxt);
        }
    }
}
