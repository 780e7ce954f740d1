/*
 * Same fields as objOrderNowState, plus a car number and two integer coordinate pairs, XPos/YPos
 * and RXPos/RYPos.
 */
package com.calsavan.obj;

public class objOrderState {
	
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
	public String CarNumber = "";		// 차량번호
	
	public int XPos = 0;
	public int YPos = 0;
	public int RXPos = 0;
	public int RYPos = 0;
}
