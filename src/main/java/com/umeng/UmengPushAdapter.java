/*
 * Adapts the PushAgent SDK to the IPushAdapter contract. Registering, setting an alias and
 * unregistering each first return if the context is null or the push type is not UMENG_PUSH. They
 * then queue their SDK work through submitTask, which runs it on PushSupport's async executor.
 * Registration enables the agent and, once it reports success, passes the registration id to
 * UmengMessageHandler.handleMessage. trackPush reports a notification click built from a JSON
 * string.
 */
package com.umeng;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ss.android.push.PushSupport;
import com.ss.android.pushmanager.thirdparty.IPushAdapter;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class UmengPushAdapter implements IPushAdapter {

	/**
	 * A unit of SDK work that submitTask runs on a background task instead of the caller's thread.
	 */
	private interface CallBack {
		public void doWork();
	}

	/**
	 * Wraps the callback in an AsyncTask whose result is always null. Any Throwable from the work
	 * is printed and swallowed, so failures never reach the caller of registerPush, setAlias or
	 * unregisterPush.
	 */
	private void submitTask(final CallBack callBack) {
		AsyncTask<Object, Void, Void> mask = new AsyncTask<Object, Void, Void>() {
			@Override
			protected Void doInBackground(Object... params) {
				try {
					if(callBack!=null){
						callBack.doWork();
					}
				} catch (Throwable t) {
					t.printStackTrace();
					
				}
				
				return null;
			}
		};
		
		PushSupport.getInstance().executeAsyncTask(mask);
	}
	
	@Override
	public boolean isPushAvailable(Context context, int pushType) {
		// Reports availability for every context and push type without checking the device or SDK
		// state.
		return true;
	}

	@Override
	public void registerPush(final Context context, int pushType) {
		if(context == null){
			return;
		}
		
		// The same type guard appears in setAlias and unregisterPush, so calls for other push
		// services do nothing here.
		if (pushType != PushSupport.UMENG_PUSH) {
			return;
		}
		if (PushSupport.getInstance().loggerDebug()) {
			PushSupport.getInstance().loggerD("UmengPushAdapter", "registerPush");
		}
		submitTask(new CallBack() {
			@Override
			public void doWork() {
				// The agent is looked up with the application context rather than the context the
				// caller passed in.
				final PushAgent pushAgent =  PushAgent.getInstance(context.getApplicationContext());
				if (pushAgent == null) {
					return;
				}
				pushAgent.setDebugMode(PushSupport.getInstance().loggerDebug());
				// Messages the agent delivers are routed to UmengMessageHandler.
				pushAgent.setPushIntentServiceClass(UmengMessageHandler.class);
				// The callback's token argument is ignored. The id is read again later from
				// getRegistrationId.
				pushAgent.enable(new IUmengRegisterCallback() {
					@Override
					public void onRegistered(String s) {
						// Runs on a fresh thread: it waits 2000 ms, calls onAppStart again, then
						// reads the id. If the sleep is interrupted, the remaining steps still run
						// early.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
								pushAgent.onAppStart();
								//接下来可以取回device token
								if (pushAgent.isRegistered()) {
									String device_id = pushAgent.getRegistrationId();
									// A null or empty id is not forwarded. A non-empty one goes to
									// handleMessage with the literal 0 and a null last argument.
									if(!TextUtils.isEmpty(device_id)) {
										/**
										 * 将device id传给推送统一接口
										 */
										UmengMessageHandler.handleMessage(context, 0, device_id,
												PushSupport.UMENG_PUSH, null);
									}
								}
							}
						}).start();
					}
				});
				// onAppStart is called right after enable. It is called a second time in the
				// registered callback after the delay.
				pushAgent.onAppStart();
			}
		});
	}

	@Override
	public void setAlias(final Context context, final String alias, int pushType) {
		if (context == null) {
			return;
		}
		if (pushType != PushSupport.UMENG_PUSH) {
			return;
		}
		if (PushSupport.getInstance().loggerDebug()) {
			PushSupport.getInstance().loggerD("UmengPushAdapter", "setAlias");
		}
		submitTask(new CallBack() {
			@Override
			public void doWork() {
				PushAgent pushAgent =  PushAgent.getInstance(context.getApplicationContext());
				if (pushAgent == null) {
					return;
				}
				try {
					// The package name is used as the alias type. Any error from the SDK is
					// printed and dropped.
					pushAgent.addAlias(alias, context.getPackageName());
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
			}
		});
	}

	@Override
	public void unregisterPush(final Context context, int pushType) {
		if (context == null) {
			return;
		}
		if (pushType != PushSupport.UMENG_PUSH) {
			return;
		}
		if (PushSupport.getInstance().loggerDebug()) {
			PushSupport.getInstance().loggerD("UmengPushAdapter", "unregisterPush");
		}
		submitTask(new CallBack() {
			@Override
			public void doWork() {
				PushAgent pushAgent =  PushAgent.getInstance(context.getApplicationContext());
				if (pushAgent == null) {
					return;
				}
				// Debug mode is switched off before disabling, whatever logger setting was applied
				// at registration.
				pushAgent.setDebugMode(false);
				pushAgent.disable();
			}
		});

	}

	@Override
	public void trackPush(Context context, int pushType, Object object) {
		if (pushType != PushSupport.UMENG_PUSH) {
			return;
		}
		
		try{
			// Only a String payload is tracked, and it must be the text of a JSON object. Parse
			// and tracking errors are silently ignored.
			if(object instanceof String){
				String customContent = (String) object;
				UMessage msg = new UMessage(
						new JSONObject(customContent));
				UTrack.getInstance(context).trackMsgClick(msg);
			}
		}catch (Throwable t){
		
		}
	}

}
