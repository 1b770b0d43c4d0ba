package com.syrovik.samtools.Objects;

import com.google.gson.annotations.SerializedName;

/**
 * The feed texts of one language entry. Each "%s" in title, subText and text is filled from the
 * feed's params, in order.
 */
public class MultiLanguageFeed {

	@SerializedName("title")
	private String title;

	@SerializedName("subText")
	private String subText;

	@SerializedName("text")
	private String text;

	@SerializedName("linkText")
	private String linkText;

	@SerializedName("link")
	private String link;

	public String getTitle() {
		return title;
	}

	public String getSubText() {
		return subText;
	}

	public String getText() {
		return text;
	}

	public String getLinkText() {
		return linkText;
	}

	public String getLink() {
		return link;
	}
}
