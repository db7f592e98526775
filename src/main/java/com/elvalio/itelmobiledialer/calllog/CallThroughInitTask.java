/*
 * A Runnable that calls initLoader for loader 0 on the call-through log fragment, with the
 * fragment as callbacks.
 */
package com.elvalio.itelmobiledialer.calllog;

final class CallThroughInitTask implements Runnable {
	final CallThroughLogFragment fragment;

	CallThroughInitTask(CallThroughLogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.getLoaderManager().initLoader(0, null, fragment);
	}
}
