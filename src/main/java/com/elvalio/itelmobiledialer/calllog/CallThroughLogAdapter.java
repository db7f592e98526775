/*
 * Renders the rows of the call-through log list for CallThroughLogFragment from the cursor its
 * loader delivers. Each row gets a day header only when its day differs from the row above, the
 * short time, an icon chosen by the type column and the duration. Name and photo are filled in by
 * tasks posted to the fragment's handler, which use this adapter's caches. Binding also stores the
 * list's scroll position on the fragment. Binding the last counted row restarts the loader unless
 * the fragment has marked the end.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.DeviceUtils;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class CallThroughLogAdapter extends CursorAdapter {

	final CallThroughLogFragment fragment;
	/**
	 * Raw map from number to contact name, filled by CallThroughNameTask; null names are stored,
	 * so a number with no contact is looked up once.
	 */
	HashMap nameCache = new HashMap();
	/**
	 * Raw map from number to contact Bitmap, filled by CallThroughPhotoTask, null results
	 * included.
	 */
	HashMap photoCache = new HashMap();

	/**
	 * No initial cursor and no auto-requery; cursors come from the fragment's loader through
	 * swapCursor.
	 */
	public CallThroughLogAdapter(CallThroughLogFragment fragment) {
		super(fragment.getActivity(), null, false);
		this.fragment = fragment;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * True for row 0, since moving to position -1 fails and leaves the previous string empty, and
	 * whenever the formatted day differs from the previous row's. Two rows at 23:50 and 00:10 on
	 * consecutive days both get headers.
	 */
	private static boolean isFirstOfDate(Cursor cursor) {
		int cursorPos = cursor.getPosition();
		DateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
		long time = cursor.getLong(cursor.getColumnIndex("date"));
		String stringDate = dateFormat.format(time);
		String previousStringDate = "";

		if (cursor.moveToPosition(cursorPos - 1)) {
			time = cursor.getLong(cursor.getColumnIndex("date"));
			previousStringDate = dateFormat.format(time);
		}

		// Restores the row, because bindView reads this row's columns right after calling this.
		cursor.moveToPosition(cursorPos);
		return (previousStringDate.equalsIgnoreCase("") || !stringDate.equalsIgnoreCase(previousStringDate));
	}

	@Override
	public View newView(final Context context, final Cursor cursor, ViewGroup parent) {
		View rowView = fragment.getLayoutInflater(CallThroughLogFragment.savedArguments).inflate(
				R.layout.calllog_items, null);

		CallThroughLogViewHolder viewHolder = new CallThroughLogViewHolder();
		viewHolder.logItem = (LinearLayout) rowView.findViewById(R.id.log_item);
		// Initial value only; bindView recomputes it for every row the recycled view later shows.
		viewHolder.firstOfDate = isFirstOfDate(cursor);
		viewHolder.header = (TextView) rowView.findViewById(R.id.header);
		viewHolder.name = (TextView) rowView.findViewById(R.id.pcl_name);
		viewHolder.typeIcon = (ImageView) rowView.findViewById(R.id.pcl_type);
		viewHolder.number = (TextView) rowView.findViewById(R.id.pcl_number);
		viewHolder.time = (TextView) rowView.findViewById(R.id.pcl_time);
		viewHolder.contactImage = (ImageView) rowView.findViewById(R.id.contact_image);
		viewHolder.headerSpec = (LinearLayout) rowView.findViewById(R.id.header_spec);
		viewHolder.duration = (TextView) rowView.findViewById(R.id.pcl_duration);

		rowView.setTag(viewHolder);
		return rowView;
	}

	@Override
	public void bindView(final View rowView, final Context context, final Cursor cursor) {
		if (cursor != null) {
			CallThroughLogViewHolder viewHolder = (CallThroughLogViewHolder) rowView.getTag();
			// Recomputed because a recycled view may carry the header state of another row.
			viewHolder.firstOfDate = isFirstOfDate(cursor);
			// Saved on every bind; the fragment's onLoadFinished restores this item and pixel
			// offset after swapping in a new cursor.
			fragment.savedFirstPosition = fragment.getListView().getFirstVisiblePosition();
			View first = fragment.getListView().getChildAt(0);
			fragment.savedTopOffset = (first == null) ? 0 : first.getTop();

			// With itemCount 50, binding position 49 restarts loader 0, unless listAtEnd was set
			// by a load that left the count unchanged.
			if (cursor.getPosition() == (fragment.itemCount - 1) && !fragment.listAtEnd) {
				fragment.getLoaderManager().restartLoader(0, null, fragment);
			}

			if (viewHolder.firstOfDate) {
				viewHolder.headerSpec.setVisibility(View.VISIBLE);
				DateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
				long time = cursor.getLong(cursor.getColumnIndex("date"));
				String stringDate = dateFormat.format(new Date(time));
				String today = dateFormat.format(new Date());
				// Today and yesterday are matched as day strings in the default time zone,
				// yesterday being now minus 24 hours.
				String yesterday = dateFormat.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS));

				if (stringDate.equals(today)) {
					stringDate = fragment.getString(R.string.today);
				} else if (stringDate.equals(yesterday)) {
					stringDate = fragment.getString(R.string.yesterday);
				}
				viewHolder.header.setText(stringDate);
			} else {
				viewHolder.headerSpec.setVisibility(View.GONE);
			}

			String phoneNumber = cursor.getString(cursor.getColumnIndex("number"));
			String duration = cursor.getString(cursor.getColumnIndex("duration"));
			
			int callType = cursor.getInt(cursor.getColumnIndex("type"));
			long time = cursor.getLong(cursor.getColumnIndex("date"));
			
			DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
			viewHolder.time.setText(timeFormat.format(new Date(time)));
			// Type 1 is incoming, 0 outgoing, 2 missed and 3 the call-through drawable. Any other
			// value sets no background, so a recycled view keeps its previous icon.
			if (callType == 1) {
				viewHolder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_incoming);
			} else if (callType == 0) {
				viewHolder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_outgoing);
			} else if (callType == 2) {
				viewHolder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_missed);
			} else if (callType == 3) {
				viewHolder.typeIcon.setBackgroundResource(R.drawable.outgoing_callthrough);
			}
			
			// The lookups run when the handler processes them, after this bind returns.
			fragment.handler.post(new CallThroughNameTask(this, phoneNumber, viewHolder));
			fragment.handler.post(new CallThroughPhotoTask(this, phoneNumber, viewHolder));
			

			// Parses the text duration column; a null or non-numeric value throws
			// NumberFormatException.
			viewHolder.duration.setText(DeviceUtils.formatDuration(Long.parseLong(duration)).toString());
			
			// Re-created per bind so the click uses this row's number.
			viewHolder.logItem.setOnClickListener(new CallThroughClickListener(this, phoneNumber, viewHolder));
		}
	}
}
