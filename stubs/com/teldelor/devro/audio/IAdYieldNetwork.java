/*
 * Stand-in for the IAdYield ad network adapter that AdFallbackManager names. Ad services are not
 * rebuilt here: this serves no ad. It is always unavailable, has container id 0 and refuses every
 * ad: it is DisabledNetworkOne under the name AdFallbackManager gives.
 */
package com.teldelor.devro.audio;

public final class IAdYieldNetwork extends DisabledNetworkOne {
}
