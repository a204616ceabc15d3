package com.taltator.addapptr;

/**
 * Stand-in for the ad mediation framework's AATKit entry class: only its consent values, which
 * the adapters compare.
 */
public final class AATKit {
    private AATKit() {
    }

    /** A user's consent answer for an ad network. */
    public enum Consent {
        OBTAINED,
        WITHHELD
    }
}
