/*
 * Plain holder for an application's id, name and apk_name values.
 */
package com.syrovik.samtools.network.entities;

public class Application {
    String name;
    int id;
    String apk_name;

    Application() {
    }
}
