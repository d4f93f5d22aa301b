package org.fans.http.frame.packet;

/**
 * 所有报文对象的标记接口
 */
public interface ApiPacket {
}
