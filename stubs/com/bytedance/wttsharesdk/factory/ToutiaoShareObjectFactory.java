// Stand-in for the Toutiao share SDK parts that are not served: makes share objects.
package com.bytedance.wttsharesdk.factory;

import android.net.Uri;

import com.bytedance.wttsharesdk.ToutiaoShareObject;
import com.bytedance.wttsharesdk.entity.MultiImageEntity;
import com.bytedance.wttsharesdk.entity.TextEntity;

import java.util.ArrayList;

public class ToutiaoShareObjectFactory {
    public static ToutiaoShareObject newRepostObject(String text, ArrayList<Uri> images) {
        ToutiaoShareObject object = new ToutiaoShareObject();
        object.textEntity = new TextEntity();
        object.textEntity.text = text;
        object.multiImageEntity = new MultiImageEntity();
        object.multiImageEntity.setImageList(images);
        return object;
    }
}
