package com.lanravio.rose.api.response;

import org.fans.http.frame.packet.ApiPacket;

/**
 * 服务端回复内容实体对象
 */
public interface ResponseBody extends ApiPacket {}
