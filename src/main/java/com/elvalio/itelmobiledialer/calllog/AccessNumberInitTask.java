/*
 * A Runnable that calls initLoader for loader 0 on the access-number log fragment, with the
 * fragment as callbacks.
 */
package com.elvalio.itelmobiledialer.calllog;

final class AccessNumberInitTask implements Runnable {
	final AccessNumberLogFragment fragment;

	AccessNumberInitTask(AccessNumberLogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.getLoaderManager().initLoader(0, null, fragment);
	}
}
