/*
 * Plain holder for one latitude and longitude pair, both kept as strings.
 */
package com.calbedor.ums.objects;

public class LatitudeAndLongitude
{
	/**
	 * 纬度
	 */
	public String latitude;
	/**
	 * 经度
	 */
	public String longitude;
}
