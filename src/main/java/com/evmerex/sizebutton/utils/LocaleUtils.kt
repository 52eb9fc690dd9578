/*
 * Returns the language code of the device's primary locale. On API 24 and above it reads the first
 * entry of the default LocaleList, and on older versions it reads Locale.getDefault().
 */
package com.evmerex.sizebutton.utils

import android.os.Build
import android.os.LocaleList
import java.util.Locale

class LocaleUtils {

    companion object {

        fun getCurrentLanguage(): String {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList.getDefault().get(0).language
            } else {
                Locale.getDefault().language
            }
        }

    }

}
