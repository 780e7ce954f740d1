/*
 * Plain holder for a group's id, name and type as strings.
 */
package com.calsavan.obj;

public class ObjPhoneGroupAddres {
	public String group_id = "";
	public String group_name = "";
	public String group_type = "";
	
	public ObjPhoneGroupAddres() { }
}
