/*
 * Holds the child views of one chat row so that recycled rows skip repeated lookups.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Child views of a message row.
 */
final class MessageViewHolder
{
	/**
	 * Each row has both an incoming and an outgoing layout, and the adapter picks which one to
	 * show per message.
	 */
	RelativeLayout incomingLayout, outgoingLayout;
	LinearLayout timeHeader;
	TextView timeHeaderText, incomingMessage, incomingTime, outgoingMessage, outgoingTime;
	ImageView deliveryStatus;
}
