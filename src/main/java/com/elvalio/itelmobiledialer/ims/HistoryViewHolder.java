/*
 * Holds the child views of one history row so that recycled rows skip repeated findViewById
 * lookups.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Child views of a history row.
 */
final class HistoryViewHolder
{
	TextView headerText, nameText, numberText, timeText, messageText, notificationText;
	ImageView typeIcon, contactImage;
	/**
	 * headerLayout and contentLayout are separate containers, so a row can show the header, the
	 * content, or both.
	 */
	LinearLayout contentLayout, headerLayout;
}
