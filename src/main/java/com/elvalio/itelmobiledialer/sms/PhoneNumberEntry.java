package com.elvalio.itelmobiledialer.sms;

import java.io.Serializable;

/**
 * A recipient of a new SMS; name is "" when the number has no contact.
 */
public final class PhoneNumberEntry implements Serializable
{
	public String name;
	public String number;

	public PhoneNumberEntry(String name, String number)
	{
		this.name = name;
		this.number = number;
	}

	/**
	 * For a number with no contact; the name becomes "".
	 */
	public PhoneNumberEntry(String number)
	{
		this("", number);
	}
}
