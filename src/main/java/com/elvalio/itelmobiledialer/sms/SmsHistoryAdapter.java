/*
 * Binds SMS history cursor rows to list items grouped under date headers. newView builds a row and
 * its SmsViewHolder. bindView decides whether the row starts a new date group, fills time, status
 * icon and message preview, posts contact name and photo loading to the activity's handler, and
 * opens ShowSMSDetailsActivity on click. It also writes the list's scroll position into the
 * activity and triggers the next load when the last counted row is bound.
 */
package com.elvalio.itelmobiledialer.sms;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public final class SmsHistoryAdapter extends CursorAdapter
{
	final SMSHistoryFragmentActivity activity;
	/**
	 * Caches by number shared with ContactNameLoader and ContactPhotoLoader; a null value records
	 * a lookup that found nothing.
	 */
	HashMap nameCache;
	HashMap photoCache;

	@Override
	public final boolean areAllItemsEnabled()
	{
		return false;
	}

	public SmsHistoryAdapter(final SMSHistoryFragmentActivity activity_)
	{
		super(activity_, null, false);
		nameCache = new HashMap();
		photoCache = new HashMap();
		activity = activity_;
	}

	/* true when the row's date differs from the previous row's date */
	private static boolean isNewDateGroup(final Cursor cursor)
	{
		int pos = cursor.getPosition();
		final SimpleDateFormat dateFormat = new SimpleDateFormat(
				"dd, MMM yyyy");
		// Rows compare by day, month and year text, so messages from the same day share a header
		// whatever their times.
		String rowDate = dateFormat.format(cursor.getLong(cursor
				.getColumnIndex("date")));

		String previousDate = "";
		// For the first row moveToPosition(-1) fails, previousDate stays empty and the row always
		// starts a group.
		if (cursor.moveToPosition(pos - 1))
		{
			previousDate = dateFormat.format(cursor.getLong(cursor
					.getColumnIndex("date")));
		}

		// Moving back leaves the cursor on the row it started at, which the caller goes on
		// reading.
		cursor.moveToPosition(pos);
		return previousDate.equalsIgnoreCase("") || !rowDate.equalsIgnoreCase(previousDate);
	}

	@Override
	public final View newView(final Context context, final Cursor cursor, final android.view.ViewGroup parent)
	{
		View rowView = activity.getLayoutInflater().inflate(R.layout.sms_history_items, null);
		SmsViewHolder holder = new SmsViewHolder();
		holder.isNewGroup = isNewDateGroup(cursor);
		holder.header = (TextView) rowView.findViewById(R.id.header);

		holder.name = (TextView) rowView.findViewById(R.id.pcl_name);
		holder.typeIcon = (ImageView) rowView.findViewById(R.id.pcl_type);
		holder.number = (TextView) rowView.findViewById(R.id.pcl_number);
		holder.time = (TextView) rowView.findViewById(R.id.pcl_time);
		holder.contactImage = (ImageView) rowView.findViewById(R.id.contact_image);
		holder.duration = (TextView) rowView.findViewById(R.id.pcl_duration);
		holder.headerSpec = (LinearLayout) rowView.findViewById(R.id.header_spec);
		rowView.setTag(holder);
		return rowView;
	}

	@Override
	public final void bindView(final View view, final Context context,
			final Cursor cursor)
	{
		if (cursor != null)
		{
			final SmsViewHolder holder = (SmsViewHolder) view.getTag();
			holder.isNewGroup = isNewDateGroup(cursor);

			// The first visible row and its top offset are recorded on every bind so
			// onLoadFinished can restore them after a reload.
			activity.savedPosition = activity.listView
					.getFirstVisiblePosition();

			View topChild = activity.listView
					.getChildAt(0);

			int offset = 0;
			if (topChild == null)
			{
				offset = 0;
			}
			else
			{
				offset = topChild.getTop();
			}

			activity.savedOffset = offset;

			// Binding the row at index count - 1 while loading isn't finished restarts loader 0 to
			// fetch more.
			if (cursor.getPosition() == activity.count - 1
					&& !activity.loadFinished) activity.getSupportLoaderManager().restartLoader(0,
					null, activity);

			if (holder.isNewGroup)
			{
				holder.headerSpec.setVisibility(View.VISIBLE);
				final SimpleDateFormat dateFormat = new SimpleDateFormat(
						"dd, MMM yyyy");
				Date dateInMillis = new Date(cursor.getLong(cursor
						.getColumnIndex("date")));
				String stringDate = dateFormat.format(dateInMillis);

				// Headers for today and for one day before now read Today and Yesterday; others
				// keep the formatted date.
				if (stringDate.equals(dateFormat.format(new Date())))
				{
					stringDate = activity.getString(R.string.today);
				}
				else
					if (stringDate.equals(dateFormat.format(new Date(System
							.currentTimeMillis() - DateUtils.DAY_IN_MILLIS))))
					{
						stringDate = activity.getString(R.string.yesterday);
					}

				holder.header.setText(stringDate);
			}
			else
			{
				holder.headerSpec.setVisibility(View.GONE);
			}

			final String number = cursor.getString(cursor
					.getColumnIndex("number"));
			final String message = cursor.getString(cursor
					.getColumnIndex("content"));
			final long status = cursor.getLong(cursor
					.getColumnIndex("type"));
			final long time = cursor.getLong(cursor.getColumnIndex("date"));

			// Name and photo are filled in later, when the handler runs these, not during the
			// bind.
			activity.handler.post(new ContactNameLoader(this,
					number, holder));
			activity.handler.post(new ContactPhotoLoader(this,
					number, holder));

			DateFormat sdf = DateFormat
					.getTimeInstance(DateFormat.SHORT);
			String date = sdf.format(new Date(time));
			holder.time.setText(date);

			// Default icon, replaced by the successful or failed icon when status is 0 or 1.
			holder.typeIcon
					.setBackgroundResource(android.R.drawable.sym_call_incoming);

			if (status == 0L)
			{
				holder.typeIcon.setBackgroundResource(R.drawable.sms_successful);
			}
			else
				if (status == 1L)
				{
					holder.typeIcon.setBackgroundResource(R.drawable.sms_failed);
				}

			// A 49-character message shows whole; a 60-character one shows its first 47 characters
			// plus three dots, 50 in all.
			if (message.length() < 50)
			{
				holder.duration.setText(message);
			}
			else
			{
				holder.duration.setText(message.substring(0, 47) + "...");
			}

			// The listener captures this row's values, so a reused view gets a fresh listener on
			// each bind; the extras keys match what ShowSMSDetailsActivity reads.
			view.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent smsDetailsIntent = new Intent(activity, ShowSMSDetailsActivity.class);

					smsDetailsIntent.putExtra("number", number);
					smsDetailsIntent.putExtra("message", message);
					smsDetailsIntent.putExtra("status", status);
					smsDetailsIntent.putExtra("date", time);

					activity.startActivity(smsDetailsIntent);
				}
			});
		}
	}
}
