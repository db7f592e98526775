/*
 * Pad cell click handler that tells the chat activity which emoticon, by its position in the
 * shared emoticon list, to insert into the input.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

import com.elvalio.itelmobiledialer.util.Emoticon;
import com.elvalio.itelmobiledialer.util.EmoticonUtil;

/**
 * Puts the shortcut of a pad emoticon into the message input.
 */
final class EmoticonClickListener implements View.OnClickListener
{
	final EmoticonAdapter adapter;
	private final Emoticon emoticon;

	EmoticonClickListener(EmoticonAdapter emoticonAdapter, Emoticon padEmoticon)
	{
		adapter = emoticonAdapter;
		emoticon = padEmoticon;
	}

	@Override
	public final void onClick(View v)
	{
		// indexOf compares with equals and returns -1 when the emoticon is not in
		// EmoticonUtil.emoticonList; that -1 is passed on as is.
		adapter.activity.insertEmoticon(EmoticonUtil.emoticonList.indexOf(emoticon));
	}
}
