/*
 * Stateless token; same-package code creates it through the byte constructor, which ignores its
 * argument.
 */
package com.teldelor.devro.audio;

public final class SecondAccessToken {
    private SecondAccessToken() {
    }

    SecondAccessToken(byte b) {
        this();
    }
}
