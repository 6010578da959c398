/*
 * Holds device identity fields, each starting as an empty string so toString prints empty slots,
 * not "null", unless a field is set to null. toString joins all eleven fields with "#" in a fixed
 * order; with every field empty the result is ten "#" characters.
 */
package com.jalbebex.happyfamily.entity;

import java.io.Serializable;

public class Phone implements Serializable {
	private static final long serialVersionUID = 1L;

	public String Platform = "";

	public String IMEI = "";

	public String IMSI = "";

	public String Carrier = "";

	public String Model = "";

	public String Manufactory = "";

	public String PhoneNumber = "";

	public String MAC = "";

	public String SDK = "";

	public String SN = "";

	public String PushToken = "";

	@Override
	public String toString() {
		// A field value that contains "#" shifts the positions seen by anyone who splits this
		// string.
		String split = "#";
		return Platform + split + IMEI
				+ split + IMSI + split + Carrier
				+ split + Model + split + Manufactory
				+ split + PhoneNumber + split + MAC
				+ split + SDK + split + SN
				+ split + PushToken;
	}
}
