package com.pelvano.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions that are not granted yet and runs the action when they are answered
 * (the activity hands the answers on through notifyPermissionsChange). With all granted, the
 * action runs at once.
 */
public class PermissionsManager {

    private static PermissionsManager instance;
    private final List<PermissionsResultAction> actions = new ArrayList<PermissionsResultAction>();

    public static PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                       PermissionsResultAction action) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                action.waitFor(permission);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        actions.add(action);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), 1);
    }

    public void notifyPermissionsChange(String[] permissions, int[] results) {
        for (int i = 0; i < permissions.length; i++) {
            Permissions result = results[i] == PackageManager.PERMISSION_GRANTED
                    ? Permissions.GRANTED : Permissions.DENIED;
            for (int j = actions.size() - 1; j >= 0; j--) {
                if (actions.get(j).onResult(permissions[i], result)) {
                    actions.remove(j);
                }
            }
        }
    }
}
