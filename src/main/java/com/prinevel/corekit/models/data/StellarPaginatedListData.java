package com.prinevel.corekit.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A page of a list: subclasses add the list under its key; the paging totals sit beside it.
 */
public class StellarPaginatedListData extends StellarData {

    @Expose
    @SerializedName("total_entries")
    private int totalEntries;

    @Expose
    @SerializedName("total_pages")
    private int totalPages;

    @Expose
    @SerializedName("current_page")
    private int currentPage;

    @Expose
    @SerializedName("per_page")
    private int perPage;

    public int getTotalEntries() {
        return totalEntries;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
