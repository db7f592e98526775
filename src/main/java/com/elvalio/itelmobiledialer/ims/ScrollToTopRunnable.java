package com.elvalio.itelmobiledialer.ims;

/**
 * Scrolls the message list to the first message; meant to be posted to the list.
 */
final class ScrollToTopRunnable implements Runnable
{
	final SendMessageActivity activity;

	ScrollToTopRunnable(SendMessageActivity sendMessageActivity)
	{
		activity = sendMessageActivity;
	}

	@Override
	public final void run()
	{
		// Selects the first loaded row; older pages not yet loaded are not in the list.
		activity.messageList.setSelection(0);
	}
}
