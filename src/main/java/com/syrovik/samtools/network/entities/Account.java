/*
 * Plain holder for an account's id, sam_id and time_zone values.
 */
package com.syrovik.samtools.network.entities;

public class Account {
    String sam_id;
    String time_zone;
    int id;

    Account() {
    }
}
