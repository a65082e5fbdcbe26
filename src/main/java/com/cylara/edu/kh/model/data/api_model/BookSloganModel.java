package com.cylara.edu.kh.model.data.api_model;

/**
 * Used for collection of book Slogan data got from the API Call also collected from the provider.
 */

public class BookSloganModel{

	private String bookSloganBackgroundImageUrl;
	private String bookSloganBackgroundSoundUrl;
	private String bookSloganTitle;

	public String getBookSloganBackgroundImageUrl(){
		return bookSloganBackgroundImageUrl;
	}

	public String getBookSloganBackgroundSoundUrl(){
		return bookSloganBackgroundSoundUrl;
	}

	public String getBookSloganTitle(){
		return bookSloganTitle;
	}

	public void setBookSloganBackgroundImageUrl(String url) {
		this.bookSloganBackgroundImageUrl = url;
	}

	public void setBookSloganBackgroundSoundUrl(String url) {
		this.bookSloganBackgroundSoundUrl = url;
	}

	public void setBookSloganTitle(String txt){
		this.bookSloganTitle = txt;
	}
}
