package com.elvalio.itelmobiledialer.data;

/**
 * One number of a phone book contact; type is the number's label.
 */
public final class ContactEntry {
	public String number;
	public String type;
	public boolean callFree;
}
