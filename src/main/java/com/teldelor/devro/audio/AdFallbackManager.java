/*
 * Keeps one static, lazily created slot per ad network and passes activity lifecycle events on to
 * whichever slots are filled, so networks that were never created are skipped. dispatchStart,
 * dispatchStop and dispatchPause each walk the same fixed order, from admobNetwork to
 * nexageNetwork. As a FallbackListener it also steps a shared fallbackIndex each time a fallback
 * is requested, and resetFallback puts that index back to zero. All state is static, so every
 * instance and every caller share the same networks and the same index.
 */
package com.teldelor.devro.audio;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements FallbackListener {
    /**
     * Constant false here; it feeds maxFallbackIndex and gates the only branch in showNextFallback
     * that picks a network.
     */
    private static final boolean limitedFallback = false;
    /**
     * Position of the last fallback attempted; being static, it carries across calls and instances
     * until resetFallback zeroes it.
     */
    private static int fallbackIndex = 0;
    /**
     * Math.max(0, 9) with limitedFallback false, or Math.max(1, 9) if it were true; both give 9,
     * the highest index the fallback loop reaches.
     */
    private static final int maxFallbackIndex = Math.max(limitedFallback ? 1 : 0, 9);
    /**
     * All slots start null and are private, so the only assignment is leadBoltNetwork in
     * showNextFallback; each dispatch method skips a null slot.
     */
    private static FacebookNetwork facebookNetwork = null;
    private static MdotMNetwork mdotmNetwork = null;
    private static RevmobNetwork revmobNetwork = null;
    private static DisabledNetworkOne disabledNetworkOne = null;
    private static LeadBoltNetwork leadBoltNetwork = null;
    private static NexageNetwork nexageNetwork = null;
    private static DisabledNetworkTwo disabledNetworkTwo = null;
    private static HeyzapNetwork heyzapNetwork = null;
    private static DisabledNetworkThree disabledNetworkThree = null;
    private static DisabledNetworkFour disabledNetworkFour = null;
    private static DisabledNetworkFive disabledNetworkFive = null;
    private static AdColonyNetwork adColonyNetwork = null;
    private static IAdYieldNetwork iAdYieldNetwork = null;
    private static InMobiNetwork inMobiNetwork = null;
    private static AdmobNetwork admobNetwork = null;

    static void checkStart() {
    }

    /**
     * Forwards onActivityStart to every non-null slot in a fixed order; the null checks let
     * networks that were never created be left out without error.
     */
    static void dispatchStart(Activity activity) {
        if (admobNetwork != null) {
            admobNetwork.onActivityStart(activity);
        }
        if (heyzapNetwork != null) {
            heyzapNetwork.onActivityStart(activity);
        }
        if (inMobiNetwork != null) {
            inMobiNetwork.onActivityStart(activity);
        }
        if (iAdYieldNetwork != null) {
            iAdYieldNetwork.onActivityStart(activity);
        }
        if (disabledNetworkOne != null) {
            disabledNetworkOne.onActivityStart(activity);
        }
        if (mdotmNetwork != null) {
            mdotmNetwork.onActivityStart(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityStart(activity);
        }
        if (facebookNetwork != null) {
            facebookNetwork.onActivityStart(activity);
        }
        if (disabledNetworkFour != null) {
            disabledNetworkFour.onActivityStart(activity);
        }
        if (revmobNetwork != null) {
            revmobNetwork.onActivityStart(activity);
        }
        if (disabledNetworkFive != null) {
            disabledNetworkFive.onActivityStart(activity);
        }
        if (adColonyNetwork != null) {
            adColonyNetwork.onActivityStart(activity);
        }
        if (disabledNetworkThree != null) {
            disabledNetworkThree.onActivityStart(activity);
        }
        if (disabledNetworkTwo != null) {
            disabledNetworkTwo.onActivityStart(activity);
        }
        if (nexageNetwork != null) {
            nexageNetwork.onActivityStart(activity);
        }
    }

    static void checkStop() {
        if (facebookNetwork != null) {
        }
        if (mdotmNetwork != null) {
        }
        if (revmobNetwork != null) {
        }
        if (disabledNetworkOne != null) {
        }
        if (leadBoltNetwork != null) {
        }
        if (nexageNetwork != null) {
        }
        if (disabledNetworkTwo != null) {
        }
        if (heyzapNetwork != null) {
        }
        if (disabledNetworkThree != null) {
        }
        if (disabledNetworkFour != null) {
        }
        if (disabledNetworkFive != null) {
        }
        if (adColonyNetwork != null) {
        }
        if (inMobiNetwork != null) {
        }
        if (admobNetwork != null) {
        }
        if (iAdYieldNetwork != null) {
        }
    }

    /**
     * Same order and null checks as dispatchStart, forwarding onActivityStop instead.
     */
    static void dispatchStop(Activity activity) {
        if (admobNetwork != null) {
            admobNetwork.onActivityStop(activity);
        }
        if (heyzapNetwork != null) {
            heyzapNetwork.onActivityStop(activity);
        }
        if (inMobiNetwork != null) {
            inMobiNetwork.onActivityStop(activity);
        }
        if (iAdYieldNetwork != null) {
            iAdYieldNetwork.onActivityStop(activity);
        }
        if (disabledNetworkOne != null) {
            disabledNetworkOne.onActivityStop(activity);
        }
        if (mdotmNetwork != null) {
            mdotmNetwork.onActivityStop(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityStop(activity);
        }
        if (facebookNetwork != null) {
            facebookNetwork.onActivityStop(activity);
        }
        if (disabledNetworkFour != null) {
            disabledNetworkFour.onActivityStop(activity);
        }
        if (revmobNetwork != null) {
            revmobNetwork.onActivityStop(activity);
        }
        if (disabledNetworkFive != null) {
            disabledNetworkFive.onActivityStop(activity);
        }
        if (adColonyNetwork != null) {
            adColonyNetwork.onActivityStop(activity);
        }
        if (disabledNetworkThree != null) {
            disabledNetworkThree.onActivityStop(activity);
        }
        if (disabledNetworkTwo != null) {
            disabledNetworkTwo.onActivityStop(activity);
        }
        if (nexageNetwork != null) {
            nexageNetwork.onActivityStop(activity);
        }
    }

    /**
     * Same order and null checks again, forwarding onActivityPause.
     */
    static void dispatchPause(Activity activity) {
        if (admobNetwork != null) {
            admobNetwork.onActivityPause(activity);
        }
        if (heyzapNetwork != null) {
            heyzapNetwork.onActivityPause(activity);
        }
        if (inMobiNetwork != null) {
            inMobiNetwork.onActivityPause(activity);
        }
        if (iAdYieldNetwork != null) {
            iAdYieldNetwork.onActivityPause(activity);
        }
        if (disabledNetworkOne != null) {
            disabledNetworkOne.onActivityPause(activity);
        }
        if (mdotmNetwork != null) {
            mdotmNetwork.onActivityPause(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityPause(activity);
        }
        if (facebookNetwork != null) {
            facebookNetwork.onActivityPause(activity);
        }
        if (disabledNetworkFour != null) {
            disabledNetworkFour.onActivityPause(activity);
        }
        if (revmobNetwork != null) {
            revmobNetwork.onActivityPause(activity);
        }
        if (disabledNetworkFive != null) {
            disabledNetworkFive.onActivityPause(activity);
        }
        if (adColonyNetwork != null) {
            adColonyNetwork.onActivityPause(activity);
        }
        if (disabledNetworkThree != null) {
            disabledNetworkThree.onActivityPause(activity);
        }
        if (disabledNetworkTwo != null) {
            disabledNetworkTwo.onActivityPause(activity);
        }
        if (nexageNetwork != null) {
            nexageNetwork.onActivityPause(activity);
        }
    }

    static void clear() {
    }

    @Override
    public void showNextFallback(Activity activity, View view) {
        // A null view ends the call at once and leaves fallbackIndex unchanged.
        if (view != null) {
            AdNetwork network = null;
            // The index advances before the search, so the first call after a reset starts at 1;
            // for example, index 0 gives i = 1, and the loop runs i = 1 through 9.
            int i = fallbackIndex + 1;
            fallbackIndex = i;
            while (i <= maxFallbackIndex) {
                // A network is chosen only when limitedFallback is true and i equals -1; with the
                // constant false this test fails for every i, so the loop runs out and network
                // stays null.
                if (limitedFallback && i == -1) {
                    fallbackIndex = i;
                    // Created on first use and kept in the static slot, so later calls and the
                    // lifecycle dispatchers reuse the same instance.
                    if (leadBoltNetwork == null) {
                        leadBoltNetwork = new LeadBoltNetwork();
                    }
                    network = leadBoltNetwork;
                    break;
                }
                i++;
            }
            if (network != null) {
                // Registers this manager as the network's listener and flags the network as a
                // fallback before any ad is shown.
                network.listener = this;
                network.isFallback = true;
            }
            if (network != null) {
                // The ad goes into the child of view whose id the network reports; if view holds
                // no such child, showAd is not called.
                View container = view.findViewById(network.getContainerId());
                if (container != null) {
                    network.showAd(activity, container);
                }
            }
        }
    }

    @Override
    public void resetFallback() {
        // Sets the index back to zero, so the next showNextFallback search begins again at 1.
        fallbackIndex = 0;
    }
}
