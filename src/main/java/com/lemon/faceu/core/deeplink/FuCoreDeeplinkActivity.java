/*
 * An invisible trampoline activity that reads a deeplink from its launching intent, hands it to
 * DeeplinkHelper and finishes at once. The Uri comes from the intent data or, when that is null,
 * from an open_url string extra. When the helper does not open the link, the shell router is asked
 * to open with a null bundle.
 */
package com.lemon.faceu.core.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.android.maya_faceu_android.router.RouterHolder;
import com.android.maya_faceu_android.router.RouterImpl;
import com.lemon.faceu.sdk.utils.Logger2;
import my.maya.android.sdk.service_seek.ServiceLocator;

public class FuCoreDeeplinkActivity extends Activity {

    private Uri mUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Logger2.d("FuCoreDeeplinkActivity", "onCreate");

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Alpha 0 keeps the window invisible during its brief life.
        lp.alpha = 0;
        getWindow().setAttributes(lp);
        Intent startIntent = getIntent();

        if (startIntent == null) {
            Logger2.d("FuCoreDeeplinkActivity", "null intent , return");
            if (!isFinishing()) {
                finish();
            }
            return;
        }

        mUri  = getUriFromIntent(startIntent);

        if (mUri == null)
        {
            Logger2.d("FuCoreDeeplinkActivity", "nulll uri, return");
            if (!isFinishing()) {
                finish();
            }
            return;
        }

        openDeeplink();

        Logger2.d("FuCoreDeeplinkActivity", "onCreate end");

        // Finishing after openDeeplink means whatever it started replaces this activity, and this
        // activity is never left on screen.
        finish();
    }


    /**
     * Intent data takes priority. The open_url extra is only read when data is null, and an empty
     * extra leaves the result null.
     */
    private Uri getUriFromIntent(Intent intent) {
        Uri uri = null;
        if (intent != null) {
            uri = intent.getData();
            if (uri == null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String urlString = bundle.getString("open_url");
                    if (!TextUtils.isEmpty(urlString)) {
                        uri = Uri.parse(urlString);
                    }
                }
            }
        }

        return uri;
    }

    private void openDeeplink() {

        DeeplinkHelper helper = new DeeplinkHelper(mUri);
        boolean connect = helper.openUri(this);
        // False covers both a missing parser (null or empty host) and a handler that declined.
        // Both fall back to the shell router with a null bundle.
        if (!connect) {
            RouterImpl routerImplement = (RouterImpl) ServiceLocator.getService(RouterHolder.class);
            if (routerImplement != null && routerImplement.getShellRouter() != null) {
                routerImplement.getShellRouter().onRouteOpen(this, null);
            }
        }
    }
}
