package com.elvalio.itelmobiledialer.ims;

import android.support.v4.view.bm;
import android.view.View;

import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

/**
 * Keeps the tab indicators matched to the page after a swipe. It uses the same 0/1/2 mapping as
 * IMSFragmentActivity.onClick.
 */
final class PageChangeListener implements bm
{
	final IMSFragmentActivity activity;

	PageChangeListener(IMSFragmentActivity imsfragmentactivity)
	{
		activity = imsfragmentactivity;
	}

	@Override
	public final void a(int position, float positionOffset)
	{
	}

	@Override
	public final void b(int state)
	{
	}

	@Override
	public final void a(int position)
	{
		// Positions outside 0 to 2 leave the indicators unchanged.
		switch (position)
		{
		case 0:
			activity.findViewById(R.id.messages_indicator).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.friends_indicator).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.status_indicator).setVisibility(View.INVISIBLE);
			break;
		case 1:
			activity.findViewById(R.id.messages_indicator).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.friends_indicator).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.status_indicator).setVisibility(View.INVISIBLE);
			break;
		case 2:
			activity.findViewById(R.id.messages_indicator).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.friends_indicator).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.status_indicator).setVisibility(View.VISIBLE);
			break;
		}
	}
}
