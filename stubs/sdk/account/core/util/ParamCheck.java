package sdk.account.core.util;

import android.text.TextUtils;

import net.verify.QuickLoginRequest;
import net.verify.SafQuickLoginRequest;

/**
 * Stand-in for the sign-in SDK's input check (a sign-in service's client that no registry
 * serves): code 0 lets a request go; any other code refuses it with a message.
 */
public class ParamCheck {

    public static Result check(String account) {
        return TextUtils.isEmpty(account) ? new Result(1, "账号不能为空") : Result.OK;
    }

    public static Result check(int width, int height) {
        return width <= 0 || height <= 0 ? new Result(2, "图片尺寸错误") : Result.OK;
    }

    public static Result check(String account, String imageCode) {
        if (TextUtils.isEmpty(imageCode)) {
            return new Result(3, "图片验证码不能为空");
        }
        return check(account);
    }

    public static Result check(QuickLoginRequest request) {
        if (TextUtils.isEmpty(request.getSmsCode())) {
            return new Result(4, "短信验证码不能为空");
        }
        return check(request.getAccount(), request.getImageCode());
    }

    public static Result check(SafQuickLoginRequest request) {
        if (TextUtils.isEmpty(request.getSmsCode())) {
            return new Result(4, "短信验证码不能为空");
        }
        return check(request.getAccount());
    }

    public static class Result {
        static final Result OK = new Result(0, "");

        private final int code;
        private final String message;

        Result(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
