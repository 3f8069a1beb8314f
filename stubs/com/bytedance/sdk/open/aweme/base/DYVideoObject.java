// Stand-in for the Douyin/TikTok open SDK (not served): videos to share (local paths).
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class DYVideoObject {
    public ArrayList<String> mVideoPaths;
}
