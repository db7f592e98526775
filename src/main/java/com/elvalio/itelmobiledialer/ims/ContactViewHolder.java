package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Child views of a friend row.
 */
final class ContactViewHolder
{
	/**
	 * Holds view references only. The fields are package-private so the ims classes can set them.
	 */
	TextView nameView, statusView, notificationView;
	ImageView stateImage, contactImage;
}
