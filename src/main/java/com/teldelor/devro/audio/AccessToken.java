/*
 * Stateless token; same-package code creates it through the byte constructor, which ignores its
 * argument.
 */
package com.teldelor.devro.audio;

public final class AccessToken {
    private AccessToken() {
    }

    AccessToken(byte b) {
        this();
    }
}
