/*
 * Checks that diffs between consecutive Data states, applied in order to a receiver's copy,
 * rebuild each state, even when key w switches between null, nested Data and an int.
 */
package com.brasavo.smarty.game;

import static org.junit.Assert.assertEquals;

import com.brasavo.smarty.sdk.Data;

import org.junit.Test;

public class DataDiffTest {

    /** The receiver keeps its own copy, patched by each diff, as the game's remote classes do. */
    @Test
    public void typeChangeToNestedDataAndBackArrivesWhole() {
        Data nested = new Data();
        nested.putInt("x", 7);
        Data[] states = {new Data(), new Data(), new Data(), new Data(), new Data()};
        states[0].putData("w", null);
        states[1].putData("w", nested);
        states[2].putInt("w", 3);
        states[3].putData("w", nested);
        states[4].putData("w", null);

        // Seeds the receiver from an empty Data, so the loop starts from a copy equal to state 0.
        Data received = DataDiff.applyDiff(new Data(), DataDiff.createDiff(new Data(), states[0]));
        for (int i = 1; i < states.length; i++) {
            received = DataDiff.applyDiff(received, DataDiff.createDiff(states[i - 1], states[i]));
            assertEquals(states[i].toString(), received.toString());
        }
    }
}
