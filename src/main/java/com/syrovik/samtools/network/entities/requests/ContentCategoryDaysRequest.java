/*
 * Gson request body that pairs one content category id with its block policy.
 */
package com.syrovik.samtools.network.entities.requests;

import com.google.gson.annotations.SerializedName;

public class ContentCategoryDaysRequest {

    public ContentCategoryDaysRequest(int categoryId, boolean blocked) {
        // 1 when blocked, 0 otherwise, as in ContentServicesDaysRequest.
        this.masterPolicy = blocked ? 1 : 0;
        this.categoryId = categoryId;
    }

    /**
     * Serialized in field order, for example {"category":7,"master_policy":1} for category 7 when
     * blocked.
     */
    @SerializedName("category")
    private int categoryId;
    @SerializedName("master_policy")
    private int masterPolicy;
}
