/*
 * Gson model pairing a list of users with a list of content-category rules under the User and
 * ContentCategory keys.
 */
package com.syrovik.samtools.network.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParentalControlUserPolicy {

    @SerializedName("User")
    List<ParentalControlUser> user;
    @SerializedName("ContentCategory")
    List<ParentalControlContentCategory> contentCategory;
}
