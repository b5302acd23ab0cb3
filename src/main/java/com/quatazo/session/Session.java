/*
 * Static state shared by all screens: the server base, the logged-in user's id, name and phone,
 * and a JSON holder.
 */
package com.quatazo.session;

import com.quatazo.bean.Json_bean;

public class Session {
	// 服务器地址，可用 -Dlb.host 指向本机的服务
	public static String HOST = System.getProperty("lb.host", "http://203.0.113.10:8080");
	public static String USERID;
	public static String USERNAME;
	public static String USERTEL;
	public static Json_bean SJSON;
}
