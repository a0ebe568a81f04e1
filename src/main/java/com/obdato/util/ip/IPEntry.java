/*
 * Holds one IP range with its country and area, all as empty strings by default so toString never
 * prints null.
 */
package com.obdato.util.ip;

/**
 * IP信息记录
 *
 */
public class IPEntry {

	/**
	 * 开始IP地址
	 */
	public String beginIp = "";

	/**
	 * 结束IP地址
	 */
	public String endIp = "";

	/**
	 * 国家
	 */
	public String country = "";
	
	/**
	 * 地区
	 */
	public String area = "";

	@Override
	public String toString() {
		return area + "  " + country + "  IP范围:" + beginIp + "-" + endIp;
	}
	
}
