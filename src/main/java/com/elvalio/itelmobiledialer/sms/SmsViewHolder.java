/*
 * Caches the views of one SMS history row, and whether that row begins a new group.
 */
package com.elvalio.itelmobiledialer.sms;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class SmsViewHolder
{
	boolean isNewGroup;
	LinearLayout headerSpec;
	TextView header;
	TextView name;
	ImageView typeIcon;
	TextView number;
	TextView time;
	ImageView contactImage;
	TextView duration;
}
