package com.teldelor.devro.audio;

/**
 * Handed to AdNetwork.attachAd to hear about the attached ad.
 */
interface AdCallback {
}
