package io.lanrara.common.web.response;

import java.util.List;

/**
 * A service's answer to a search form F: one page of rows, or the error when the request failed.
 */
public class ResponseListWrapper<T, F> {

    protected List<T> list;
    protected ResponseError error;

    public boolean isError() {
        // Only error decides failure. A null list without an error is still a success.
        return error != null;
    }

    public ResponseError getError() {
        return error;
    }

    public void setError(ResponseError error) {
        this.error = error;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
