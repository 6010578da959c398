/*
 * Stand-in for ShareSDK (a social sharing SDK that no package registry serves), written for this
 * project. Only the members the app calls.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

/**
 * Hands the title, text and link to Android's own share chooser (ACTION_SEND, text/plain).
 */
public class OnekeyShare {
	private String title;
	private String text;

	public OnekeyShare() {
	}

	// icon and title of the SDK's progress notification; the chooser shows none
	public void setNotification(int icon, String title) {
	}

	// the chooser gets only the subject and the text (which holds the link)
	public void setTitleUrl(String titleUrl) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Ignored here, unlike the real SDK, which shares the image.
	 */
	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(send, title);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
