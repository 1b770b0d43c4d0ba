/*
 * Gson entity for one parental service; when the should_block key is missing the flag keeps its
 * default of true, and name is read from the JSON key "name".
 */
package com.syrovik.samtools.network.entities;

import com.google.gson.annotations.SerializedName;

public class ParentalService {
    @SerializedName("should_block")
    boolean shouldBlock = true;
    String name;

    public String getName() {
        return name;
    }

    public boolean isShouldBlock() {
        return shouldBlock;
    }
}
