/*
 * Binds rows of a contacts cursor to the friends list. Each row shows a display name, the presence
 * note with emoticons rendered, a presence icon, a photo and an unread-message badge. The cursor
 * starts out null and FriendsFragment supplies it later through swapCursor. newView builds a row
 * and caches its child views in a ContactViewHolder tag, and bindView fills that holder from the
 * cursor's current row.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.ContactStore;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.EmoticonUtil;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

final class FriendsAdapter extends android.support.v4.widget.CursorAdapter
{
	final FriendsFragment fragment;

	public FriendsAdapter(FriendsFragment friendsFragment)
	{
		// There is no cursor yet and no auto-requery; the owning fragment swaps a cursor in when
		// its loader finishes.
		super(friendsFragment.getActivity(), null, false);
		fragment = friendsFragment;

	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		Bundle state = fragment.savedState;
		// Inflates with the fragment's inflater, using the Bundle that the fragment kept from
		// onCreate.
		View view = fragment.getLayoutInflater(state).inflate(R.layout.ims_contact_row, null);

		ContactViewHolder holder = new ContactViewHolder();
		
		holder.nameView = (TextView) view.findViewById(R.id.name);
		holder.stateImage = (ImageView) view.findViewById(R.id.state);
		holder.statusView = (TextView) view.findViewById(R.id.status);
		holder.notificationView = (TextView) view.findViewById(R.id.notification);
		holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);

		view.setTag(holder);

		return view;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor)
	{
		ContactViewHolder holder = (ContactViewHolder) view.getTag();

		// The _id is used only for the photo lookup, and the number for the unread count and the
		// click target.
		int id = cursor.getInt(cursor.getColumnIndex("_id"));
		String number = cursor.getString(cursor.getColumnIndex("number"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		int pState = cursor.getInt(cursor.getColumnIndex("presencestate"));
		String pNote = cursor.getString(cursor.getColumnIndex("presencenote"));

		

		if (name != null && !name.equals(""))
			holder.nameView.setText(name);
		else
			holder.nameView.setText(number);
		
		holder.statusView.setText(EmoticonUtil.getEmoticonText(context, pNote));
		
		// Presence codes 1, 3 and 2 map to online, away and busy; every other value, including 0,
		// shows offline.
		if (pState == 1)
			holder.stateImage.setBackgroundResource(android.R.drawable.presence_online);
		else if (pState == 3)
			holder.stateImage.setBackgroundResource(android.R.drawable.presence_away);
		else if (pState == 2)
			holder.stateImage.setBackgroundResource(android.R.drawable.presence_busy);
		else
			holder.stateImage.setBackgroundResource(android.R.drawable.presence_offline);

		Bitmap bm = ContactLookup.getContactPhotoById(fragment.getActivity(), id);
		if (bm == null)
			holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
		else
			holder.contactImage.setImageBitmap(bm);

		// The unread count is queried from the shared ContactStore for each bound row. A count of
		// 0 hides the badge with GONE so it takes no space, and a positive count shows as its
		// digits, for example 3 shows "3".
		int notification=ContactStore.getInstance(fragment.getActivity()).getUnreadMessageCount(number);
		String str= String.valueOf(notification);
		if(notification>0)
		{
			holder.notificationView.setVisibility(View.VISIBLE);
			holder.notificationView.setText(str);
		}else holder.notificationView.setVisibility(View.GONE);
		
		// Rebound on each bind so a recycled row opens the chat for its current number, not the
		// one it was first built for.
		view.setOnClickListener(new ContactClickListener(this,number));
		
	}

}
