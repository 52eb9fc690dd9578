package com.evmerex.sizebutton.listeners

import com.evmerex.sizequeryandroid.model.SaveRecommendResponse

/**
 * Evmerex button listener interface.
 * It's responsible for capture button events, with rest response data.
 */
interface EvmerexButtonListenerAdapter {

    /**
     * It's callback when the user has select product size, and return a recommendation.
     * @param productId: An String that represent product unique id.
     * @param saveRecommendResponse: An Object class that
     * represent rest response data with product recommended.
     */
    fun onRecommendedSize(productId: String?, saveRecommendResponse: SaveRecommendResponse?)

}
