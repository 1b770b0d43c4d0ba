/*
 * Request body that pairs category block settings with the day indices they apply to. Both
 * constructors pick a day list and pass it with the categories to initData. initData replaces the
 * default days only when the list is non-empty, and turns each Category into a
 * ContentCategoryDaysRequest from its id and shouldBlock flag.
 */
package com.syrovik.samtools.network.entities.requests;

import com.google.gson.annotations.SerializedName;
import com.syrovik.samtools.network.entities.Category;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoryByDaysListRequest {
    @SerializedName("content_category_list")
    private ArrayList<ContentCategoryDaysRequest> contentCategoryList = null;
    @SerializedName("days")
    private ArrayList<Integer> days = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4, 5, 6));

    public enum DaysMode {
        WEEK_DAYS,
        ALL_WEEK,
        WEEKEND
    }

    public CategoryByDaysListRequest(List<Category> categories, ArrayList<Integer> selectedDays) {
        initData(categories, selectedDays);
    }

    public CategoryByDaysListRequest(List<Category> categories, DaysMode daysMode) {
        ArrayList<Integer> selectedDays;
        // WEEK_DAYS sends 0-3, WEEKEND sends 4-6, and ALL_WEEK takes the default branch with all
        // seven. A null daysMode throws NullPointerException here.
        switch (daysMode) {
            case WEEK_DAYS:
                selectedDays = new ArrayList<>(Arrays.asList(0, 1, 2, 3));
                break;
            case WEEKEND:
                selectedDays = new ArrayList<>(Arrays.asList(4, 5, 6));
                break;
            default:
                selectedDays = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4, 5, 6));
                break;
        }
        initData(categories, selectedDays);
    }

    private void initData(List<Category> categories, ArrayList<Integer> selectedDays) {
        // A null or empty list is ignored and all seven are kept. For example, [3] sends only
        // day 3.
        if (selectedDays != null && selectedDays.size() > 0)
            days = selectedDays;
        // A null or empty categories list leaves contentCategoryList null.
        if (categories != null && categories.size() > 0) {
            contentCategoryList = new ArrayList<>();
            for (Category category : categories) {
                // Reads the public fields directly, so the blocked flag of each category is sent
                // for every selected day.
                contentCategoryList.add(new ContentCategoryDaysRequest(category.id, category.shouldBlock));
            }
        }

    }

}
