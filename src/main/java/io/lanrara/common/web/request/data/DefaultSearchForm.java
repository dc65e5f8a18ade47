/*
 * Mutable paging form; withPageSize returns this same object, so it can be chained right after
 * construction.
 */
package io.lanrara.common.web.request.data;

/**
 * Paging of a search: page numbers start at 0.
 */
public class DefaultSearchForm {

    protected int page;
    /**
     * Twenty rows per page unless withPageSize sets another size.
     */
    protected int pageSize = 20;

    public DefaultSearchForm withPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }
}
