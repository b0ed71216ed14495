package net.verify;

import android.content.Context;

import com.solnero.kit.model.HdUser;

/**
 * Stand-in for the verification SDK's login by account and SMS code (see VerifyRequest): the
 * reply's data is the user.
 */
public class SafQuickLoginRequest extends VerifyRequest<HdUser> {
    private String account;
    private String smsCode;

    private SafQuickLoginRequest(Context context) {
        super(context, "api/v4/safquicklogin");
    }

    public String getAccount() {
        return account;
    }

    public String getSmsCode() {
        return smsCode;
    }

    @Override
    public HdUser parseResult(long utcTime) {
        return toUser(post(utcTime, "account", account, "smscode", smsCode));
    }

    public static class Builder {
        private String account;
        private String smsCode;

        public Builder setAccount(String account) {
            this.account = account;
            return this;
        }

        public Builder setSmsCode(String smsCode) {
            this.smsCode = smsCode;
            return this;
        }

        public SafQuickLoginRequest build(Context context) {
            SafQuickLoginRequest request = new SafQuickLoginRequest(context);
            request.account = account;
            request.smsCode = smsCode;
            return request;
        }
    }
}
