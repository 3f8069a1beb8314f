/*
 * Decoded by fastjson from "id", "version" and "net". id is a boxed Long, so it stays null when
 * the key is absent.
 */
package com.lemon.faceu.common.effectstg;

import com.alibaba.fastjson.annotation.JSONField;

public class OnlineStickerInfo {
	@JSONField(name = "id")
	public Long id;
	@JSONField(name = "version")
	public long version;
	@JSONField(name = "net")
	public int net;

	public Long getId() {
		return id;
	}

	public int getNet() {
		return net;
	}

	public long getVersion() {
		return version;
	}
}
