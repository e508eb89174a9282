package com.teldelor.devro.audio;

/**
 * A request a screen keeps while it waits; Audio87382 and Audio87399 only declare a field of it.
 */
final class PendingRequest {
}
