package com.elvalio.itelmobiledialer.data;

/**
 * The call being placed: type 0 out, 1 in, 2 missed, 3 call-through.
 */
public final class CallData {
	public String number;
	/**
	 * The lower bound of CallLogObserver's call log query, compared with CallLog DATE.
	 */
	public long startTime;
	public int type;
}
