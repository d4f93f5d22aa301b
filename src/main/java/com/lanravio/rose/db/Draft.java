/*
 * GDDraft entity built from its key alone; its other fields start unset.
 */
package com.lanravio.rose.db;

import com.lanravio.rose.db.greendao.GDDraft;

/**
 * 未发送内容的草稿, key为聊天对方的jid或"用户id_帖子id"; 所属用户在保存时填入
 */
public class Draft extends GDDraft {

	public Draft(String key) {
		this.key = key;
	}
}
