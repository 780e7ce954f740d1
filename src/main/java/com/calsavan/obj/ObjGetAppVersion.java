/*
 * Plain data holder whose public fields start as empty strings or zero.
 */
package com.calsavan.obj;

public class ObjGetAppVersion {
	public String version = "";
	public int group_id = 0;
	public String is_del = "";
	public int is_certification = 0;		// 0 또는 1
	public int is_only_update = 0;
	public int set_timer = 0;
}
