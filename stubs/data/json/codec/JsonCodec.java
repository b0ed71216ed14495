// Stand-in for data.json.codec.JsonCodec, an outside JSON codec that no registry serves.
// It hands on to Gson (com.google.code.gson), which turns an object's fields into JSON and back.
package data.json.codec;

import com.google.gson.Gson;

public class JsonCodec {

    private final Gson gson = new Gson();

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
