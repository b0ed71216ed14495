package net.verify;

import android.content.Context;

/**
 * Stand-in for the verification SDK's SMS code request with an image code (see VerifyRequest).
 */
public class SmsVerifyRequest extends VerifyRequest<Object> {
    private String account;
    private String imageCode;

    private SmsVerifyRequest(Context context) {
        super(context, "api/v4/smsverify");
    }

    @Override
    public Object parseResult(long utcTime) {
        post(utcTime, "account", account, "imagecode", imageCode);
        return null;
    }

    public static class Builder {
        private String account;
        private String imageCode;

        public Builder setAccount(String account) {
            this.account = account;
            return this;
        }

        public Builder setImageCode(String imageCode) {
            this.imageCode = imageCode;
            return this;
        }

        public SmsVerifyRequest build(Context context) {
            SmsVerifyRequest request = new SmsVerifyRequest(context);
            request.account = account;
            request.imageCode = imageCode;
            return request;
        }
    }
}
