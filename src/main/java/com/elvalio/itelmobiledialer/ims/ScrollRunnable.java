package com.elvalio.itelmobiledialer.ims;

/**
 * Scrolls the message list to the activity's currentPosition; meant to be posted to the list.
 */
final class ScrollRunnable implements Runnable
{
	final SendMessageActivity activity;

	ScrollRunnable(SendMessageActivity sendMessageActivity)
	{
		activity = sendMessageActivity;
	}

	@Override
	public final void run()
	{
		// currentPosition is read when the runnable runs, not when it is posted.
		activity.messageList.setSelection(activity.currentPosition);
	}
}
