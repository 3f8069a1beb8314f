/*
 * An activity shown as a dialog that lists crash and ANR kinds in a two-level expandable list and
 * fires the one chosen. fillCrashTypes builds a map from group name to a map of label to class.
 * The same map feeds TriggerAdapter and is indexed by position on click, so both read one
 * ordering. A click closes the activity and, one second later, creates the chosen class through
 * CrashFactory and calls trigger with this activity as context.
 */
package com.bytedance.crashtrigger.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;

import com.bytedance.crashtrigger.R;
import com.bytedance.crashtrigger.factory.CrashFactory;
import com.bytedance.crashtrigger.factory.crash.anr.BroadcastAnr;
import com.bytedance.crashtrigger.factory.crash.anr.InputEventAnr;
import com.bytedance.crashtrigger.factory.crash.anr.ServiceAnr;
import com.bytedance.crashtrigger.factory.crash.javacrash.JavaNullPointerCrash;
import com.bytedance.crashtrigger.factory.crash.javacrash.JavaThreadCrash;
import com.bytedance.crashtrigger.factory.crash.nativeC.NativeMapMainCrash;
import com.bytedance.crashtrigger.factory.crash.nativeC.NativeMapMainThreadCrash;
import com.bytedance.crashtrigger.factory.crash.nativeC.NativeMapSubCrash;
import com.bytedance.crashtrigger.factory.crash.nativeC.NativeMapSubThreadCrash;
import com.bytedance.crashtrigger.factory.crash.nativeC.NativeRegisterMainCrash;
import com.bytedance.crashtrigger.factory.crash.nativeC.NativeRegisterMainThreadCrash;
import com.bytedance.crashtrigger.factory.crash.nativeC.NativeRegisterSubCrash;
import com.bytedance.crashtrigger.factory.crash.nativeC.NativeRegisterSubThreadCrash;
import com.bytedance.crashtrigger.view.adapter.TriggerAdapter;

public class TriggerDialog extends Activity {

    static {
        // Runs when the class is first initialized, so the library named break is loaded before
        // any native trigger is chosen.
        System.loadLibrary("break");
    }

    private ExpandableListView crashList;

    /**
     * Positions in both levels follow ArrayMap's own index order, which sorts by key hash and is
     * not the order of the put calls.
     */
    private ArrayMap<String, ArrayMap<String, Class>> crashTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_trigger_crash);
        initView();
    }

    private void initView() {
        crashList = (ExpandableListView) findViewById(R.id.elv_crash_trigger);
        fillCrashTypes();
        crashList.setAdapter(new TriggerAdapter(this, crashTypes));
        crashList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, final View v, final int groupPosition, final int childPosition, final long id) {

                // Bound to the main looper, so trigger always runs on the main thread; the ANR
                // triggers that sleep need this to block it.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resolves the clicked row by the same valueAt positions the adapter used
                        // to show it, then instantiates that class and triggers it.
                        CrashFactory.createCrash(
                                crashTypes.valueAt(groupPosition).valueAt(childPosition)).trigger(TriggerDialog.this);
                    }
                }, 1000);
                // finish is called before the one-second post fires, so the activity is already
                // closing when trigger receives it as context.
                finish();
                // Returning false reports the click as not handled to ExpandableListView.
                return false;
            }
        });


    }

    /**
     * Rebuilds crashTypes from scratch. Each group maps a display label to the trigger class, and
     * initView must call it before the adapter is created.
     */
    private void fillCrashTypes() {
        crashTypes = new ArrayMap<>();

        ArrayMap<String, Class> javaCrash = new ArrayMap<>();
        javaCrash.put("主线程-空指针", JavaNullPointerCrash.class);
        javaCrash.put("子线程-空指针", JavaThreadCrash.class);

        ArrayMap<String, Class> nativeCrash = new ArrayMap<>();
        nativeCrash.put("主线程-映射-主线程", NativeMapMainThreadCrash.class);
        nativeCrash.put("主线程-映射-子线程", NativeMapSubThreadCrash.class);
        nativeCrash.put("主线程-注册-主线程", NativeRegisterMainThreadCrash.class);
        nativeCrash.put("主线程-注册-子线程", NativeRegisterSubThreadCrash.class);
        nativeCrash.put("子线程-映射-主线程", NativeMapMainCrash.class);
        nativeCrash.put("子线程-映射-子线程", NativeMapSubCrash.class);
        nativeCrash.put("子线程-注册-主线程", NativeRegisterMainCrash.class);
        nativeCrash.put("子线程-注册-子线程", NativeRegisterSubCrash.class);

        crashTypes.put("java_crash", javaCrash);
        crashTypes.put("native_crash", nativeCrash);
        ArrayMap<String, Class> anrType = new ArrayMap<>();

        anrType.put("输入事件", InputEventAnr.class);
        anrType.put("广播", BroadcastAnr.class);
        anrType.put("服务", ServiceAnr.class);
        crashTypes.put("ANR", anrType);
    }
}
