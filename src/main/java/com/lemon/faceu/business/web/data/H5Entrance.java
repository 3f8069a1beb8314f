/*
 * Holds one H5 entry's enabled flag, image, app and web links and weight, and decides through
 * isValid whether the entry can be shown.
 */
package com.lemon.faceu.business.web.data;

import android.text.TextUtils;

import com.lm.components.utils.UrlUtils;

public class H5Entrance {
  private boolean enabled = true;

  /**
   * 图片地址
   */
  private String imageUrl;

  private String appUrl;

  private String webUrl;

  /**
   * 权重
   */
  private int weight;


  public H5Entrance(boolean enabled, String imageUrl, String appUrl, String webUrl, int weight) {
    this.enabled = enabled;
    this.imageUrl = imageUrl;
    this.appUrl = appUrl;
    this.webUrl = webUrl;
    this.weight = weight;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getAppUrl() {
    return appUrl;
  }

  public String getWebUrl() {
    return webUrl;
  }

  /**
   * True only when the entry is enabled, the image link is non-empty and passes
   * UrlUtils.isHttpUrl, and both the app and web links are non-empty; weight plays no part.
   */
  public boolean isValid() {
    return enabled && !TextUtils.isEmpty(imageUrl) && UrlUtils.isHttpUrl(imageUrl)
        && !TextUtils.isEmpty(appUrl) && !TextUtils.isEmpty(webUrl);
  }
}
