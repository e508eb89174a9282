/*
 * Holds one shared SecondAccessToken, created when this class initializes.
 */
package com.teldelor.devro.audio;

final class SecondAccessTokenHolder {
    public static final SecondAccessToken INSTANCE = new SecondAccessToken((byte) 0);
}
