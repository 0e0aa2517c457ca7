/*
 * Holds Android package-name string constants grouped by app prefix, with one _pub, _mi and _xtc
 * variant each; there is no logic, only compile-time constants for other code to compare against.
 */
package com;

/**
 * Package names for each app, one per channel: pub, mi and xtc. BuildConfig.APPLICATION_ID in this
 * build, "cn.lanbedor.lqspub", equals lqs_pub.
 */
public class AppPackname {
	
	/**
	 * Most values follow "cn.lanbedor." + prefix + suffix, so swkd1 with pub gives
	 * "cn.lanbedor.swkd1pub".
	 */
	public static final String swkd1_pub = "cn.lanbedor.swkd1pub";
	public static final String swkd1_mi = "cn.lanbedor.swkd1mi";
	public static final String swkd1_xtc = "cn.lanbedor.swkd1xtc";
	
	public static final String swkd2_pub = "cn.lanbedor.swkd2pub";
	public static final String swkd2_mi = "cn.lanbedor.swkd2mi";
	public static final String swkd2_xtc = "cn.lanbedor.swkd2xtc";
	
	public static final String swkd3_pub = "cn.lanbedor.swkd3pub";
	public static final String swkd3_mi = "cn.lanbedor.swkd3mi";
	public static final String swkd3_xtc = "cn.lanbedor.swkd3xtc";
	
	public static final String sxs_pub = "cn.lanbedor.sxspub";
	public static final String sxs_mi = "cn.lanbedor.sxsmi";
	public static final String sxs_xtc = "cn.lanbedor.sxsxtc";
	
	public static final String lqs_pub = "cn.lanbedor.lqspub";
	/**
	 * This value breaks the prefix-plus-suffix pattern and is the package named in this build's
	 * package declaration.
	 */
	public static final String lqs_mi = "cn.lanbedor.wellanor";
	public static final String lqs_xtc = "cn.lanbedor.lqsxtc";
	
	/**
	 * All three swdbz constants share one value, so a match on this package name cannot tell the
	 * three variants apart.
	 */
	public static final String swdbz_pub = "cn.lanbedor.swdbz";
	public static final String swdbz_mi = "cn.lanbedor.swdbz";
	public static final String swdbz_xtc = "cn.lanbedor.swdbz";
	
	public static final String xskj_pub = "cn.lanbedor.xskjpub";
	public static final String xskj_mi = "cn.lanbedor.xskjmi";
	public static final String xskj_xtc = "cn.lanbedor.xskjxtc";
	
	public static final String xhzjc_pub = "cn.lanbedor.xhzjcpub";
	public static final String xhzjc_mi = "cn.lanbedor.xhzjcmi";
	public static final String xhzjc_xtc = "cn.lanbedor.xhzjcxtc";
	
	public static final String xhztg_pub = "cn.lanbedor.xhztgpub";
	public static final String xhztg_mi = "cn.lanbedor.xhztgmi";
	public static final String xhztg_xtc = "cn.lanbedor.xhztgxtc";

}
