/*
 * Each phase has an in-progress value, one or more outcomes, an error and a cancelled value,
 * except SAVE, which has no cancelled value.
 */
package com.teldelor.devro.audio;

/**
 * Status of a playlist manager's last LOAD, EXPAND or SAVE. Kept in SharedPreferences by name().
 */
public enum PlaylistStatus {
    /**
     * A renamed constant no longer matches a status already saved under its old name.
     */
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
