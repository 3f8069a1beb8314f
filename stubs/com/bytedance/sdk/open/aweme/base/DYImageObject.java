// Stand-in for the Douyin/TikTok open SDK (not served): images to share (local paths).
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class DYImageObject {
    public ArrayList<String> mImagePaths;
}
