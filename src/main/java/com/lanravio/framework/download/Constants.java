package com.lanravio.framework.download;

/**
 * 下载模块的公共常量, 应用的Constants继承自此类
 */
public class Constants {
}
