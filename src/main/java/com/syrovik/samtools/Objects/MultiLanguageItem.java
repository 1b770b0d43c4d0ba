/*
 * Holds one language-resource entry, deserialized by Gson: an event type, a template version, and
 * its feed and push texts.
 */
package com.syrovik.samtools.Objects;

import com.google.gson.annotations.SerializedName;

public class MultiLanguageItem{

	@SerializedName("feed")
	private MultiLanguageFeed feed;

	@SerializedName("eventType")
	private String eventType;

	@SerializedName("push")
	private MultiLanguagePush push;

	@SerializedName("version")
	private int version;

	public void setFeed(MultiLanguageFeed feed){
		this.feed = feed;
	}

	public MultiLanguageFeed getFeed(){
		return feed;
	}

	public void setEventType(String eventType){
		this.eventType = eventType;
	}

	public String getEventType(){
		return eventType;
	}

	public void setPush(MultiLanguagePush push){
		this.push = push;
	}

	public MultiLanguagePush getPush(){
		return push;
	}

	/**
	 * The version is stored as an int and returned as its decimal string, for example 3 gives "3".
	 * A missing JSON version leaves it at 0, which gives "0".
	 */
	public String getVersion(){
		return String.valueOf(version);
	}

	@Override
 	public String toString(){
		return 
			"ResultItem{" + 
			"feed = '" + feed + '\'' + 
			", version='" + version + '\'' + 
			",eventType = '" + eventType + '\'' + 
			",push = '" + push + '\'' + 
			"}";
		}
}
