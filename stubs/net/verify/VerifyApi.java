package net.verify;

import android.content.Context;
import android.graphics.Bitmap;

import com.solnero.kit.model.HdUser;
import com.solnero.kit.network.HdResponseCallBack;

/**
 * Stand-in for the verification SDK's API (a sign-in service's client that no registry serves):
 * the calls SolneRoKit implements.
 */
public interface VerifyApi {

    void hdGetMsgVerifyCode(Context context, String account, HdResponseCallBack callBack);

    void hdGetImageVerifyCode(Context context, int width, int height, HdResponseCallBack<Bitmap> callBack);

    void hdGetMsgVerifyCode(Context context, String account, String verifyCode, HdResponseCallBack callBack);

    void hdPhoneLogin(Context context, String account, String imageCode, String code, HdResponseCallBack<HdUser> callBack);

    void hdPhoneLogin(Context context, String account, String smsCode, HdResponseCallBack<HdUser> callBack);
}
