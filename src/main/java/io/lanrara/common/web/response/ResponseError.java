/*
 * A plain mutable holder of two error texts, a short message and a longer detail. ResponseWrapper
 * and ResponseListWrapper treat any non-null instance as a failure.
 */
package io.lanrara.common.web.response;

/**
 * What a service reports when a request failed.
 */
public class ResponseError {

    protected String message;
    protected String detailMessage;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDetailMessage() {
        return detailMessage;
    }

    public void setDetailMessage(String detailMessage) {
        this.detailMessage = detailMessage;
    }
}
