package me.weyye.hipermission;

/**
 * Stands in for HiPermission's PermissionCallback (me.weyye.hipermission): the outcome of
 * HiPermission.checkMutiPermission.
 */
public interface PermissionCallback {

    /** 用户关掉了权限请求（没有选择） */
    void onClose();

    /** 每个权限都已报告 */
    void onFinish();

    /** position: 权限在列表中的位置 */
    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
