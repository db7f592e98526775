/*
 * Renders a chat's messages from a cursor, one row per message, as either an incoming or an
 * outgoing bubble with a short local time. A date header appears above the first message of each
 * day. newView caches the child views in a MessageViewHolder tag. bindView also drives paging:
 * binding row 0 while SendMessageActivity is not at the start of the history makes it request more
 * rows by restarting its loader.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.EmoticonUtil;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

final class MessageCursorAdapter extends android.support.v4.widget.CursorAdapter
{
	final SendMessageActivity activity;

	/**
	 * Used to decide whether two timestamps fall on the same calendar day, by comparing their
	 * formatted strings, and to label headers.
	 */
	DateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");

	public MessageCursorAdapter(SendMessageActivity sendMessageActivity)
	{

		super(sendMessageActivity, null, false);
		activity = sendMessageActivity;

	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View view = activity.getLayoutInflater().inflate(R.layout.ims_message_row, null);
		MessageViewHolder holder = new MessageViewHolder();

		holder.incomingLayout = (RelativeLayout) view.findViewById(R.id.he);
		holder.outgoingLayout = (RelativeLayout) view.findViewById(R.id.me);

		holder.timeHeader = (LinearLayout) view.findViewById(R.id.time_header);
		holder.timeHeaderText = (TextView) view.findViewById(R.id.time_header_text);

		holder.incomingMessage = (TextView) view.findViewById(R.id.message_he);
		holder.incomingTime = (TextView) view.findViewById(R.id.time_he);

		holder.outgoingMessage = (TextView) view.findViewById(R.id.message_me);
		holder.outgoingTime = (TextView) view.findViewById(R.id.time_me);

		holder.deliveryStatus = (ImageView) view.findViewById(R.id.delivery_status);

		view.setTag(holder);
		return view;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor)
	{
		MessageViewHolder holder = (MessageViewHolder) view.getTag();

		String messageText = cursor.getString(cursor.getColumnIndex("messagecontent"));
		long timeStamp = cursor.getLong(cursor.getColumnIndex("date"));
		short messageType = cursor.getShort(cursor.getColumnIndex("messagetype"));
		int status = cursor.getInt(cursor.getColumnIndex("deliverystatus"));

		boolean showHeader = true;
		int position = cursor.getPosition();

		String rowDate = dateFormat.format(cursor.getLong(cursor.getColumnIndex("date")));

		String previousDate = "";

		// Peeks at the previous row. For row 0, moveToPosition(-1) returns false, previousDate
		// stays empty, and the header is shown.
		if (cursor.moveToPosition(position - 1))
		{
			previousDate = dateFormat.format(cursor.getLong(cursor.getColumnIndex("date")));
		}

		// Restores the row, since the header text and the paging check below read the cursor
		// again.
		cursor.moveToPosition(position);

		// Example: rows at 10 Mar 23:50 and 11 Mar 00:10 format differently, so the second row
		// gets a header. Two rows on 11 Mar share one header, shown on the first.
		if (!previousDate.equalsIgnoreCase("") && rowDate.equalsIgnoreCase(previousDate))
		{
			showHeader = false;
		}

		if (showHeader)
		{
			String dateString = dateFormat.format(cursor.getLong(cursor.getColumnIndex("date")));

			// Today and yesterday are matched by formatted date, with yesterday taken as now minus
			// one day in milliseconds.
			if (dateString.equals(dateFormat.format(new Date())))
				dateString = activity.getString(R.string.today);
			else if (dateString.equals(dateFormat.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS))))
				dateString = activity.getString(R.string.yesterday);

			holder.timeHeader.setVisibility(View.VISIBLE);
			holder.timeHeaderText.setText(dateString);
		}
		else
		{
			holder.timeHeader.setVisibility(View.GONE);
		}
		// Type 1 is shown as incoming; every other type is outgoing and also gets a delivery icon.
		if (messageType == 1)
		{
			holder.outgoingLayout.setVisibility(View.GONE);
			holder.incomingLayout.setVisibility(View.VISIBLE);
			holder.incomingMessage.setText(EmoticonUtil.getEmoticonText(context, messageText));

			holder.incomingTime.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(timeStamp)));
		}
		else
		{
			holder.incomingLayout.setVisibility(View.GONE);
			holder.outgoingLayout.setVisibility(View.VISIBLE);
			holder.outgoingMessage.setText(EmoticonUtil.getEmoticonText(context, messageText));

			holder.outgoingTime.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(timeStamp)));

			// Status values 404, 200, 100 and -1 select the failed, success, pending and trying
			// icons.
			if (status == 404)
			{
				holder.deliveryStatus.setImageResource(R.drawable.ims_sending_failed);
			}
			else if (status == 200)
			{
				holder.deliveryStatus.setImageResource(R.drawable.ims_sending_success);
			}
			else if (status == 100)
			{
				holder.deliveryStatus.setImageResource(R.drawable.ims_sending_pending);
			}
			else if (status == -1)
			{
				holder.deliveryStatus.setImageResource(R.drawable.ims_sending_trying);
			}
		}

		// Binding the oldest loaded row asks for one more page. onLoadFinished then sees
		// requestedCount differ from previousRequested and uses that to pick a scroll.
		if (cursor.getPosition() == 0 && !activity.atStart)
		{
			activity.requestedCount++;
			activity.loadRequested = true;
			activity.getSupportLoaderManager().restartLoader(0, null, activity);
		}

	}

}
