package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.ContentStore.Comment;
import stubs.server.ContentStore.Device;
import stubs.server.ContentStore.Fail;
import stubs.server.ContentStore.Mark;
import stubs.server.ContentStore.User;
import stubs.server.ContentStore.Work;

/**
 * Stand-in for the app's content API, http://m1.sample-host.example//api/v1.<controller>/<action>
 * (Util/UrlDate): answers each action the app calls from ContentStore in the envelope
 * {resultCode, resultMsg, resultData}, and serves uploaded files back under /uploads/.
 * Codes: 0 done, -303 no valid token, 1 bad or missing parameter, 2 not found, 3 not the user's own,
 * 4 wrong password or code, 5 already taken; likeUser 100/101/102; getPrivateShare 109 (no device).
 */
public class ContentHost implements StubServer.Host {
    public static final String NAME = "m1.sample-host.example";
    private static final Pattern ACTION = Pattern.compile("/+api/v1\\.(\\w+)/(\\w+)/*");
    private final ContentStore store;

    public ContentHost(ContentStore store) {
        this.store = store;
    }

    /** Adds the content host and the programme host (sharing one store) to the server; answers the store. */
    public static ContentStore register(StubServer server) throws IOException {
        ContentStore store = new ContentStore();
        server.addHost(NAME, new ContentHost(store));
        server.addHost(ProgrammeHost.NAME, new ProgrammeHost(store));
        return store;
    }

    @Override
    public Reply handle(Request r) throws Exception {
        if (r.path.startsWith("/uploads/")) {
            byte[] data = store.files.get(r.path.substring("/uploads/".length()));
            return data == null ? Reply.status(404, "no such file") : Reply.file(data);
        }
        Matcher m = ACTION.matcher(r.path);
        if (!m.matches()) return Reply.status(404, "no such action: " + r.path);
        String controller = m.group(1), action = m.group(2);
        synchronized (store) {
            try {
                if (controller.equals("index")) return index(action, r);
                if (controller.equals("wordscategory") && action.equals("getWordsCategory")) {
                    JSONArray list = new JSONArray();
                    for (Map.Entry<Integer, String> c : store.categories.entrySet()) {
                        list.put(new JSONObject().put("id", c.getKey()).put("title", c.getValue()));
                    }
                    return ok(list);
                }
                User me = store.byToken(r.param("token"));
                switch (controller) {
                    case "words": return words(action, r, me);
                    case "user": return user(action, r, me);
                    case "comment": return comment(action, r, me);
                    case "news": return news(action, r, me);
                    case "feedback": return feedback(action, r, me);
                    case "device": return device(action, r, me);
                    case "shared":
                        if (action.equals("addShare")) {
                            Work w = store.visibleWork(id(r, "words_id"), me);
                            w.shares++;
                            String deviceId = r.param("device_id", "");
                            if (!deviceId.isEmpty()) {
                                Device d = store.devices.get(deviceId);
                                if (d == null) throw new Fail(2, "设备不存在");
                                store.shareTo(d, w);
                            }
                            return ok("分享成功", new JSONObject().put("share_count", w.shares));
                        }
                }
                return Reply.status(404, "no such action: " + r.path);
            } catch (Fail f) {
                return Reply.envelope(f.code, f.getMessage(), "");
            }
        }
    }

    private Reply index(String action, Request r) throws Fail, JSONException {
        switch (action) {
            case "login": {
                User u = store.account(r.param("account", "").trim());
                if (u == null || !u.pwd.equals(r.param("pwd"))) throw new Fail(4, "账号或密码错误");
                return ok("登录成功", store.session(u));
            }
            case "phoneGetCode": {
                String phone = need(r, "mobile_tel");
                if (!phone.matches("\\d{11}")) throw new Fail(1, "手机号格式不正确");
                boolean known = store.account(phone) != null;
                if (known && "1".equals(r.param("state"))) throw new Fail(5, "该手机号已注册");
                if (!known && "2".equals(r.param("state"))) throw new Fail(2, "该手机号未注册");
                store.sendCode(phone);
                return ok("验证码已发送", "");
            }
            case "register": {
                String phone = need(r, "mobile_tel"), pwd = need(r, "password");
                if (store.account(phone) != null) throw new Fail(5, "该手机号已注册");
                store.useCode(phone, r.param("mobile_code"));
                User u = store.addUser(phone, pwd, "用户" + phone.substring(phone.length() - 4));
                return ok("注册成功", store.session(u));
            }
            case "updatePwd": {
                User u = store.account(need(r, "account"));
                if (u == null) throw new Fail(2, "该手机号未注册");
                String pwd = need(r, "password");
                store.useCode(u.account, r.param("code"));
                u.pwd = pwd;
                return ok("密码修改成功", "");
            }
        }
        return Reply.status(404, "no such action: " + action);
    }

    private Reply words(String action, Request r, User me) throws Fail, JSONException {
        List<Work> list;
        switch (action) {
            case "getWordsForCategory": {
                JSONArray ads = new JSONArray(), categories = new JSONArray();
                for (String[] ad : store.ads) ads.put(new JSONObject().put("images", ad[0]).put("link_url", ad[1]));
                for (Map.Entry<Integer, String> c : store.categories.entrySet()) {
                    JSONArray items = new JSONArray();
                    for (Work w : store.publicWorks(c.getKey(), -1)) if (items.length() < 6) items.put(store.json(w, me));
                    if (items.length() > 0) {
                        categories.put(new JSONObject().put("id", c.getKey()).put("title", c.getValue()).put("list", items));
                    }
                }
                return ok(new JSONObject().put("ad", ads).put("list", categories));
            }
            case "getPrivateShare": {
                list = new ArrayList<>();
                boolean bound = false;
                for (Device d : store.devices.values()) {
                    if (d.user != me) continue;
                    bound = true;
                    for (Work w : store.sharedTo.getOrDefault(d.id, new ArrayList<>())) if (!list.contains(w)) list.add(w);
                }
                if (!bound) throw new Fail(109, "您还没有绑定设备");
                break;
            }
            case "getWordsDetailsById": {
                Work w = store.visibleWork(id(r, "words_id"), me);
                w.clicks++;
                return ok(store.json(w, me));
            }
            case "getWordsDetailsAndList": {
                list = store.publicWorks(r.intParam("category_id", r.intParam("cate_id", 0)), r.intParam("has_video", -1));
                Work w = store.works.get(r.intParam("words_id", 0));
                if (w != null && (w.overt || w.user == me)) {
                    w.clicks++;
                    list.remove(w);
                    list.add(0, w);
                }
                break;
            }
            case "getClickRank":
                list = store.publicWorks(0, -1);
                list.sort((a, b) -> b.clicks - a.clicks);
                break;
            case "getShareRank":
                list = store.publicWorks(0, -1);
                list.sort((a, b) -> b.shares - a.shares);
                break;
            case "getMyWords":
                list = store.works(w -> w.user == me);
                break;
            case "getMyLikeWords":
                list = store.likedWorks(me, me);
                break;
            case "getUserWords": {
                User u = store.user(id(r, "user_id"));
                list = store.works(w -> w.user == u && (w.overt || u == me));
                break;
            }
            case "getUserLikeWords":
                list = store.likedWorks(store.user(id(r, "user_id")), me);
                break;
            case "addWords": {
                int category = r.intParam("cate_id", r.intParam("category_id", 0));
                if (!store.categories.containsKey(category)) throw new Fail(1, "请选择作品分类");
                List<String> imgs = new ArrayList<>();
                for (String img : r.param("imgs", "").split(",")) if (!img.trim().isEmpty()) imgs.add(img.trim());
                String video = r.param("video", "").trim(), cover = r.param("video_img", "").trim();
                if (imgs.isEmpty() && video.isEmpty()) throw new Fail(1, "请上传图片或视频");
                if (!video.isEmpty() && cover.isEmpty()) throw new Fail(1, "缺少视频封面");
                String remark = need(r, "remark");
                Work w = store.addWork(me, category, r.param("title", remark), imgs.toArray(new String[0]));
                w.remark = remark;
                w.video = video;
                w.videoImg = video.isEmpty() ? "" : cover;
                w.overt = !"0".equals(r.param("is_overt"));
                return ok("发布成功", new JSONObject().put("id", w.id));
            }
            case "updateMyWords": {
                Work w = own(r, me);
                int category = r.intParam("category_id", r.intParam("cate_id", w.categoryId));
                if (!store.categories.containsKey(category)) throw new Fail(1, "请选择作品分类");
                w.categoryId = category;
                if (!r.param("title", "").trim().isEmpty()) w.title = w.remark = r.param("title").trim();
                if (r.param("is_overt") != null) w.overt = !"0".equals(r.param("is_overt"));
                return ok("修改成功", "");
            }
            case "delWords":
                store.remove(own(r, me));
                return ok("删除成功", "");
            case "uploadWordsImg":
            case "uploadWordsVideo":
                return upload(r);
            default:
                return Reply.status(404, "no such action: " + action);
        }
        return ok(ContentStore.page(list, r, w -> store.json(w, me)));
    }

    private Reply user(String action, Request r, User me) throws Fail, JSONException {
        switch (action) {
            case "likeWords": {
                Work w = store.visibleWork(id(r, "words_id"), me);
                boolean on = store.toggle(me, w.user, w);
                return ok(on ? "点赞成功" : "已取消点赞",
                        new JSONObject().put("is_like", on ? 1 : 0).put("likes_count", store.likes(w)));
            }
            case "likeUser": {
                User u = store.user(id(r, "user_id"));
                if (u == me) throw new Fail(3, "不能关注自己");
                if (!store.toggle(me, u, null)) return Reply.envelope(101, "已取消关注", "");
                return store.follows(u, me) ? Reply.envelope(102, "已互相关注", "") : Reply.envelope(100, "关注成功", "");
            }
            case "getUserInfo":
                return ok(store.info(store.user(id(r, "user_id")), me));
            case "getMyInfo":
                return ok(store.info(me, me));
            case "getLikesUsers":
                return ok(ContentStore.page(store.following(store.user(id(r, "user_id"))), r, u -> store.json(u, me)));
            case "getFans":
                return ok(ContentStore.page(store.fans(store.user(id(r, "user_id"))), r, u -> store.json(u, me)));
            case "updateMyInfo":
                if (r.param("nickname") != null) me.nickname = need(r, "nickname");
                me.sex = r.param("sex", me.sex);
                me.remark = r.param("remark", me.remark);
                return ok("修改成功", store.info(me, me));
            case "updateHeadImg": {
                Request.Upload file = r.files.isEmpty() ? null : r.files.values().iterator().next();
                me.headImg = file == null ? need(r, "head_img") : store.save(file.fileName, file.data);
                return ok("修改成功", new JSONObject().put("head_img", me.headImg).put("path", me.headImg));
            }
        }
        return Reply.status(404, "no such action: " + action);
    }

    private Reply comment(String action, Request r, User me) throws Fail, JSONException {
        switch (action) {
            case "commentWords": {
                Work w = store.visibleWork(id(r, "words_id"), me);
                String content = need(r, "content");
                Comment parent = r.param("comment_id", "").isEmpty() ? null : store.comment(id(r, "comment_id"));
                store.comment(me, w, parent, content);
                return ok("评论成功", "");
            }
            case "getCommentsByWords": {
                Work w = store.visibleWork(id(r, "words_id"), me);
                return ok(ContentStore.page(store.comments(c -> c.work == w), r, c -> store.json(c, me)));
            }
            case "delComment": {
                Comment c = store.comment(id(r, "comment_id"));
                if (c.user != me) throw new Fail(3, "只能删除自己的评论");
                store.comments.remove(c);
                return ok("删除成功", "");
            }
            case "zanComment": {
                Comment c = store.comment(id(r, "comment_id"));
                if (!c.zans.remove(me)) c.zans.add(me);
                return ok(new JSONObject().put("is_zan", c.zans.contains(me) ? 1 : 0).put("zan_count", c.zans.size()));
            }
        }
        return Reply.status(404, "no such action: " + action);
    }

    /** The logs of what others did to the user: follows, likes of the user's works, comments and replies. */
    private Reply news(String action, Request r, User me) throws JSONException {
        switch (action) {
            case "getMyFansLog":
                return ok(ContentStore.page(store.marks(true, m -> m.work == null && m.to == me), r,
                        m -> log(m).put("like_type", store.relation(me, m.from)).put("is_like", store.follows(me, m.from) ? 1 : 0)));
            case "getZanMeLog":
                return ok(ContentStore.page(store.marks(true, m -> m.work != null && m.to == me && m.from != me), r,
                        m -> log(m).put("words_id", m.work.id).put("remark", m.work.remark).put("title", m.work.title)
                                .put("cover_img", m.work.cover())));
            case "getCommentsRelatedToMe":
                return ok(ContentStore.page(store.comments(c -> c.user != me
                        && (c.work.user == me || c.parent != null && c.parent.user == me)), r,
                        c -> new JSONObject().put("id", c.id).put("user_id", c.user.id).put("nickname", c.user.nickname)
                                .put("head_img", c.user.headImg).put("create_time", c.time).put("content", c.content)
                                .put("type", c.parent != null && c.parent.user == me ? 2 : 1)
                                .put("words_id", c.work.id).put("cover_img", c.work.cover())));
        }
        return Reply.status(404, "no such action: " + action);
    }

    /** A log row: who did it and when; is_del 1 once it was undone. */
    private static JSONObject log(Mark m) throws JSONException {
        return new JSONObject().put("user_id", m.from.id).put("nickname", m.from.nickname).put("head_img", m.from.headImg)
                .put("user_status", 1).put("create_time", m.time).put("is_del", m.del ? 1 : 0);
    }

    private Reply feedback(String action, Request r, User me) throws Fail, JSONException {
        switch (action) {
            case "addFeedback":
                if (r.param("content", "").trim().isEmpty() && r.param("imgs", "").isEmpty() && r.param("video", "").isEmpty()) {
                    throw new Fail(1, "请填写反馈内容");
                }
                Map<String, String> feedback = new LinkedHashMap<>(r.params);
                feedback.remove("token");
                feedback.put("user_id", "" + me.id);
                store.feedbacks.add(feedback);
                return ok("提交成功，感谢您的反馈", "");
            case "uploadFeedbackImg":
            case "uploadFeedbackVideo":
                return upload(r);
        }
        return Reply.status(404, "no such action: " + action);
    }

    private Reply device(String action, Request r, User me) throws Fail, JSONException {
        switch (action) {
            case "bindDevice": {
                String id = need(r, "device_id");
                Device d = store.devices.containsKey(id) ? store.devices.get(id) : store.addDevice(id, id);
                if (d.user != null && d.user != me) throw new Fail(5, "该设备已被其他用户绑定");
                d.user = me;
                return ok("绑定成功", new JSONObject().put("device_id", d.id).put("device_name", d.name));
            }
            case "unBindDevice": {
                Device d = store.devices.get(need(r, "device_id"));
                if (d == null || d.user != me) throw new Fail(3, "您没有绑定该设备");
                d.user = null;
                store.deviceShares.removeIf(s -> s[0].equals(d.id));
                return ok("解绑成功", "");
            }
            case "getUserDevices": {
                List<Device> list = new ArrayList<>();
                for (Device d : store.devices.values()) if (d.user == me) list.add(d);
                return ok(ContentStore.page(list, r, d -> new JSONObject().put("device_id", d.id)
                        .put("device_name", d.name).put("user_id", d.user.id)));
            }
        }
        return Reply.status(404, "no such action: " + action);
    }

    /** A multipart upload (a file part "img" or "video"): kept, answered with the path it is served on. */
    private Reply upload(Request r) throws Fail, JSONException {
        if (r.files.isEmpty()) throw new Fail(1, "没有上传文件");
        Request.Upload file = r.files.values().iterator().next();
        return ok("上传成功", new JSONObject().put("path", store.save(file.fileName, file.data)));
    }

    private Work own(Request r, User me) throws Fail {
        Work w = store.works.get(id(r, "words_id"));
        if (w == null) throw new Fail(2, "作品不存在");
        if (w.user != me) throw new Fail(3, "只能操作自己的作品");
        return w;
    }

    private static String need(Request r, String name) throws Fail {
        String value = r.param(name, "").trim();
        if (value.isEmpty()) throw new Fail(1, "缺少参数 " + name);
        return value;
    }

    private static int id(Request r, String name) throws Fail {
        try {
            return Integer.parseInt(need(r, name));
        } catch (NumberFormatException e) {
            throw new Fail(1, "参数错误 " + name);
        }
    }

    private static Reply ok(Object data) throws JSONException {
        return ok("成功", data);
    }

    private static Reply ok(String message, Object data) throws JSONException {
        return Reply.envelope(0, message, data);
    }
}
