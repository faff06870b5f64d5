package com.baidu.location;

/**
 * Stand-in for the location SDK's position: where the device is and how it was found.
 */
public class BDLocation {

	/** Found by the network (cell / Wi-Fi) provider. */
	public static final int TypeNetWorkLocation = 1;

	private final int locType;
	private final double longitude;
	private final double latitude;

	public BDLocation(int locType, double longitude, double latitude) {
		this.locType = locType;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public int getLocType() {
		return locType;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
