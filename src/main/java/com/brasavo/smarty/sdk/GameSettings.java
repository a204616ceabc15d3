/*
 * Immutable value holding a lobby's player count. Equality and hash depend only on that count, so
 * two settings with the same count are interchangeable as map keys or extras.
 */
package com.brasavo.smarty.sdk;

import java.io.Serializable;
import java.util.Locale;

/**
 * Settings of a lobby to create; travels as an Intent extra.
 */
public class GameSettings implements Serializable {
    /**
     * Explicit serial version; without it, Java derives one from the class structure.
     */
    private static final long serialVersionUID = 1L;

    private final int numOfPlayers;

    public GameSettings(int numOfPlayers) {
        this.numOfPlayers = numOfPlayers;
    }

    public int getNumOfPlayers() {
        return numOfPlayers;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GameSettings && ((GameSettings) o).numOfPlayers == numOfPlayers;
    }

    @Override
    public int hashCode() {
        return numOfPlayers;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "{%s numOfPlayers: %d}", getClass().getSimpleName(), numOfPlayers);
    }
}
