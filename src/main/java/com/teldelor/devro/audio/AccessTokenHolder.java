/*
 * Holds one shared AccessToken, created when this class initializes.
 */
package com.teldelor.devro.audio;

final class AccessTokenHolder {
    public static final AccessToken INSTANCE = new AccessToken((byte) 0);
}
