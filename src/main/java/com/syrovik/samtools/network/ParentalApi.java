/*
 * Declares package-private calls that create or delete a parental-control user and replace one or
 * all of a user's content-category rules.
 */
package com.syrovik.samtools.network;

import com.syrovik.samtools.network.entities.ParentalControlContentCategory;

import java.util.ArrayList;

/**
 * Package-private methods, so only classes in com.syrovik.samtools.network can call them.
 */
public class ParentalApi {

    void createUser(String user) {

    }

    void deleteUser(int userId) {

    }

    void updateUserContentCategories(int userId, ArrayList<ParentalControlContentCategory> categories) {

    }

    void updateUserContentCategory(int userId, ParentalControlContentCategory category) {

    }
}
