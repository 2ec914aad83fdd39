package com.calbedor.ums.objects;

/**
 * Cell identifiers as plain ints; unset fields stay zero.
 */
public class SCell
{
	/**
	 * 移动国家代码（中国的为460）
	 */
	public int MCC;
	/**
	 * 移动网络代码
	 */
	public int MNC;
	/**
	 * 移动国家代码与移动网络代码的组合
	 */
	public int MCCMNC;
	/**
	 * 位置区域码
	 */
	public int LAC;
	/**
	 * 基站编号
	 */
	public int CID;
}
