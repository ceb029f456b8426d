package com.pelvano.permission;

/**
 * Outcome of a permission check.
 */
enum Permissions {
    // Granted
    GRANTED,

    // Not granted
    DENIED,

    /**
     * Permission name not recognised by the check.
     */
    NOT_FOUND
}
