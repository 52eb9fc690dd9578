package com.evmerex.sizebutton.ui.dialog

import android.app.Activity

import androidx.appcompat.app.AlertDialog

import com.evmerex.sizebutton.R

/**
 * Tells a person how the measures they type are used.
 */
class PrivacyDialog {

    fun show(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.privacy_title)
            .setMessage(R.string.privacy_text)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
