package com.elvalio.itelmobiledialer.data;

/**
 * One IM row: direction 0 out, 1 in; read 1 when seen; status is the delivery status.
 */
public final class MessageEntry {
	public String content;
	public String number;
	public String messageId;
	/**
	 * Stored as the date column, which orders getMessages and getHistory.
	 */
	public long timestamp;
	public int direction;
	public int read;
	public int status;
}
