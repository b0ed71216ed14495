package net.verify;

import android.content.Context;

import com.solnero.kit.model.HdUser;
import com.solnero.kit.model.HdVip;
import com.solnero.kit.network.HttpUtils;
import com.solnero.kit.network.UtcTimeTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.DeviceIdStore;

/**
 * Stand-in for the verification SDK's request base (a sign-in service's client that no registry
 * serves). After UtcTimeTask has the server time, parseResult posts the request's fields with
 * utctime and deviceid as JSON to the kit's base URL + api/v4/&lt;request&gt; (this stand-in's own
 * paths) and reads {code, msg, data}: server code 10000 is success (response code 1), any other
 * is handed on with the server's msg.
 */
abstract class VerifyRequest<T> extends UtcTimeTask<T> {

    VerifyRequest(Context context, String path) {
        this.context = context;
        this.url = HttpUtils.getBaseUrl() + path;
    }

    /**
     * Posts the name/value pairs; returns the reply's data object on success, else null.
     */
    protected JSONObject post(long utcTime, Object... fields) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < fields.length; i += 2) {
                body.put((String) fields[i], fields[i + 1]);
            }
            body.put("utctime", utcTime);
            body.put("deviceid", DeviceIdStore.getInstance(context).getDeviceId());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        JSONObject result = HttpUtils.httpPost(url, body);
        int code = result.optInt("code");
        response.setCode(code == 10000 ? 1 : code);
        response.setMessage(result.optString("msg"));
        return code == 10000 ? result.optJSONObject("data") : null;
    }

    /**
     * The user in a login reply's data (fields named as in HdUser).
     */
    protected static HdUser toUser(JSONObject data) {
        if (data == null) {
            return null;
        }
        HdUser user = new HdUser();
        user.setUsertoken(data.optString("usertoken"));
        user.setNickname(data.optString("nickname"));
        user.setHead_portrait(data.optString("head_portrait"));
        user.setUsername(data.optString("username"));
        user.setNowtime(data.optLong("nowtime"));
        user.setLastloginip(data.optString("lastloginip"));
        user.setLastlogintime(data.optLong("lastlogintime"));
        user.setCreatetime(data.optLong("createtime"));
        user.setBindmobile(data.optString("bindmobile"));
        user.setBindemail(data.optString("bindemail"));
        user.setIspwd(data.optInt("ispwd"));
        user.setUid(data.optLong("uid"));
        user.setAccounttype(data.optInt("accounttype"));
        JSONArray vips = data.optJSONArray("vip");
        List<HdVip> vip = new ArrayList<>();
        for (int i = 0; vips != null && i < vips.length(); i++) {
            JSONObject v = vips.optJSONObject(i);
            HdVip item = new HdVip();
            item.setId(v.optLong("id"));
            item.setAuth_type(v.optInt("auth_type"));
            item.setAuth_value(v.optLong("auth_value"));
            vip.add(item);
        }
        user.setVip(vip);
        return user;
    }
}
