package me.weyye.hipermission;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * Stands in for HiPermission's request screen (me.weyye.hipermission): a transparent Activity with
 * no content that asks Android for the permissions in its extra and hands the answer to HiPermission.
 */
public class PermissionActivity extends Activity {

    static final String PERMISSIONS = "permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(PERMISSIONS), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        HiPermission.onResult(permissions, grantResults);
        finish();
    }
}
