/*
 * Checks that IntLookup reports zero for a key whose count was never set.
 */
package com.socialize.ui.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IntLookupTest {

    @Test
    public void aKeyNotCountedIsZeroBeforeAnyCountsAreSet() {
        assertEquals(0, new IntLookup().getCount("likes"));
    }
}
