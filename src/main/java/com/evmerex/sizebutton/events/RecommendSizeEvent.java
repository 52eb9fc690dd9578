package com.evmerex.sizebutton.events;

import com.evmerex.sizequeryandroid.model.SaveRecommendResponse;

/**
 * Posted on EventBus when a person finishes the form: the product and the size service's answer.
 */
public class RecommendSizeEvent {

    private String productId;
    private SaveRecommendResponse response;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public SaveRecommendResponse getResponse() {
        return response;
    }

    public void setResponse(SaveRecommendResponse response) {
        this.response = response;
    }
}
