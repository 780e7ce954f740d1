/*
 * Holder for an address, name, id and string X/Y positions.
 */
package com.calsavan.obj;

public class objLocation {

	public String m_strAddr;
	public String m_strXPOS;
	public String m_strYPOS;
	public String m_strName;
	public int m_nID;
}
