package stubs.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** What a host answers. */
public class Reply {
    public final int status;
    public final String contentType;
    public final byte[] body;
    /** Extra response headers (e.g. Set-Cookie). */
    public final java.util.Map<String, String> headers = new java.util.LinkedHashMap<>();

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply json(JSONObject json) {
        return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The envelope both API hosts use: resultCode, resultMsg and resultData (object, array or string). */
    public static Reply envelope(Object resultCode, String resultMsg, Object resultData) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("resultCode", resultCode);
        json.put("resultMsg", resultMsg);
        json.put("resultData", resultData == null ? "" : resultData);
        return json(json);
    }

    public static Reply file(byte[] data) {
        return new Reply(200, "application/octet-stream", data);
    }

    public static Reply status(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
