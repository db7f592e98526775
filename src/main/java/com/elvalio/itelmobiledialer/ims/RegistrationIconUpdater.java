/*
 * A Runnable that, when run, sets the given drawable as the background of the activity's
 * registration status image, so that this update can be queued as a task.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageView;

import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

final class RegistrationIconUpdater implements Runnable
{
	final SendMessageActivity activity;
	private final int resId;
	
	RegistrationIconUpdater(SendMessageActivity parent, int iconId)
	{
		activity = parent;
		resId = iconId;
	}

	@Override
	public final void run()
    {
        ((ImageView) activity.findViewById(R.id.registration_status))
        		.setBackgroundResource(resId);
    }
}
