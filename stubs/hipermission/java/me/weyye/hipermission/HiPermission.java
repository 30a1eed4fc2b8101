package me.weyye.hipermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for HiPermission (me.weyye.hipermission.HiPermission): asks Android for the listed
 * permissions that are not granted yet (through the headless PermissionActivity), then reports
 * onGuarantee / onDeny for each permission of the list and onFinish, or onClose when the request
 * was closed without an answer.
 */
public class HiPermission {

    private static List<PermissionItem> sItems;
    private static PermissionCallback sCallback;

    private final Context mContext;
    private List<PermissionItem> mItems = new ArrayList<>();

    private HiPermission(Context context) {
        mContext = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission permissions(List<PermissionItem> items) {
        mItems = items;
        return this;
    }

    /**
     * Asks the system straight away, with no screen of its own, and never uses permissionName or
     * permissionIconRes. The library's HiPermission first shows its own dialog listing the
     * permissions with their names and icons.
     */
    public void checkMutiPermission(PermissionCallback callback) {
        ArrayList<String> missing = new ArrayList<>();
        for (PermissionItem item : mItems) {
            if (ContextCompat.checkSelfPermission(mContext, item.permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(item.permission);
            }
        }
        if (missing.isEmpty()) {
            report(mItems, callback, new String[0], new int[0]);
            return;
        }
        sItems = mItems;
        sCallback = callback;
        Intent intent = new Intent(mContext, PermissionActivity.class)
                .putExtra(PermissionActivity.PERMISSIONS, missing.toArray(new String[0]));
        if (!(mContext instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /** PermissionActivity 拿到系统的结果后调用；结果为空表示请求被关掉 */
    static void onResult(String[] asked, int[] results) {
        PermissionCallback callback = sCallback;
        List<PermissionItem> items = sItems;
        sCallback = null;
        sItems = null;
        if (callback == null) return;
        if (results.length == 0) {
            callback.onClose();
        } else {
            report(items, callback, asked, results);
        }
    }

    /** 没有请求的权限是早已授予的 */
    private static void report(List<PermissionItem> items, PermissionCallback callback, String[] asked, int[] results) {
        List<String> askedList = Arrays.asList(asked);
        for (int i = 0; i < items.size(); i++) {
            String permission = items.get(i).permission;
            int index = askedList.indexOf(permission);
            if (index < 0 || results[index] == PackageManager.PERMISSION_GRANTED) {
                callback.onGuarantee(permission, i);
            } else {
                callback.onDeny(permission, i);
            }
        }
        callback.onFinish();
    }
}
