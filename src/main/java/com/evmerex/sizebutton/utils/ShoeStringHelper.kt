/*
 * Rewrites shoe size strings so that a trailing fraction becomes a single Unicode fraction glyph.
 * The size number picks the glyph: two thirds for the listed sizes and one third for the rest.
 * This applies both to a single result string and to the first entry of each row in a list.
 */
package com.evmerex.sizebutton.utils

object ShoeStringHelper {

    private const val DELIMITER_BLANK_SPACE = " "

    // Sizes whose fraction is shown as two thirds; all others get one third
    private val twoThirdSizes: Array<Int>
        get() = arrayOf(36, 40, 44, 48, 52, 54, 55)

    /**
     * Only strings with at least three space-separated parts change. Part two must parse as an
     * integer, or toInt throws. Example: "EU 40 x" becomes "EU 40" plus the two-thirds glyph, or
     * just "40" plus the glyph when ignoreCountrySystem is set. Parts after the third are dropped.
     */
    fun formatShoeResultString(result: String, ignoreCountrySystem: Boolean): String {
        val parts = result.split(DELIMITER_BLANK_SPACE)
        var parsedResult = result
        if (parts.size > 2) {
            val sizeToVerify = parts[1].toInt()
            val fractionGlyph = String(Character.toChars(if (sizeToVerify in twoThirdSizes) 0x2154 else 0x2153))
            parsedResult = if (ignoreCountrySystem) "${parts[1]}${DELIMITER_BLANK_SPACE}${fractionGlyph}"
            else "${parts[0]}${DELIMITER_BLANK_SPACE}${parts[1]}${DELIMITER_BLANK_SPACE}${fractionGlyph}"
        }
        return parsedResult
    }

    /**
     * Each inner list must have a String as its first element, or the cast throws. If that string
     * contains a space, its first token must be an integer, and everything after that token is
     * replaced by the glyph.
     */
    fun formatUnicodeCharsList(list: ArrayList<ArrayList<*>>): List<String> {
        return list.map {
            var result = ""
            it[0].let {
                val parsedResult = (it as String).split(DELIMITER_BLANK_SPACE)
                if (parsedResult.size > 1) {
                    val sizeToVerify = parsedResult[0].toInt()
                    val fractionGlyph = String(Character.toChars(if (sizeToVerify in twoThirdSizes) 0x2154 else 0x2153))
                    result = "${parsedResult[0]} $fractionGlyph"
                } else {
                    result = it
                }
            }
            result
        }
    }

}
