package com.lanravio.rose;

/**
 * 输入面板所属会话的信息, 表情面板按curType初始化.
 */
public class SessionInfo {
	public int curType;
}
