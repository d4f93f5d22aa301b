package com.lanravio.rose;

/**
 * 带聊天输入面板的界面(聊天, 回帖)实现的标记接口.
 */
public interface ChatConstants {
}
