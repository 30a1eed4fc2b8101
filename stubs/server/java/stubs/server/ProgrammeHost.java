package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubs.server.ContentStore.Device;
import stubs.server.ContentStore.User;

/**
 * Stand-in for the programme host the app reaches through Retrofit (ClientApp: http://server.example:1001/,
 * interfaces in DataCatch): a user's programmes (list, add with photos, delete) and the devices the
 * user shares with other accounts. Accounts, tokens and files are the content host's (ContentStore).
 * resultData is a list, as the ImpData_* classes expect; sharingToOthers answers null when there are none
 * (Share_my_Frame shows its empty view only then).
 */
public class ProgrammeHost implements StubServer.Host {
    public static final String NAME = "server.example";

    static class Programme {
        int id;
        User user;
        String title, cateId, isOvert, photo;
        long time = ContentStore.now();
    }

    private final ContentStore store;
    final List<Programme> programmes = new ArrayList<>();
    private int nextId = 1;

    public ProgrammeHost(ContentStore store) {
        this.store = store;
    }

    @Override
    public Reply handle(Request r) throws Exception {
        synchronized (store) {
            JSONArray data = new JSONArray();
            User me = store.tokens.get(r.param("token", ""));
            if (me == null) return Reply.envelope(-303, "请先登录", data);
            switch (r.path.replaceAll("^/+", "")) {
                case "api/layout/getLayoutList":
                    for (int i = programmes.size() - 1; i >= 0; i--) {
                        Programme p = programmes.get(i);
                        if (p.user != me) continue;
                        data.put(new JSONObject().put("id", "" + p.id).put("title", p.title).put("photo", p.photo)
                                .put("create_time", "" + p.time).put("cate_id", p.cateId).put("is_overt", p.isOvert));
                    }
                    return Reply.envelope(0, "成功", data);
                case "api/layout/addLayout": {
                    if (r.param("title", "").trim().isEmpty()) return Reply.envelope(1, "请填写节目名称", data);
                    Programme p = new Programme();
                    p.id = nextId++;
                    p.user = me;
                    p.title = r.param("title").trim();
                    p.cateId = r.param("cate_id", "");
                    p.isOvert = r.param("is_overt", "1");
                    p.photo = "";
                    for (Request.Upload file : r.files.values()) {
                        String path = store.save(file.fileName, file.data);
                        if (p.photo.isEmpty()) p.photo = path;
                    }
                    programmes.add(p);
                    return Reply.envelope(0, "添加成功", data);
                }
                case "api/layout/delArticle":
                    for (Programme p : programmes) {
                        if (p.user == me && ("" + p.id).equals(r.param("article_id"))) {
                            programmes.remove(p);
                            return Reply.envelope(0, "删除成功", data);
                        }
                    }
                    return Reply.envelope(2, "节目不存在", data);
                case "index.php":
                    if (!"sharingToOthers".equals(r.param("a"))) break;
                    for (String[] share : store.deviceShares) {
                        Device d = store.devices.get(share[0]);
                        if (d == null || d.user != me) continue;
                        data.put(new JSONObject().put("assistant_user_empno", share[1]).put("device_id", d.id)
                                .put("user_empno", me.account));
                    }
                    return Reply.envelope(0, "成功", data.length() == 0 ? JSONObject.NULL : data);
            }
            return Reply.status(404, "no such action: " + r.path);
        }
    }
}
