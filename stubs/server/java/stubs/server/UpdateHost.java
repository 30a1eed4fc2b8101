package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the update host update.example (http://update.example:81/index.php?m&c=api&a=<action>):
 * the apps' versions with their APK files (served at /apk/<md5>.apk), the update reports and the
 * uploaded log entries, all in memory. A version is given with addVersion.
 */
public class UpdateHost implements StubServer.Host {
    public static final String NAME = "update.example";
    private static final String BASE = "http://update.example:81";

    /** What update_app_ver answers for each application name: all the versions added. */
    private final Map<String, List<JSONObject>> versions = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** The update_ver_log reports, each the fields it came with. */
    public final List<Map<String, String>> updateLogs = new CopyOnWriteArrayList<>();
    /** The log entries sign_log_list received. */
    public final List<JSONObject> logs = new CopyOnWriteArrayList<>();

    /** Holds a version x.y.z of the application with its APK and its notes; force: a forced update. */
    public synchronized void addVersion(String application, String version, byte[] apk, boolean force, String notes)
            throws Exception {
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        String path = "/apk/" + md5 + ".apk";
        files.put(path, apk);
        JSONObject data = new JSONObject()
                .put("version", version)
                .put("update_url", BASE + path)
                .put("md5_file", md5)
                .put("is_force_update", force ? "1" : "0")
                .put("ver_introduction", notes);
        versions.computeIfAbsent(application, k -> new ArrayList<>()).add(data);
    }

    @Override
    public synchronized Reply handle(Request request) throws Exception {
        if (files.containsKey(request.path)) return Reply.file(files.get(request.path));
        switch (request.param("a", "")) {
            case "update_app_ver":
                JSONObject newest = new JSONObject().put("version", "null");
                for (JSONObject data : versions.getOrDefault(request.param("application"), new ArrayList<>())) {
                    if (newest.getString("version").equals("null") || compare(data, newest) > 0) newest = data;
                }
                return Reply.envelope("0", "", newest);
            case "update_ver_log":
                updateLogs.add(new HashMap<>(request.params));
                return Reply.envelope("0", "", null);
            case "sign_log_list":
                JSONArray entries = request.jsonArray == null ? new JSONArray() : request.jsonArray;
                for (int i = 0; i < entries.length(); i++) logs.add(entries.getJSONObject(i));
                return Reply.envelope("0", "", null);
            default:
                return Reply.status(404, "no such action");
        }
    }

    /** Compares the x.y.z versions of two answers. */
    private static int compare(JSONObject a, JSONObject b) throws Exception {
        String[] x = a.getString("version").split("\\."), y = b.getString("version").split("\\.");
        for (int i = 0; i < Math.min(x.length, y.length); i++) {
            int c = Integer.compare(Integer.parseInt(x[i]), Integer.parseInt(y[i]));
            if (c != 0) return c;
        }
        return x.length - y.length;
    }
}
