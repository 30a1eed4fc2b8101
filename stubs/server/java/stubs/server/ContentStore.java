package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the back end of the app's content API (m1.sample-host.example), kept in memory:
 * accounts, tokens and phone codes (the SMS gateway's stand-in prints each code it "sends"), works,
 * likes, follows, comments, devices, feedback and uploaded files. ContentHost and ProgrammeHost answer
 * HTTP from it; tests and runs seed and read it directly. Seed: categories 1 and 2, one banner, user
 * 13800000000 / 123456 with one image work in each category.
 */
public class ContentStore {
    public static final String FILES = "http://m1.sample-host.example/uploads/";

    /** An answer other than success: its resultCode and resultMsg. */
    public static class Fail extends Exception {
        public final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static class User {
        public int id;
        public String account, pwd, nickname, sex = "", remark = "", headImg;
    }

    public static class Work {
        public int id, categoryId, clicks, shares;
        public User user;
        public boolean overt = true;
        public String title, remark, video = "", videoImg = "";
        public List<String> imgs = new ArrayList<>();
        public long time = now();

        String cover() {
            return !videoImg.isEmpty() ? videoImg : imgs.isEmpty() ? "" : imgs.get(0);
        }
    }

    /** A follow (work null) or a like of a work; an undone one stays with del set, as the logs show it. */
    static class Mark {
        User from, to;
        Work work;
        long time = now();
        boolean del;
    }

    public static class Comment {
        int id;
        User user;
        Work work;
        Comment parent;
        String content, toContent = "", toNickname = "";
        long time = now();
        Set<User> zans = new HashSet<>();
    }

    public static class Device {
        public String id, name;
        public User user;
    }

    public final Map<Integer, String> categories = new LinkedHashMap<>();
    /** Banners of the home page: {images, link_url}. */
    public final List<String[]> ads = new ArrayList<>();
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, User> tokens = new HashMap<>();
    public final Map<Integer, Work> works = new LinkedHashMap<>();
    final List<Mark> marks = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    /** Works shared to each device (addShare with device_id), newest first. */
    final Map<String, List<Work>> sharedTo = new HashMap<>();
    /** Devices their owners share with other accounts: {device_id, the other account}. */
    public final List<String[]> deviceShares = new ArrayList<>();
    public final List<Map<String, String>> feedbacks = new ArrayList<>();
    public final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private final String defaultHead;
    private int nextId = 1, nextFile = 1;

    public ContentStore() throws IOException {
        defaultHead = save("head.png", png(0x9e9e9e));
        categories.put(1, "风景");
        categories.put(2, "生活");
        ads.add(new String[]{save("ad.png", png(0xffb74d)), FILES});
        User seed = addUser("13800000000", "123456", "示例用户");
        addWork(seed, 1, "示例作品一", save("a.png", png(0x4fc3f7)));
        addWork(seed, 2, "示例作品二", save("b.png", png(0x81c784)));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- accounts and codes

    public User addUser(String phone, String pwd, String nickname) {
        User u = new User();
        u.id = nextId++;
        u.account = phone;
        u.pwd = pwd;
        u.nickname = nickname;
        u.headImg = defaultHead;
        users.put(u.id, u);
        return u;
    }

    /** Gives the user a new token. */
    public String login(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return token;
    }

    public User account(String phone) {
        for (User u : users.values()) if (u.account.equals(phone)) return u;
        return null;
    }

    User byToken(String token) throws Fail {
        User u = token == null ? null : tokens.get(token);
        if (u == null) throw new Fail(-303, "请先登录");
        return u;
    }

    User user(int id) throws Fail {
        User u = users.get(id);
        if (u == null) throw new Fail(2, "用户不存在");
        return u;
    }

    /** Sends a 6-digit code to the phone: prints it, as the SMS gateway's stand-in, and keeps it. */
    public String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[SMS] " + phone + " 验证码 " + code);
        return code;
    }

    /** The last code sent to the phone and not used yet, or null. */
    public String lastCode(String phone) {
        return codes.get(phone);
    }

    void useCode(String phone, String code) throws Fail {
        if (code == null || !code.equals(codes.get(phone))) throw new Fail(4, "验证码错误");
        codes.remove(phone);
    }

    // ---- works, likes, follows, comments

    public Work addWork(User user, int categoryId, String title, String... imgs) {
        Work w = new Work();
        w.id = nextId++;
        w.user = user;
        w.categoryId = categoryId;
        w.title = w.remark = title;
        Collections.addAll(w.imgs, imgs);
        works.put(w.id, w);
        return w;
    }

    Work visibleWork(int id, User viewer) throws Fail {
        Work w = works.get(id);
        if (w == null || !w.overt && w.user != viewer) throw new Fail(2, "作品不存在");
        return w;
    }

    void remove(Work w) {
        works.remove(w.id);
        comments.removeIf(c -> c.work == w);
        marks.removeIf(m -> m.work == w);
        for (List<Work> shared : sharedTo.values()) shared.remove(w);
    }

    /** Works passing the test, newest first. */
    List<Work> works(Predicate<Work> test) {
        List<Work> list = new ArrayList<>();
        for (Work w : works.values()) if (test.test(w)) list.add(0, w);
        return list;
    }

    /** Public works of a category (0: all), with (1) or without (0) video (-1: either), newest first. */
    List<Work> publicWorks(int categoryId, int hasVideo) {
        return works(w -> w.overt && (categoryId == 0 || w.categoryId == categoryId)
                && (hasVideo < 0 || hasVideo == (w.video.isEmpty() ? 0 : 1)));
    }

    public void shareTo(Device d, Work w) {
        List<Work> shared = sharedTo.computeIfAbsent(d.id, k -> new ArrayList<>());
        shared.remove(w);
        shared.add(0, w);
    }

    /** Turns a follow (work null) or a like on or off; answers whether it is now on. */
    public boolean toggle(User from, User to, Work work) {
        Mark m = null;
        for (Mark each : marks) if (each.from == from && each.to == to && each.work == work) m = each;
        if (m == null) {
            m = new Mark();
            m.from = from;
            m.to = to;
            m.work = work;
        } else {
            marks.remove(m);
            m.del = !m.del;
            m.time = now();
        }
        marks.add(m);
        return !m.del;
    }

    /** Marks passing the test, newest first (with undone ones if withUndone). */
    List<Mark> marks(boolean withUndone, Predicate<Mark> test) {
        List<Mark> list = new ArrayList<>();
        for (Mark m : marks) if ((withUndone || !m.del) && test.test(m)) list.add(0, m);
        return list;
    }

    boolean follows(User a, User b) {
        return !marks(false, m -> m.work == null && m.from == a && m.to == b).isEmpty();
    }

    /** 0: the viewer does not follow the user, 1: follows, 2: both follow each other. */
    int relation(User viewer, User u) {
        return !follows(viewer, u) ? 0 : follows(u, viewer) ? 2 : 1;
    }

    List<User> following(User u) {
        List<User> list = new ArrayList<>();
        for (Mark m : marks(false, m -> m.work == null && m.from == u)) list.add(m.to);
        return list;
    }

    List<User> fans(User u) {
        List<User> list = new ArrayList<>();
        for (Mark m : marks(false, m -> m.work == null && m.to == u)) list.add(m.from);
        return list;
    }

    List<Work> likedWorks(User u, User viewer) {
        List<Work> list = new ArrayList<>();
        for (Mark m : marks(false, m -> m.work != null && m.from == u)) {
            if (m.work.overt || m.work.user == viewer) list.add(m.work);
        }
        return list;
    }

    int likes(Work w) {
        return marks(false, m -> m.work == w).size();
    }

    public Comment comment(User user, Work work, Comment parent, String content) {
        Comment c = new Comment();
        c.id = nextId++;
        c.user = user;
        c.work = work;
        c.content = content;
        if (parent != null) {
            c.parent = parent;
            c.toContent = parent.content;
            c.toNickname = parent.user.nickname;
        }
        comments.add(c);
        return c;
    }

    Comment comment(int id) throws Fail {
        for (Comment c : comments) if (c.id == id) return c;
        throw new Fail(2, "评论不存在");
    }

    List<Comment> comments(Predicate<Comment> test) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) if (test.test(c)) list.add(0, c);
        return list;
    }

    // ---- devices and files

    /** A device with a name, not bound yet (an unknown id is bound under its own id as name). */
    public Device addDevice(String id, String name) {
        Device d = new Device();
        d.id = id;
        d.name = name;
        devices.put(id, d);
        return d;
    }

    /** Keeps a file and answers the URL it is served back on. */
    public String save(String name, byte[] data) {
        String key = (nextFile++) + name.replaceAll("^.*?(\\.\\w{1,5})?$", "$1");
        files.put(key, data);
        return FILES + key;
    }

    // ---- JSON as the app reads it

    JSONObject json(Work w, User viewer) throws JSONException {
        String category = categories.get(w.categoryId);
        return new JSONObject().put("id", w.id).put("user_id", w.user.id).put("author", w.user.nickname)
                .put("head_img", w.user.headImg).put("title", w.title).put("remark", w.remark)
                .put("category_id", w.categoryId).put("category_name", category == null ? "" : category)
                .put("cover_img", w.cover()).put("video", w.video).put("video_img", w.videoImg)
                .put("has_video", w.video.isEmpty() ? 0 : 1).put("img", new JSONArray(w.imgs))
                .put("likes_count", likes(w)).put("comment_count", comments(c -> c.work == w).size())
                .put("is_like", marks(false, m -> m.work == w && m.from == viewer).isEmpty() ? 0 : 1)
                .put("is_overt", w.overt ? 1 : 0).put("click_count", w.clicks).put("share_count", w.shares)
                .put("create_time", w.time);
    }

    JSONObject json(User u, User viewer) throws JSONException {
        return new JSONObject().put("id", u.id).put("nickname", u.nickname).put("head_img", u.headImg)
                .put("remark", u.remark).put("sex", u.sex).put("is_like", relation(viewer, u));
    }

    /** A user with the counts of the profile pages. */
    JSONObject info(User u, User viewer) throws JSONException {
        int likesAll = 0;
        for (Work w : works(w -> w.user == u)) likesAll += likes(w);
        return json(u, viewer).put("fans_count", fans(u).size()).put("like_user_count", following(u).size())
                .put("likes_count_all", likesAll).put("words_count", works(w -> w.user == u && (w.overt || u == viewer)).size())
                .put("like_words_count", likedWorks(u, viewer).size());
    }

    JSONObject json(Comment c, User viewer) throws JSONException {
        return new JSONObject().put("id", c.id).put("user_id", c.user.id).put("words_id", c.work.id)
                .put("nickname", c.user.nickname).put("head_img", c.user.headImg).put("content", c.content)
                .put("create_time", c.time).put("zan_count", c.zans.size()).put("is_zan", c.zans.contains(viewer) ? 1 : 0)
                .put("comment_id", c.parent == null ? 0 : c.parent.id)
                .put("to_content", c.toContent).put("to_nickname", c.toNickname);
    }

    /** What login and register answer: the token and the user's own data. */
    JSONObject session(User u) throws JSONException {
        return json(u, u).put("token", login(u)).put("account", u.account).put("mobile_tel", u.account);
    }

    interface Render<T> {
        JSONObject of(T item) throws JSONException;
    }

    /** One page (page from 1, size) of the list: {page, page_num, total, list}. */
    static <T> JSONObject page(List<T> all, Request r, Render<T> render) throws JSONException {
        int size = Math.max(1, r.intParam("size", 10)), page = Math.max(1, r.intParam("page", 1));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) list.put(render.of(all.get(i)));
        return new JSONObject().put("page", page).put("page_num", (all.size() + size - 1) / size)
                .put("total", all.size()).put("list", list);
    }

    /** A solid-colour PNG: the placeholder art of the seed. */
    static byte[] png(int rgb) throws IOException {
        int side = 96;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < side; y++) {
                out.write(0);
                for (int x = 0; x < side; x++) out.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 26, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(side).putInt(side).put((byte) 8).put((byte) 2).array());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
