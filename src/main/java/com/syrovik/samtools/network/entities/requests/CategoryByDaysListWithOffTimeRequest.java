package com.syrovik.samtools.network.entities.requests;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The apply-by-days body whose categories carry off_time windows.
 */
public class CategoryByDaysListWithOffTimeRequest {
    @SerializedName("content_category_list")
    private ArrayList<ContentCategoryDaysWithOffTimeRequest> contentCategoryList;
    @SerializedName("days")
    private ArrayList<Integer> days = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4, 5, 6));

    /**
     * As in CategoryByDaysListRequest, fewer than two days keeps all seven.
     */
    public CategoryByDaysListWithOffTimeRequest(List<ContentCategoryDaysWithOffTimeRequest> categories, ArrayList<Integer> selectedDays) {
        if (selectedDays != null && selectedDays.size() > 1)
            days = selectedDays;
        contentCategoryList = new ArrayList<>(categories);
    }
}
