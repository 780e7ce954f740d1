/*
 * Plain holder for order state, ids, memo, time and R-prefixed text fields.
 */
package com.calsavan.obj;

public class objOrderNowState {
	
	public int State = 0;
	public int OrderID = 0;
	public int OrderNum = 0;
	
	public String SMemo = "";
	public String DMemo = "";
	public String CallTime = "";
	public String Remark = "";

	public String RNum = "";
	public String RName = "";
	public String RHPNum = "";
}
