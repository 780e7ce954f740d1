/*
 * Plain holder for a name, number and group id, all strings.
 */
package com.calsavan.obj;

public class ObjPhoneAddres {
	public String name = "";
	public String number = "";
	public String groupid = "";
	
	public ObjPhoneAddres() {}
}
