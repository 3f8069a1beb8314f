package com.ss.baselibrary.retrofitMode.mode.story;

/**
 * The data of a story release's answer (SettingApi.releaseStory); nothing of it is read.
 */
public class NReleaseStoryResponse {
}
