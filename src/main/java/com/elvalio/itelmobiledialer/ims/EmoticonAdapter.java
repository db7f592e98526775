/*
 * Supplies emoticon cells to a grid. Each cell shows one Emoticon's icon and shortcut text, and a
 * tap hands that Emoticon to an EmoticonClickListener bound to this adapter. Cells are recycled
 * through a holder kept in the view's tag.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.Emoticon;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

import java.util.ArrayList;

public final class EmoticonAdapter extends BaseAdapter
{

	final SendMessageActivity activity;
	private ArrayList emoticons;

	public EmoticonAdapter(SendMessageActivity sendMessageActivity,
			ArrayList emoticons)
	{
		super();
		activity = sendMessageActivity;
		this.emoticons = emoticons;
	}

	/**
	 * The list is untyped, so each element is cast here; a non-Emoticon element throws
	 * ClassCastException.
	 */
	private Emoticon getEmoticon(int position)
	{
		return (Emoticon) emoticons.get(position);
	}

	@Override
	public final int getCount()
	{
		return emoticons.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return getEmoticon(position);
	}

	@Override
	public final long getItemId(int position)
	{
		// The position doubles as the id, so ids stay stable only while the list is unchanged.
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent)
	{
		EmoticonViewHolder holder;

		if (view == null)
		{
			view = activity.getLayoutInflater().inflate(R.layout.emoticons_layout, null);
			holder = new EmoticonViewHolder();

			holder.shortcutText = (TextView) view.findViewById(R.id.emo_shortcut);
			holder.iconImage = (ImageView) view.findViewById(R.id.emo_icon);
			view.setTag(holder);
		}
		else
		{
			holder = (EmoticonViewHolder) view.getTag();
		}

		Emoticon emoticon = getEmoticon(position);

		holder.iconImage.setImageResource(emoticon.iconResId);

		holder.shortcutText.setText(emoticon.shortcut);

		// A fresh listener is set on every bind so that a recycled cell never keeps the emoticon
		// it showed before.
		view.setOnClickListener(new EmoticonClickListener(this, emoticon));

		return view;
	}

}
