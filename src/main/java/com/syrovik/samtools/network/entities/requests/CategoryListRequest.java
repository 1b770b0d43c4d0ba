/*
 * Expands each category into seven per-day rules, days 0 through 6, each carrying the category's
 * blocked flag.
 */
package com.syrovik.samtools.network.entities.requests;

import com.google.gson.annotations.SerializedName;
import com.syrovik.samtools.network.entities.Category;
import com.syrovik.samtools.network.entities.ParentalControlContentCategory;

import java.util.ArrayList;
import java.util.List;

public class CategoryListRequest {
    /**
     * Remains null when the input list is null or empty.
     */
    @SerializedName("content_category_list")
    private ArrayList<ParentalControlContentCategory> contentCategoryList = null;

    public CategoryListRequest(List<Category> categories) {
        if (categories != null && categories.size() > 0) {
            contentCategoryList = new ArrayList<>();
            for (Category category : categories) {
                // Two categories produce 14 entries. Through the day constructor, blocked becomes
                // policy 1 and unblocked becomes 2.
                for (int i = 0; i < 7; i++) {
                    contentCategoryList.add(new ParentalControlContentCategory(category.getId(), i, category.shouldBlock()));
                }
            }
        }
    }
}
