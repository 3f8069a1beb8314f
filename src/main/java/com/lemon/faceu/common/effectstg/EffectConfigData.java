/*
 * Holds the effect configuration decoded by fastjson, with each field bound to a snake_case JSON
 * key through @JSONField: URL prefix, version, checked id, groups, effects, online stickers and
 * online timer. The fields are public, so they can be read directly or through the getters.
 */
package com.lemon.faceu.common.effectstg;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class EffectConfigData {
	@JSONField(name = "url_prefix")
	public String urlPrefix;
	@JSONField(name = "version")
	public int version;
	@JSONField(name = "checked_id")
	public long checkedId;
	@JSONField(name = "firsts")
	public List<EffectGroupInfo> firsts;
	/**
	 * Filled from the JSON key "resources".
	 */
	@JSONField(name = "resources")
	public List<EffectInfo> effectInfos;
	@JSONField(name = "online_stickers")
	public List<OnlineStickerInfo> onlineStickers;
	@JSONField(name = "online_timer")
	public int onlineTimer;

	public String getUrlPrefix() {
		return urlPrefix;
	}

	public void setUrlPrefix(String urlPrefix) {
		this.urlPrefix = urlPrefix;
	}

	public long getCheckedId() {
		return checkedId;
	}

	public void setCheckedId(long checkedId) {
		this.checkedId = checkedId;
	}

	public List<EffectGroupInfo> getFirsts() {
		return firsts;
	}

	public void setFirsts(List<EffectGroupInfo> firsts) {
		this.firsts = firsts;
	}

	public List<EffectInfo> getEffectInfos() {
		return effectInfos;
	}

	public int getVersion() {
		return version;
	}

	public List<OnlineStickerInfo> getOnlineStickers() {
		return onlineStickers;
	}

	public int getOnlineTimer() {
		return onlineTimer;
	}
}
