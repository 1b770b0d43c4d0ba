/*
 * Request body that pairs service block settings with the day indices they apply to. Both
 * constructors pass a day list and the services to initData. initData keeps the default days
 * unless the list is non-empty, and maps each service's name and block flag into a
 * ContentServicesDaysRequest.
 */
package com.syrovik.samtools.network.entities.requests;

import com.google.gson.annotations.SerializedName;
import com.syrovik.samtools.network.entities.ParentalService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServicesByDaysListRequest {
    @SerializedName("content_service_list")
    private ArrayList<ContentServicesDaysRequest> contentServicesList = null;

    @SerializedName("days")
    private ArrayList<Integer> days = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4, 5, 6));

    public enum DaysMode {
        WEEK_DAYS,
        ALL_WEEK,
        WEEKEND
    }

    public ServicesByDaysListRequest(List<ParentalService> services, DaysMode daysMode) {
        ArrayList<Integer> selectedDays;
        // WEEK_DAYS sends 0-3, WEEKEND sends 4-6, and ALL_WEEK uses the default branch with all
        // seven. A null daysMode throws NullPointerException at the switch.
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
        initData(services, selectedDays);
    }

    public ServicesByDaysListRequest(List<ParentalService> services, ArrayList<Integer> selectedDays) {
        initData(services, selectedDays);
    }

    private void initData(List<ParentalService> services, ArrayList<Integer> selectedDays) {
        // A null or empty list keeps the full 0-6 default. For example, [5] sends only day 5.
        if (selectedDays != null && selectedDays.size() > 0)
            days = selectedDays;
        // A null or empty services list leaves contentServicesList null.
        if (services != null && services.size() > 0) {
            contentServicesList = new ArrayList<>();
            for (ParentalService service : services) {
                // Each service becomes one entry, with blocked giving policy 1 and unblocked
                // policy 0.
                contentServicesList.add(new ContentServicesDaysRequest(service.getName(), service.isShouldBlock()));
            }
        }
    }
}
