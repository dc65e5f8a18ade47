package io.lanrara.common.web.response;

/**
 * A service's answer: its data, or the error when the request failed.
 */
public class ResponseWrapper<T> {

    protected T data;
    protected ResponseError error;

    /**
     * Failure is decided by error alone, so check isError before reading data.
     */
    public boolean isError() {
        return error != null;
    }

    public ResponseError getError() {
        return error;
    }

    public void setError(ResponseError error) {
        this.error = error;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
