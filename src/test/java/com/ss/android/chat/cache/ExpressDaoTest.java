package com.ss.android.chat.cache;

import android.app.Application;

import com.ss.baselibrary.retrofitMode.mode.chat.IExpressBean;
import com.ss.baselibrary.retrofitMode.mode.chat.IExpressResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The expression cache (iexpress.db): a group's images are kept, replaced, and dropped by an empty list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpressDaoTest {

    private static IExpressResponse.ImageInfo image(String url) {
        IExpressResponse.ImageInfo info = new IExpressResponse.ImageInfo();
        info.url = url;
        info.width = 120;
        info.height = 90;
        return info;
    }

    @Test
    public void groupImagesAreStoredReplacedAndDeleted() {
        ExpressDao dao = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getDao(ExpressDao.class);
        List<IExpressResponse.ImageInfo> images = new ArrayList<>();
        images.add(image("http://img/1.gif"));
        images.add(image("http://img/2.gif"));
        dao.saveExpressions("hot", images);
        dao.saveExpressions("hot", Collections.singletonList(image("http://img/3.gif")));

        List<IExpressBean> stored = dao.getExpressions("hot");
        assertEquals(1, stored.size());
        assertEquals("http://img/3.gif", stored.get(0).url);
        assertEquals(120, stored.get(0).width);

        dao.saveExpressions("hot", new ArrayList<IExpressResponse.ImageInfo>());
        assertNull(dao.getExpressions("hot"));
    }
}
