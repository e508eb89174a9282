/*
 * Names how a playlist is loaded; AUTOMATIC is currently the only mode.
 */
package com.teldelor.devro.audio;

public enum PlaylistLoadMode {
    AUTOMATIC
}
