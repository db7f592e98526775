package com.elvalio.itelmobiledialer.calllog;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.CallLog;

import com.elvalio.itelmobiledialer.data.CallData;
import com.elvalio.itelmobiledialer.data.ContactStore;
import com.elvalio.itelmobiledialer.service.DialerService;

/**
 * Watches the system call log while a call-through is active. The native call that carried it is
 * the newest entry from its start time on: it is stored under the dialled number as a call-through
 * (type 3), and a new call may start. The call log holds the access number that was dialled, so
 * the entry is found by time, not by number.
 */
public final class CallLogObserver extends ContentObserver {
	private final DialerService service;
	private final CallData callData;

	public CallLogObserver(Handler handler, DialerService service, CallData callData) {
		super(handler);
		this.service = service;
		this.callData = callData;
	}

	@Override
	public void onChange(boolean selfChange) {
		// Changes outside a call-through are ignored, so ordinary native calls are not stored.
		if (!DialerService.callThroughActive) {
			return;
		}
		// Reads entries from the call's start on, newest first. CallLog DATE is in milliseconds
		// since the epoch.
		Cursor cursor = service.getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls.DURATION, CallLog.Calls.DATE }, CallLog.Calls.DATE + " >= ?",
				new String[] { String.valueOf(callData.startTime) }, CallLog.Calls.DATE + " DESC");
		// A content query may return null.
		if (cursor == null) {
			return;
		}
		try {
			// With no row yet the flag stays set, so a later change is checked again.
			if (cursor.moveToFirst()) {
				// The call log keeps seconds; the store keeps milliseconds.
				ContactStore.getInstance(service).insertCall(callData.number, cursor.getLong(0) * 1000, 3,
						cursor.getLong(1));
				// Cleared after the insert. Later changes then return at the top, so one call is
				// stored once.
				DialerService.callThroughActive = false;
				DialerService.canStartCall = true;
			}
		} finally {
			cursor.close();
		}
	}
}
