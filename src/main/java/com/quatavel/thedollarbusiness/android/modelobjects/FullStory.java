/*
 * Plain holder of six strings, each set one at a time with no checks; each getter returns null
 * until its setter runs.
 */
package com.quatavel.thedollarbusiness.android.modelobjects;

/**
 * One story, blog post, notification or circular as the lists and the story pager show it.
 */
public class FullStory {

	private String id;
	private String title;
	private String imageUrl;
	private String date;
	private String content;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * The content is kept exactly as given: it is not parsed, trimmed or shortened here.
	 */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setType(String type) {
		this.type = type;
	}
}
