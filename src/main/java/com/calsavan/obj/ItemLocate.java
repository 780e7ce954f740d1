package com.calsavan.obj;

import android.location.Location;

/**
 * One position held by DataLocate: the fix, where it came from, its accuracy radius in metres and
 * its address.
 */
public class ItemLocate {
	private Location m_location = null;
	private DataLocate.Type m_type = DataLocate.Type.Network;
	private int m_radius = 0;
	private String m_text = "";

	public Location getLocation() {
		return m_location;
	}

	public void setLocation(Location location) {
		m_location = location;
	}

	public DataLocate.Type getType() {
		return m_type;
	}

	public void setType(DataLocate.Type type) {
		m_type = type;
	}

	public void setRadius(int radius) {
		m_radius = radius;
	}

	public void setText(String text) {
		m_text = text;
	}

	/**
	 * Degrees times 1,000,000, cut to an int, as AppManager.getServerLocation sends them.
	 */
	public int getServerLat() {
		return (int) (m_location.getLatitude() * 1000000);
	}

	public int getServerLng() {
		return (int) (m_location.getLongitude() * 1000000);
	}
}
