package com.taltator.addapptr;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the ad mediation framework's consent store: whether consent is required (e.g.
 * GDPR) and what the user answered for each ad network. The host sets both.
 */
public final class ConsentHelper {
    private static boolean consentRequired;
    private static final Map<AdNetwork, AATKit.Consent> consents = new EnumMap<>(AdNetwork.class);

    private ConsentHelper() {
    }

    public static synchronized void setConsentRequired(boolean required) {
        consentRequired = required;
    }

    /** Stores the user's answer for a network; null forgets it. */
    public static synchronized void setConsentForNetwork(AdNetwork network, AATKit.Consent consent) {
        consents.put(network, consent);
    }

    public static synchronized boolean isConsentRequired() {
        return consentRequired;
    }

    /** Returns null while the user has not answered for the network. */
    public static synchronized AATKit.Consent getConsentForNetwork(AdNetwork network) {
        return consents.get(network);
    }
}
