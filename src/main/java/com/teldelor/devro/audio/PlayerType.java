/*
 * Kinds of player; STREAM is the only one declared.
 */
package com.teldelor.devro.audio;

public enum PlayerType {
    STREAM
}
