package net.verify;

import android.content.Context;

/**
 * Stand-in for the verification SDK's SMS code request by account alone (see VerifyRequest).
 */
public class SafSmsVerifyRequest extends VerifyRequest<Object> {
    private String account;

    private SafSmsVerifyRequest(Context context) {
        super(context, "api/v4/safsmsverify");
    }

    @Override
    public Object parseResult(long utcTime) {
        post(utcTime, "account", account);
        return null;
    }

    public static class Builder {
        private String account;

        public Builder setAccount(String account) {
            this.account = account;
            return this;
        }

        public SafSmsVerifyRequest build(Context context) {
            SafSmsVerifyRequest request = new SafSmsVerifyRequest(context);
            request.account = account;
            return request;
        }
    }
}
