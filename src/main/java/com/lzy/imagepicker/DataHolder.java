/*
 * Process-wide singleton map from a string id to a list. save replaces any list under the same id,
 * retrieve returns null for an unknown id, and entries stay until they are overwritten.
 */
package com.lzy.imagepicker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在界面之间传递大列表（放进 Intent 会超出大小限制）。
 */
public class DataHolder {

    private static final DataHolder mInstance = new DataHolder();
    private Map<String, List> data = new HashMap<>();

    public static DataHolder getInstance() {
        return mInstance;
    }

    public void save(String id, List object) {
        data.put(id, object);
    }

    public List retrieve(String id) {
        return data.get(id);
    }
}
