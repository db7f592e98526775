/*
 * Runnable that sets the details screen's registration_status image background to a drawable id;
 * ShowSMSDetailsActivity posts it to its handler with the active or inactive drawable.
 */
package com.elvalio.itelmobiledialer.sms;

import android.widget.ImageView;

import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

final class DetailsStatusUpdater implements Runnable
{
	final ShowSMSDetailsActivity activity;
	private final int imageResId;

	DetailsStatusUpdater(final ShowSMSDetailsActivity activity_,
                         final int imageResId_)
    {
        activity = activity_;
        imageResId = imageResId_;
    }

    @Override
    public final void run()
    {
        ((ImageView) activity.findViewById(R.id.registration_status))
                .setBackgroundResource(imageResId);

    }

}
