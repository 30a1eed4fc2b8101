/*
 * Produces one device UUID per process and keeps it in private SharedPreferences so it survives
 * restarts. The first constructor call fills a static field under double-checked locking, and
 * later calls find it set and do nothing. getDeviceUuid then returns that shared value from any
 * instance.
 */
package com.example.loglib.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * @说明: 设备唯一标识：由 ANDROID_ID 得出（没有时随机生成），保存在配置里，同一设备始终不变
 */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";
    /**
     * volatile, so the double-checked locking in the constructor lets other threads see a fully
     * assigned value without entering the lock.
     */
    private static volatile UUID uuid;

    public DeviceUuidFactory(Context context) {
        if (uuid == null) {
            synchronized (DeviceUuidFactory.class) {
                if (uuid == null) {
                    SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    // A stored value wins, so the id stays the same even if ANDROID_ID later reads
                    // differently.
                    String id = prefs.getString(PREFS_DEVICE_ID, null);
                    if (id != null) {
                        uuid = UUID.fromString(id);
                    } else {
                        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        // nameUUIDFromBytes makes a name-based (MD5) UUID, so the same ANDROID_ID
                        // always maps to the same UUID. Without an ANDROID_ID a random UUID is
                        // used, and only the stored copy keeps it stable.
                        uuid = androidId != null ? UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8"))) : UUID.randomUUID();
                        // apply writes in the background; the field is already set, so this
                        // process does not wait for the write.
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply();
                    }
                }
            }
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
