/*
 * Checks the shoe-size text: in a result an "x" becomes ⅔ and the true argument drops the system,
 * while a list entry's "x" becomes ⅓.
 */
package com.evmerex.sizebutton.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class ShoeStringHelperTest {
    @Test
    fun aResultCanLeaveItsSystemOff() {
        assertEquals("40 ⅔", ShoeStringHelper.formatShoeResultString("EU 40 x", true))
    }

    @Test
    fun aShortListEntryGetsTheOtherThird() {
        assertEquals(listOf("45 ⅓"), ShoeStringHelper.formatUnicodeCharsList(arrayListOf<ArrayList<*>>(arrayListOf("45 x"))))
    }
}
