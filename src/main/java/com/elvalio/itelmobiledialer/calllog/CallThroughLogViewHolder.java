/*
 * Holds the widget references and the firstOfDate flag for one row of the call-through log.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class CallThroughLogViewHolder {
	LinearLayout logItem;
	boolean firstOfDate;
	LinearLayout headerSpec;
	TextView header;
	TextView name;
	ImageView typeIcon;
	TextView number;
	TextView time;
	ImageView contactImage;
	TextView duration;
}
