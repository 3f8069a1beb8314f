// Stand-in for the Toutiao share SDK parts that are not served: what is shared (text and images)
// and the API level it needs.
package com.bytedance.wttsharesdk;

import android.os.Bundle;

import com.bytedance.wttsharesdk.entity.MultiImageEntity;
import com.bytedance.wttsharesdk.entity.TextEntity;

public class ToutiaoShareObject {
    public TextEntity textEntity;
    public MultiImageEntity multiImageEntity;
    public int requiredApi = 1;

    public int getRequiredApi() {
        return requiredApi;
    }

    public Bundle toBundle(Bundle bundle) {
        Bundle data = new Bundle();
        if (textEntity != null) {
            data.putParcelable("toutiao_share_text", textEntity);
        }
        if (multiImageEntity != null) {
            data.putParcelable("toutiao_share_multi_image", multiImageEntity);
        }
        return data;
    }
}
