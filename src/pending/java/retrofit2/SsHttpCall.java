/*
 * Runs one HTTP request described by a ServiceMethod, either synchronously with execute or on the
 * method's executor with enqueue, and converts the raw Response into an SsResponse. Each instance
 * runs at most once. The executed flag, rawCall and creationFailure are read and written under the
 * instance lock, while canceled is volatile so cancel can be called from any thread. The raw call
 * is created lazily, and a creation error is stored and reported. The response interceptor runs
 * after parsing.
 */
package retrofit2;

import java.io.IOException;
import java.util.concurrent.Executor;

import retrofit2.client.Request;
import retrofit2.client.Response;
import retrofit2.client.SsCall;
import retrofit2.mime.TypedInput;

/** An invocation of a Retrofit method that sends a request to a webserver and returns a response. */
public class SsHttpCall<T> implements Call<T> {
	private final ServiceMethod<T> serviceMethod;
	private final Object[] args;

	private SsCall rawCall;
	private boolean executed; // Guarded by this.
	/**
	 * Volatile rather than lock-guarded, so cancel and isCanceled can read and write it without
	 * the lock.
	 */
	private volatile boolean canceled;
	/**
	 * Stored creation error, so a later attempt reports the same failure instead of building the
	 * request again.
	 */
	private Throwable creationFailure;

	SsHttpCall(ServiceMethod<T> serviceMethod, Object[] args) {
		this.serviceMethod = serviceMethod;
		this.args = args;
	}

	@Override
	public SsResponse<T> execute() throws IOException {
		SsResponse<T> res = null;
		SsCall call;
		synchronized (this) {
			if (executed)
				throw new IllegalStateException("Already executed.");
			executed = true;

			if (creationFailure != null) {
				if (creationFailure instanceof IOException) {
					throw (IOException) creationFailure;
				} else {
					throw (RuntimeException) creationFailure;
				}
			}

			call = rawCall;
			if (call == null) {
				try {
					call = rawCall = createRawCall(null);
				} catch (RuntimeException | IOException e) {
					creationFailure = e;
					throw e;
				}
			}
		}

		// Checked after the raw call exists, so a cancel() that ran while rawCall was still null
		// still cancels this request.
		if (canceled) {
			call.cancel();
		}

		res = parseResponse(executeCall(call));
		
		// Only IOExceptions from the interceptor are propagated.
		try {
			handleResponseInterceptor(call,res);
		} catch (Throwable throwable) {
			if(throwable instanceof IOException) {
				throw (IOException)throwable;
			}
		}

		return res;
	}

	private SsCall createRawCall(final ExpandCallback<T> expandCallback)throws IOException{
		Request request = serviceMethod.toRequest(expandCallback, args);
		return serviceMethod.clientProvider.get().newSsCall(request);
	}

	@Override
	public void enqueue(final Callback<T> callback) {
		if (callback == null)
			throw new NullPointerException("callback == null");

		synchronized (this) {
			if(executed){
				throw  new IllegalStateException("Already executed.");
			}
			executed = true;
		}
		Executor httpExecutor = serviceMethod.httpExecutor;
		// Only an ExpandCallback is passed to toRequest and gets onAsyncResponse; a plain Callback
		// yields null here.
		final ExpandCallback<T> expandCallback = callback instanceof ExpandCallback ? (ExpandCallback<T>) callback:null;
		httpExecutor.execute(new SsRunnable() {
			@Override public PriorityLevel priority() {
				return serviceMethod.priorityLevel;
			}

			@Override public void run() {
				SsCall call;
				Throwable throwable;

				synchronized (SsHttpCall.this) {
					executed = true;

					call = rawCall;
					throwable = creationFailure;
					// An existing raw call or a stored failure is reused; creation is attempted
					// only when neither is set.
					if(call == null && throwable == null){
						try {
							call = rawCall = createRawCall(expandCallback);
						}  catch (Throwable t) {
							throwable = creationFailure = t;
						}

					}

				}

				// A creation failure goes to onFailure, and the request is never executed.
				if (throwable != null) {
					callback.onFailure(SsHttpCall.this, throwable);
					return;
				}

				if (canceled) {
					call.cancel();
				}

				SsResponse<T> response;
				try {
					response = parseResponse(executeCall(call));


					// Any throwable from the interceptor reaches onFailure here, unlike execute,
					// which rethrows only IOExceptions.
					handleResponseInterceptor(call, response);
				} catch (Throwable t) {
					callFailure(t);
					return;
				}
				callSuccess(response);

			}

			// Exceptions from the callback are caught and printed so they do not escape onto the
			// executor thread.
			private void callFailure(Throwable t) {
				try {
					callback.onFailure(SsHttpCall.this, t);
				} catch (Throwable innerT) {
					innerT.printStackTrace();
				}
			}

			private void callSuccess(SsResponse<T> response) {
				try {
					// onAsyncResponse follows onResponse and is skipped if onResponse throws.
					callback.onResponse(SsHttpCall.this, response);
					if(expandCallback != null){
						expandCallback.onAsyncResponse(SsHttpCall.this, response);
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		});
	}

	private Response executeCall(SsCall call)throws IOException{
		return call.execute();
	}

	private void handleResponseInterceptor(SsCall call,SsResponse response)throws Throwable{
		ResponseInterceptor interceptor = serviceMethod.responseInterceptor;
		if(interceptor != null){
			interceptor.intercept(call.getRequest(),response);
		}
	}

	/**
	 * Status 404 returns an error response holding the raw body. Status 204 or 205 returns success
	 * with a null body, skipping conversion. Any other 2xx status is converted through toResponse.
	 */
	SsResponse<T> parseResponse(Response rawResponse) throws IOException {
		if(rawResponse == null){
			throw new IOException("SsResponse is null");
		}
		TypedInput rawBody = rawResponse.getBody();

		int code = rawResponse.getStatus();
		if (code < 200 || code >= 300) {
			try {
				return SsResponse.<T>error(rawBody, rawResponse);
			} finally {
			}
		}

		if (code == 204 || code == 205) {
			return SsResponse.success(null, rawResponse);
		}

		try {
			T body = serviceMethod.toResponse(rawBody);
			return SsResponse.success(body, rawResponse);
		} catch (RuntimeException e) {
			throw e;
		}
	}

	@Override public synchronized boolean isExecuted() {
		return executed;
	}

	@Override public void cancel() {
		// The flag is set before rawCall is read, so a call still being created sees it after
		// creation.
		canceled = true;

		SsCall rawCall;
		synchronized (this) {
			rawCall = this.rawCall;
		}
		if (rawCall != null) {
			rawCall.cancel();
		}
	}

	@Override public boolean isCanceled() {
		return canceled;
	}

	@SuppressWarnings("CloneDoesntCallSuperClone")
	@Override public SsHttpCall<T> clone() {
		// Gives a fresh, unexecuted call with the same method and arguments; no raw call or
		// failure carries over.
		return new SsHttpCall<>(serviceMethod, args);
	}

}
