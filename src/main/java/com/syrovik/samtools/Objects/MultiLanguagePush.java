package com.syrovik.samtools.Objects;

import com.google.gson.annotations.SerializedName;

/**
 * The push texts of one language entry.
 */
public class MultiLanguagePush {

	@SerializedName("title")
	public String title;

	@SerializedName("text")
	public String text;
}
