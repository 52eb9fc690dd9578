package com.evmerex.sizebutton.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class ShoeStringHelperTest {
    @Test
    fun aResultWithAFractionMarkGetsOneOrTwoThirds() {
        assertEquals("EU 40 ⅔", ShoeStringHelper.formatShoeResultString("EU 40 x", false))
        assertEquals("40 ⅔", ShoeStringHelper.formatShoeResultString("EU 40 x", true))
        assertEquals("EU 41 ⅓", ShoeStringHelper.formatShoeResultString("EU 41 x", false))
        assertEquals("EU 42", ShoeStringHelper.formatShoeResultString("EU 42", true))
    }

    @Test
    fun theSizeListKeepsWholeSizesAndMarksTheThirds() {
        val sizes = arrayListOf<ArrayList<*>>(arrayListOf("44 x", 28.3), arrayListOf("45 x"), arrayListOf("42"), arrayListOf("7.5"))
        assertEquals(listOf("44 ⅔", "45 ⅓", "42", "7.5"), ShoeStringHelper.formatUnicodeCharsList(sizes))
    }
}
