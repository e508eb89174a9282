/*
 * There is a single constant, so a field of this type is either CANCELLED or null.
 */
package com.teldelor.devro.audio;

/**
 * Set on a running PlaylistFile task to ask it to stop (null while it runs on).
 */
public enum CancelState {
    CANCELLED
}
