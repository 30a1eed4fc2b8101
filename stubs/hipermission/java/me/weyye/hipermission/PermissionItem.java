package me.weyye.hipermission;

/**
 * Stands in for HiPermission's PermissionItem (me.weyye.hipermission): one permission to ask for,
 * with an optional label and icon.
 */
public class PermissionItem {

    public final String permission;
    public final String permissionName;
    public final int permissionIconRes;

    public PermissionItem(String permission) {
        this(permission, "", 0);
    }

    public PermissionItem(String permission, String permissionName, int permissionIconRes) {
        this.permission = permission;
        this.permissionName = permissionName;
        this.permissionIconRes = permissionIconRes;
    }
}
