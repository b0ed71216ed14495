/*
 * Numeric keypad screen for a password. Digit buttons append to a text view, delete and clear edit
 * it, confirm stores the typed text, reset stores an empty string and cancel closes without
 * storing. One click handler serves every button by dispatching on the view id, and both storing
 * paths close the screen straight after.
 */
package com.fenvinia.settings.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenvinia.R;

import com.fenvinia.jni.PlatinumJniProxy;
import com.fenvinia.settings.Setting;

public class AirplayPwdActivity extends FragmentActivity implements View.OnClickListener {

    private String pwd;

    private TextView titleView, hintView, pwdView;
    private Button digit1Button, digit2Button, digit3Button, digit4Button, digit5Button, digit6Button;
    private Button digit7Button, digit8Button, digit9Button, deleteButton, digit0Button, clearButton;
    private Button cancelButton, resetButton, confirmButton;

    /**
     * Updates the Setting object first and then the native layer through the JNI proxy;
     * setAirplayPwd does not commit, so the stored JSON gets this value only at a later commit.
     */
    private void applyPassword(String pwd) {
        Setting.get().setAirplayPwd(pwd);
        PlatinumJniProxy.changePassword(pwd);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.clear:
                pwdView.setText("");
                break;
            case R.id.del:
                // Drops the last character: "123" becomes "12", while a length of 1 or 0 gives an
                // empty string.
                int len = pwdView.getText().length();
                pwdView.setText(len > 1 ? pwdView.getText().subSequence(0, len
                        - 1) : "");
                break;
            case R.id.one:
                // Concatenation turns the current text into a String and appends the digit; there
                // is no length limit.
                pwdView.setText(pwdView.getText() + "1");
                break;
            case R.id.two:
                pwdView.setText(pwdView.getText() + "2");
                break;
            case R.id.three:
                pwdView.setText(pwdView.getText() + "3");
                break;
            case R.id.four:
                pwdView.setText(pwdView.getText() + "4");
                break;
            case R.id.five:
                pwdView.setText(pwdView.getText() + "5");
                break;
            case R.id.six:
                pwdView.setText(pwdView.getText() + "6");
                break;
            case R.id.seven:
                pwdView.setText(pwdView.getText() + "7");
                break;
            case R.id.eight:
                pwdView.setText(pwdView.getText() + "8");
                break;
            case R.id.nine:
                pwdView.setText(pwdView.getText() + "9");
                break;
            case R.id.zero:
                pwdView.setText(pwdView.getText() + "0");
                break;
            case R.id.set:
                // Passes the text as typed, so confirming an empty field has the same effect as
                // reset.
                applyPassword(pwdView.getText().toString());
                finish();
                break;
            case R.id.reset:
                applyPassword("");
                finish();
                break;
            case R.id.cancel:
                finish();
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is given by a raw resource id; each view id looked up below must exist in it,
        // or findViewById returns null and setting the listener fails.
        setContentView(2131492892);

        titleView = findViewById(R.id.title);
        hintView = findViewById(R.id.pwd_hint);
        pwdView = findViewById(R.id.pwd);
        digit1Button = findViewById(R.id.one);
        digit2Button = findViewById(R.id.two);
        digit3Button = findViewById(R.id.three);
        digit4Button = findViewById(R.id.four);
        digit5Button = findViewById(R.id.five);
        digit6Button = findViewById(R.id.six);
        digit7Button = findViewById(R.id.seven);
        digit8Button = findViewById(R.id.eight);
        digit9Button = findViewById(R.id.nine);
        deleteButton = findViewById(R.id.del);
        digit0Button = findViewById(R.id.zero);
        clearButton = findViewById(R.id.clear);
        cancelButton = findViewById(R.id.cancel);
        resetButton = findViewById(R.id.reset);
        confirmButton = findViewById(R.id.set);
        // Every button uses this activity as its listener, which the id switch in onClick relies
        // on.
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        digit1Button.setOnClickListener(this);
        digit2Button.setOnClickListener(this);
        digit3Button.setOnClickListener(this);
        digit4Button.setOnClickListener(this);
        digit5Button.setOnClickListener(this);
        digit6Button.setOnClickListener(this);
        digit7Button.setOnClickListener(this);
        digit8Button.setOnClickListener(this);
        digit9Button.setOnClickListener(this);
        digit0Button.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }
}
