/*
 * Turns rows of the IMS message history cursor into list rows. newView inflates the row layout
 * once and keeps its child views in a HistoryViewHolder tag; bindView fills them from the current
 * row. bindView also writes the scroll position into the owning ImsHistoryFragment and, when the
 * last counted row is bound and the list is not marked at its end, restarts loader 0 to fetch
 * more. Contact names and photos are looked up once per number and then served from two maps. A
 * day header is shown only on the first row of each calendar day.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.ContactStore;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.EmoticonUtil;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class HistoryAdapter extends android.support.v4.widget.CursorAdapter {
    /**
     * Maps a number to the contact name found for it, or to null when there is none; a number is
     * looked up at most once for the life of this adapter.
     */
    private HashMap nameCache = new HashMap();
    /**
     * Maps a number to its contact photo Bitmap, or to null when there is none, on the same
     * once-per-number rule as nameCache.
     */
    private HashMap photoCache = new HashMap();
    final ImsHistoryFragment owner;
    
    public HistoryAdapter(ImsHistoryFragment fragment) {
        // Starts with no cursor and no auto-requery; the cursor arrives later through swapCursor
        // in the fragment's onLoadFinished.
        super(fragment.getActivity(), null, false);
        owner = fragment;
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates with the fragment's own inflater, built from the bundle it saved in onCreate.
        LayoutInflater layoutInflater = owner.getLayoutInflater(owner.savedState);
        View view;
        HistoryViewHolder viewHolder;
        
        /* Inflating view with layout */
        view = layoutInflater.inflate(R.layout.ims_history_items, null);

        /**  Building ViewHolder object */
        viewHolder = new HistoryViewHolder();

        /**  populating ViewHolder with child View objects */
        viewHolder.headerText = (TextView)view.findViewById(R.id.pcl_header);
        viewHolder.nameText = (TextView)view.findViewById(R.id.pcl_name);
        viewHolder.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
        viewHolder.numberText = (TextView)view.findViewById(R.id.pcl_number);
        viewHolder.timeText = (TextView)view.findViewById(R.id.pcl_time);
        viewHolder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
        viewHolder.messageText = (TextView) view.findViewById(R.id.pcl_duration);
        viewHolder.notificationText = (TextView) view.findViewById(R.id.notification);
        viewHolder.contentLayout = (LinearLayout) view.findViewById(R.id.pcl_content);
        viewHolder.headerLayout = (LinearLayout) view.findViewById(R.id.header);

        /** setting ViewHolder to View object using setTag */
        view.setTag(viewHolder);

        return view;

    }
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Records the first visible row and its top offset (0 when the list has no children yet)
        // so onLoadFinished can put the list back at the same place after a new cursor is swapped
        // in.
        owner.firstVisiblePosition = owner.listView.getFirstVisiblePosition();
        View v = owner.listView.getChildAt(0);
        owner.scrollOffset = (v == null) ? 0 : v.getTop();

            // Binding the row at index itemCount - 1 means the user has reached the end of what is
            // loaded. For example, with 50 rows, binding row 49 restarts the loader unless the
            // previous load was flagged listAtEnd.
            if (cursor.getPosition() == owner.itemCount - 1
                    && owner.listAtEnd == false){
                owner.getLoaderManager().restartLoader(0, null, owner);
            }
        /** Retrieve ViewHolder object from View Using getTag() method */
        HistoryViewHolder viewHolder = (HistoryViewHolder) view.getTag();

        /** Sub Items */
        String number = cursor.getString(cursor.getColumnIndex("number"));
        String messageContent = cursor.getString(cursor.getColumnIndex("messagecontent"));

        int messageType = cursor.getInt(cursor.getColumnIndex("messagetype"));
        long messageDate = cursor.getLong(cursor.getColumnIndex("date"));
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        int currentPosition = cursor.getPosition();

        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd, MMM yyyy");
        String currentPositionDate = dateFormatter.format(cursor.getLong(cursor.getColumnIndex("date")));
        String previousPositionDate = "";
        // On the first row moveToPosition(-1) returns false, so previousPositionDate stays empty
        // and the header is forced on.
        if (cursor.moveToPosition(currentPosition - 1)) {
            previousPositionDate = dateFormatter.format(cursor.getLong(cursor.getColumnIndex("date")));
        }
        // Moves the cursor back to the row being bound, because the previous-row check moved it.
        cursor.moveToPosition(currentPosition);
        // The header is hidden only when a previous row exists and falls on the same day; for
        // example, two rows both formatted as "03, Mar 2021" show one header, above the first.
        boolean headerState = ((!previousPositionDate.equalsIgnoreCase("")
                && currentPositionDate.equalsIgnoreCase(previousPositionDate))
                ? false : true);

        if (headerState) {
            viewHolder.headerLayout.setVisibility(View.VISIBLE);

            SimpleDateFormat fmt = new SimpleDateFormat("dd, MMM yyyy");

            String date = fmt.format(messageDate);
            String dateTime = fmt.format(new Date());
            // Yesterday is now minus one day, formatted to a day string the same way as the row
            // date for comparison.
            String yesterDayTime = fmt.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS));
            
            // Compares day strings rather than timestamps, so any time on the current day reads as
            // "today" and any time on the day before reads as "yesterday"; other days keep the
            // formatted date.
            if(date.equals(dateTime)){
                date = owner.getString(R.string.today);
            }else if(date.equals(yesterDayTime)){
                date = owner.getString(R.string.yesterday);
            }
            viewHolder.headerText.setText(date);
        } else {
            viewHolder.headerLayout.setVisibility(View.GONE);
        }
        // The time of day, in the locale's short style, is shown on every row, even when the
        // header is hidden.
        String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(messageDate));

        viewHolder.timeText.setText(time);
        // 1: incoming message, 0: outgoing message
        if (messageType == 1) {
            viewHolder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
        } else if (messageType == 0) {
            viewHolder.typeIcon.setBackgroundResource(R.drawable.ims_outgoing);
        }
        String name;
        // Uses containsKey rather than a null check on get, so a cached "no contact" result is not
        // looked up again.
        if (!nameCache.containsKey(number)) {
            name = ContactLookup.getContactName(owner.getActivity(), number);
            nameCache.put(number, name);
        } else{
            name = (String) (nameCache.get(number));
        }

        // With no stored name, the number moves into the name slot and the second line shows the
        // "unknown" string.
        if (name != null && !name.equals("")) {
            viewHolder.nameText.setText(name);
            viewHolder.numberText.setText(number);
        } else {
            viewHolder.nameText.setText(number);
            viewHolder.numberText.setText(owner.getString(R.string.unknown));
        }
        Bitmap contactPhoto;
        if (!photoCache.containsKey(number)) {
            contactPhoto = ContactLookup.getContactPhoto(owner.getActivity(), number);
            photoCache.put(number, contactPhoto);
        } else {
            contactPhoto = (Bitmap) (photoCache.get(number));
        }
        if (contactPhoto == null) {
            viewHolder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            viewHolder.contactImage.setImageBitmap(contactPhoto);
        }

        viewHolder.messageText.setText(EmoticonUtil.getEmoticonText(context, messageContent));
        // The unread count is fetched from ContactStore on every bind, so the badge reflects
        // current data; it is hidden at zero.
        int unreadCount = ContactStore.getInstance(owner.getActivity()).getUnreadMessageCount(number);
        if (unreadCount > 0) {
            viewHolder.notificationText.setVisibility(View.VISIBLE);
            viewHolder.notificationText.setText(unreadCount + "");
        } else {
            viewHolder.notificationText.setVisibility(View.GONE);
        }
        
        // Each bind attaches a fresh listener that carries this row's id and number, so a recycled
        // view never keeps an earlier row's target.
        viewHolder.contentLayout.setOnClickListener(new ItemClickListener(this, id, number));
    }
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

}
