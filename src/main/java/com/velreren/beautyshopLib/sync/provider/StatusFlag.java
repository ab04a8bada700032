/*
 * Integer codes for a record's state: clean, modified, added or deleted.
 */
package com.velreren.beautyshopLib.sync.provider;

public class StatusFlag {
	// 干净
	public static final int CLEAN = 0;

	// 更新
	public static final int MOD = 1;

	// 新建
	public static final int ADD = 2;

	// 删除
	public static final int DELETE = 3;
}
