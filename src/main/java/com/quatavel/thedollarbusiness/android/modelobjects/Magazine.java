package com.quatavel.thedollarbusiness.android.modelobjects;

/**
 * One issue of the magazine archive; the post title reads "<Month> <Year> Issue".
 */
public class Magazine {

	private String id;
	private String date;
	private String imageUrl;
	private String postTitle;

	public void setId(String id) {
		this.id = id;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getPostTitle() {
		return postTitle;
	}

	public void setPostTitle(String postTitle) {
		this.postTitle = postTitle;
	}
}
