package com.elvalio.itelmobiledialer.ims;

/**
 * Scrolls the message list to the last message; meant to be posted to the list.
 */
final class ScrollToEndRunnable implements Runnable
{
	final SendMessageActivity activity;

	ScrollToEndRunnable(SendMessageActivity sendMessageActivity)
	{
		activity = sendMessageActivity;
	}

	@Override
	public final void run()
	{
		// The count is read when the runnable runs, so rows added before then are included.
		activity.messageList.setSelection(activity.messageList.getCount() - 1);
	}
}
