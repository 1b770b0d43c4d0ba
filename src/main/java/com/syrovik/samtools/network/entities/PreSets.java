package com.syrovik.samtools.network.entities;

/**
 * Field names are the JSON keys.
 */
public class PreSets {
    int id;
    String name;

    PreSets() {
    }
}
