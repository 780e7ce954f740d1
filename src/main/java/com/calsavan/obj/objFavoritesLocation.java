/*
 * Holds one favorite entry: an id, an address, latitude and longitude as strings, and a count.
 */
package com.calsavan.obj;

import java.util.Vector;

public class objFavoritesLocation {
	
	public int m_id = 0;					// 즐겨찾기 번호
	public String m_favorites_address = "";	// 즐겨찾기 주소
	public String m_favorites_lat = "";		// 즐겨찾기 위도
	public String m_favorites_lon = "";		// 즐겨찾기 경도
	public int m_favorites_count = 0;		// 호출 횟수
	
	public objFavoritesLocation() {}
	
	public objFavoritesLocation(int _id, int type, String address, String lat, String lon, int count) {
		m_id = _id;
		m_favorites_address = address;
		m_favorites_lat = lat;
		m_favorites_lon = lon;
		m_favorites_count = count;
	}
	
	/**
	 * Each instance has its own list, which starts empty and is not filled by either constructor.
	 */
	public Vector<objFavoritesLocation> list = new Vector<objFavoritesLocation>();
}
