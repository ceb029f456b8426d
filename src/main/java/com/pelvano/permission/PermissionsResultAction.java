package com.pelvano.permission;

import java.util.HashSet;
import java.util.Set;

/**
 * What to do once the requested permissions are answered: onGranted when all are granted,
 * onDenied for the first one denied.
 */
public abstract class PermissionsResultAction {

    private final Set<String> pending = new HashSet<String>();

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    void waitFor(String permission) {
        pending.add(permission);
    }

    /**
     * Takes one answer; true when the action is finished.
     */
    boolean onResult(String permission, Permissions result) {
        if (!pending.remove(permission)) {
            return false;
        }
        if (result == Permissions.DENIED) {
            onDenied(permission);
            return true;
        }
        if (pending.isEmpty()) {
            onGranted();
            return true;
        }
        return false;
    }
}
