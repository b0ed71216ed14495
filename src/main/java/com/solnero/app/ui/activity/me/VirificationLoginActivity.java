/*
 * Runs a two-step phone login: one button requests a verification code for the typed number and
 * starts a countdown, and the other submits the number and code. Both requests go through
 * SolneRoKit.getKit(context), and response code 1 means success. UI work from the callbacks is
 * posted with runOnUiThread. The countdown runs on the activity's Handler, which onDestroy empties
 * so that pending ticks stop with the activity.
 */
package com.solnero.app.ui.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.solnero.app.AppBaseActivity;
import com.solnero.app.util.ActivityInitHelper;
import com.solnero.kit.core.SolneRoKit;
import com.solnero.kit.model.HdUser;
import com.solnero.kit.network.HdResponse;
import com.solnero.kit.network.HdResponseCallBack;

import com.solnero.app.R;

/**
 * Phone-number login. The code is sent and checked through SolneRoKit, and results arrive in
 * callbacks.
 */
public class VirificationLoginActivity extends AppBaseActivity {
    private static final String TAG = "VirificationLoginActivi";
    private Context context;
    /**
     * Created while the activity is constructed on the main thread, so countdown ticks run there
     * and may update the button.
     */
    private Handler handler =new Handler();
    private EditText phoneInput;
    private EditText codeInput;
    private Button sendCodeButton;
    private Button loginButton;
    private TextView backText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityInitHelper.initWindow(this);
        ActivityInitHelper.initTheme(this);
        setContentView(R.layout.activity_virificationlogin);
        context = this;
        backText= findViewById(R.id.back_personal);
        phoneInput = findViewById(R.id.login_phone);
        codeInput = findViewById(R.id.virification_code);
        sendCodeButton = findViewById(R.id.get_virificationcode);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty number does nothing: no request is sent and no countdown starts.
                if (String.valueOf(phoneInput.getText()).isEmpty())return;
                //发送验证码,回调onResponse
                SolneRoKit.getKit(context).hdGetMsgVerifyCode(context,String.valueOf(phoneInput.getText()), new HdResponseCallBack() {
                    @Override
                    public void onResponse(HdResponse hdResponse) {
                        Log.d(TAG, "onResponse() called with: hdResponse = [" + hdResponse.getCode() + "]");
                        // Only code 1 counts as sent, and any other code shows the failure toast.
                        // Each toast goes through runOnUiThread so it appears on the main thread
                        // whichever thread delivers the callback.
                        if (hdResponse.getCode()==1){
                            runOnUiThread(()->Toast.makeText(context,R.string.send_vercodesuc,Toast.LENGTH_SHORT).show());

                        }else{
                            runOnUiThread(()->Toast.makeText(context,R.string.send_vercodefail,Toast.LENGTH_SHORT).show());
                        }
                    }
                });

                //60秒倒计时,结束后恢复按钮:
                handler.post(new Runnable() {
                    // The counter lives inside this Runnable, so each tap starts its own count
                    // from 60.
                    private  int countdown =60;
                    @Override
                    public void run() {
                        sendCodeButton.setText(getString(R.string.get_verif_code) + "(" + countdown + ")" );
                        // The label is written before the post-decrement test, so it shows 60 down
                        // to 0. At 60 the button is disabled and the tick repeats after 1000 ms;
                        // at 0 the test fails, the button is re-enabled and its plain label is
                        // restored, about 60 seconds after the tap. The countdown starts whether
                        // or not the send succeeds.
                        if (countdown-- > 0) {
                            sendCodeButton.setEnabled(false);
                            handler.postDelayed(this, 1000);
                        } else {
                            sendCodeButton.setEnabled(true);
                            sendCodeButton.setText(R.string.get_verif_code);
                        }
                    }
                });
            }
        });
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loginButton = findViewById(R.id.virificationlogin_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty; otherwise the tap is ignored.
                if (String.valueOf(phoneInput.getText()).isEmpty()||String.valueOf(codeInput.getText()).isEmpty())return;
                //手机号验证码登录
                SolneRoKit.getKit(context).hdPhoneLogin(context,
                        String.valueOf(phoneInput.getText()), String.valueOf(codeInput.getText()), new HdResponseCallBack() {
                    @Override
                    public void onResponse(HdResponse hdResponse) {
                        Log.d(TAG, "onResponse() called with: hdResponse = [" + hdResponse.getCode() + "]");
                        if (hdResponse.getCode()==1){
                            // On code 1 the payload is cast to HdUser and only logged, from the
                            // main thread; any other code shows the login-failure toast.
                            HdUser hdUser = (HdUser) hdResponse.getData();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "onResponse() called with: hdResponse = [" + hdUser.toString() + "]");

                                }
                            });

                        }else{
                            runOnUiThread(()->Toast.makeText(context,R.string.logina_fail,Toast.LENGTH_SHORT).show());
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes pending countdown ticks so none runs, or touches sendCodeButton, after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
