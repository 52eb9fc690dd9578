package com.evmerex.sizebutton.model

/**
 * What EvmerexButton.initialize needs: the product, the user, and optional drawable ids for the
 * form's logo and the button's icon.
 */
class EvmerexButtonConfiguration {

    var productId: String? = null
    var user: String? = null
    var logoResId: Int? = null
    var iconResId: Int? = null

}
