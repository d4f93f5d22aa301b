/*
 * Stand-in for the Tencent GDT ads SDK (not served by any registry): banner sizes.
 */
package com.qq.e.ads.banner;

public enum ADSize {
	BANNER
}
