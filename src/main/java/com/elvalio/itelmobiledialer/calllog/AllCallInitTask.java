/*
 * A Runnable that calls initLoader for loader 0 on the all-calls log fragment, with the fragment
 * as callbacks.
 */
package com.elvalio.itelmobiledialer.calllog;

final class AllCallInitTask implements Runnable {
	final AllCallLogFragment fragment;

	AllCallInitTask(AllCallLogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.getLoaderManager().initLoader(0, null, fragment);
	}
}
