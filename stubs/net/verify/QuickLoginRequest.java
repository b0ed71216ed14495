package net.verify;

import android.content.Context;

import com.solnero.kit.model.HdUser;

/**
 * Stand-in for the verification SDK's login by account, image code and SMS code (see
 * VerifyRequest): the reply's data is the user.
 */
public class QuickLoginRequest extends VerifyRequest<HdUser> {
    private String account;
    private String imageCode;
    private String smsCode;

    private QuickLoginRequest(Context context) {
        super(context, "api/v4/quicklogin");
    }

    public String getAccount() {
        return account;
    }

    public String getImageCode() {
        return imageCode;
    }

    public String getSmsCode() {
        return smsCode;
    }

    @Override
    public HdUser parseResult(long utcTime) {
        return toUser(post(utcTime, "account", account, "imagecode", imageCode, "smscode", smsCode));
    }

    public static class Builder {
        private String account;
        private String imageCode;
        private String smsCode;

        public Builder setAccount(String account) {
            this.account = account;
            return this;
        }

        public Builder setImageCode(String imageCode) {
            this.imageCode = imageCode;
            return this;
        }

        public Builder setSmsCode(String smsCode) {
            this.smsCode = smsCode;
            return this;
        }

        public QuickLoginRequest build(Context context) {
            QuickLoginRequest request = new QuickLoginRequest(context);
            request.account = account;
            request.imageCode = imageCode;
            request.smsCode = smsCode;
            return request;
        }
    }
}
