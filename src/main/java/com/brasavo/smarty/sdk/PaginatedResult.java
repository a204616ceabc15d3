/*
 * One page of results from a paged server request: the total count over all pages, the page number
 * and size as the server reported them, and this page's items. createFromSFSObject reads those
 * fields and delegates each element of "content" to a ResultConstructor, so the same class serves
 * any item type.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

class PaginatedResult<Result> {

    private int totalNumberOfResults;
    private int page;
    private int pageSize;
    private List<Result> content;

    /**
     * Per-item parser supplied by the caller; MatchHistoryManager, for example, maps each entry to
     * a MatchHistoryRecord.
     */
    interface ResultConstructor<Result> {
        Result createFromSFSObject(ISFSObject sfsObject);
    }

    static <Result> PaginatedResult<Result> createFromSFSObject(
            ISFSObject sfsObject,
            ResultConstructor<Result> resultConstructor) {

        List<Result> content = new ArrayList<>();
        int total = sfsObject.getInt("total");
        int page = sfsObject.getInt("page");
        int pageSize = sfsObject.getInt("pageSize");

        ISFSArray sfsContent = sfsObject.getSFSArray("content");
        // Items keep the server array order; an empty array gives a page with no content but still
        // carrying the totals.
        for (int i = 0; i < sfsContent.size(); i++) {
            content.add(resultConstructor.createFromSFSObject(sfsContent.getSFSObject(i)));
        }

        return new PaginatedResult<>(total, page, pageSize, content);
    }

    PaginatedResult(int totalNumberOfResults, int page, int pageSize, List<Result> content) {
        this.totalNumberOfResults = totalNumberOfResults;
        this.page = page;
        this.pageSize = pageSize;
        this.content = Collections.unmodifiableList(content);
    }

    @Override
    public String toString() {
        // Example: total 25, page 2, pageSize 10 gives "{PaginatedResult total: 25, page: 2,
        // pageSize: 10, content: [...]}"; Locale.US keeps the digits ASCII whatever the device
        // locale.
        return String.format(
                Locale.US,
                "{%s total: %d, page: %d, pageSize: %d, content: %s}",
                getClass().getSimpleName(),
                getTotalNumberOfResults(),
                getPage(),
                getPageSize(),
                getContent());
    }

    public int getTotalNumberOfResults() {
        return totalNumberOfResults;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() { return pageSize; }

    public List<Result> getContent() {
        return content;
    }
}
