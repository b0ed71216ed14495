/*
 * Entry point for SMS-code, image-code and phone-login requests, reached through one lazily
 * created shared instance. Every public request method follows the same order: an argument check
 * through ParamCheck, then a connectivity check, then a built request object executed with the
 * caller's callback. Each check reports its failure on that callback, with code 5 for bad
 * arguments and code 2 for no network, and stops the call. A static test-environment flag set here
 * is read by HttpUtils when it picks a base URL.
 */
package com.solnero.kit.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.solnero.kit.model.HdUser;
import com.solnero.kit.network.HdResponse;
import com.solnero.kit.network.HdResponseCallBack;

import app.prefs.DeviceIdStore;
import net.json.DeviceInfo2;
import sdk.account.core.util.ParamCheck;
import net.verify.ImageVerifyRequest;
import net.verify.QuickLoginRequest;
import net.verify.SafQuickLoginRequest;
import net.verify.SafSmsVerifyRequest;
import net.verify.SmsVerifyRequest;
import net.verify.VerifyApi;

public class SolneRoKit implements VerifyApi{

    /**
     * volatile so the double-checked read in getKit sees a fully constructed instance when another
     * thread created it.
     */
    private static volatile SolneRoKit instance = null;

    @Keep
    private SolneRoKit(Context context) {
        // Creates and stores a device id only when none is stored, so an existing id is never
        // replaced here.
        if(TextUtils.isEmpty(DeviceIdStore.getInstance(context).getDeviceId())){
            DeviceIdStore.getInstance(context).setDeviceId(DeviceInfo2.newDeviceId());
        }
    }


    /**
     * Returns true when it has handled a missing network: it reports code 2 to the callback, if
     * there is one, and the caller must return without sending anything.
     */
    private boolean checkNetwork(Context context,HdResponseCallBack callBack){
        if(!DeviceInfo2.isNetworkAvailable(context)){
            HdResponse response = new HdResponse();
            response.setCode(2);
            response.setMessage("无网络,请求失败");
            if(callBack!=null){
                callBack.onResponse(response);
            }
            return true;
        }
        return  false;
    }

    /**
     * Returns true when ParamCheck gave a nonzero code; the callback then gets code 5 with
     * ParamCheck's own message, and the caller stops.
     */
    private boolean checkResponse(ParamCheck.Result result,HdResponseCallBack callBack){
        if(result.getCode()!=0){
            HdResponse response = new HdResponse();
            response.setCode(5);
            response.setMessage(result.getMessage());
            if(callBack!=null){
                callBack.onResponse(response);
            }
            return true;
        }
        return  false;
    }

    /**
     * @param context 应用上下文
     */
    @Keep
    public static SolneRoKit getKit(Context context) {
        // Only the first call's context builds the instance, and contexts passed later are
        // ignored; the second null check inside the lock keeps two racing threads from both
        // constructing one.
        if (instance == null) {
            synchronized (SolneRoKit.class) {
                if (instance == null) {
                    instance = new SolneRoKit(context);
                }
            }
        }
        return instance;
    }

    /**
     * 获取短信验证码
     *
     * @param account  账号
     */
    @Override
    @Keep
    public void hdGetMsgVerifyCode(Context context, String account, HdResponseCallBack callBack) {
        // Validation runs before the network check, so bad input is reported as code 5 even when
        // the device is offline.
        if(checkResponse(ParamCheck.check(account),callBack)){
            return;
        }
        if(checkNetwork(context,callBack)){
            return ;
        }
         new SafSmsVerifyRequest.Builder()
                .setAccount(account)
                .build(context)
                .execute(callBack);
    }

    /***
     * 获取图形验证码
     */
    @Override
    @Keep
    public final void hdGetImageVerifyCode(Context context, int width, int height, HdResponseCallBack<Bitmap> callBack) {
        if(checkResponse(ParamCheck.check(width,height),callBack)){
            return;
        }
        if(checkNetwork(context,callBack)){
            return ;
        }
        new ImageVerifyRequest.Builder()
                .setWidth(width)
                .setHeight(height)
                .build(context)
                .execute(callBack);
    }

    /***
     * 获取短信验证码
     * @param account    手机号
     * @param verifyCode 图片验证码
     */
    @Override
    @Keep
    public void hdGetMsgVerifyCode(Context context, String account, String verifyCode, HdResponseCallBack callBack) {
        if(checkResponse(ParamCheck.check(account,verifyCode),callBack)){
            return;
        }
        if(checkNetwork(context,callBack)){
            return ;
        }
        new SmsVerifyRequest.Builder()
                .setImageCode(verifyCode)
                .setAccount(account)
                .build(context)
                .execute(callBack);
    }

    /***
     * 手机号码登录登录
     * @param account   手机号
     * @param imageCode 图片验证码
     * @param code      短信验证码
     */
    @Override
    @Keep
    public final void hdPhoneLogin(Context context, String account, String imageCode, String code, HdResponseCallBack<HdUser> callBack) {
        // The request is built before validation here because ParamCheck is given the request
        // object itself rather than the raw strings.
        QuickLoginRequest request = new QuickLoginRequest.Builder()
                .setAccount(account)
                .setImageCode(imageCode)
                .setSmsCode(code).build(context);
        if(checkResponse(ParamCheck.check(request),callBack)){
            return;
        }
        if(checkNetwork(context,callBack)){
            return ;
        }
        request.execute(callBack);
    }


    /***
     * 手机号码登录登录
     *
     * @param account  手机号
     * @param smsCode      短信验证码
     */
    @Override
    @Keep
    public void hdPhoneLogin(Context context, String account, String smsCode, HdResponseCallBack<HdUser> callBack) {
        SafQuickLoginRequest request =
                new SafQuickLoginRequest.Builder().
                        setAccount(account).
                        setSmsCode(smsCode).build(context);
        if(checkResponse(ParamCheck.check(request),callBack)){
            return;
        }
        if(checkNetwork(context,callBack)){
            return ;
        }
        request.execute(callBack);

    }

    /**
     * Static, so one value is shared by every caller and read without an instance by
     * HttpUtils.getBaseUrl, which affects the URL chosen by every later getBaseUrl call.
     */
    private static boolean testEnvironment = false;

    /***
     * 设置环境(true 为测试环境, false 为线上环境)
     */
    @Keep
    public void setEnviromentTest(boolean testEnvironment) {
        // Writes the static field through this, so the setting applies to the whole process rather
        // than to this instance.
        this.testEnvironment = testEnvironment;
    }

    /***
     * 是否为测试环境
     */
    @Keep
    public static boolean isTestEnvironment(){
        return testEnvironment;
    }
}
