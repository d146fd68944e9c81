/*
 * Makes a JSON request body. A String is sent as-is, any other object is serialized with Gson, and
 * null becomes an empty body.
 */
package app.util;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class JsonBodies {
    public static RequestBody toJsonBody(Object body){
        String json = null;
        if (body != null){
            json = body instanceof String ?
                    (String) body : new Gson().toJson(body);
        }
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                json == null ? "" : json);
    }
}
