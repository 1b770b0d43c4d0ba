/*
 * Content category with Gson-mapped id, name and block flags, built empty for deserialization,
 * from explicit values, or copied from another category.
 */
package com.syrovik.samtools.network.entities;

import com.google.gson.annotations.SerializedName;

public class Category {
    /**
     * The no-arg constructor runs this initializer, so a JSON object without should_block leaves
     * it true.
     */
    @SerializedName("should_block")
    public boolean shouldBlock = true;
    @SerializedName("editable")
    boolean editable = true;
    public int id;
    String name;

    public Category() {
    }

    public Category(int id, String name, boolean shouldBlock) {
        this.id = id;
        this.name = name;
        this.shouldBlock = shouldBlock;
    }

    /**
     * Copies id, name and shouldBlock only; editable keeps its default true.
     */
    public Category(Category category) {
        this.id = category.id;
        this.name = category.name;
        this.shouldBlock = category.shouldBlock;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean shouldBlock() {
        return shouldBlock;
    }

    public void setShouldBlock(boolean shouldBlock) {
        this.shouldBlock = shouldBlock;
    }

    @Override
    public boolean equals(Object obj) {
        // Both id and shouldBlock must match, so (5, true) and (5, false) are not equal.
        return obj instanceof Category && id == ((Category) obj).id && shouldBlock == ((Category) obj).shouldBlock;
    }
}
