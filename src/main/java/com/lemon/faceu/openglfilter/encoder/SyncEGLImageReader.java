/*
 * Reads GPU textures back into CPU-side direct ByteBuffers and hands them to a FrameListener on a
 * dedicated looper thread. startRecording2 starts that thread and blocks until run() has created
 * the handler. requestFrame runs on the caller's GL thread: it queues a request and, once five are
 * queued, reads the oldest texture through a per-texture GraphicBufferHolder into a pooled buffer,
 * then posts the result to the handler. The handler either delivers the frame or only returns its
 * buffer to the pool. stopRecording posts flush and quit and joins the thread, which destroys
 * every holder on exit while holding bufferLock.
 */
package com.lemon.faceu.openglfilter.encoder;

import android.annotation.TargetApi;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.lemon.faceu.openglfilter.config.DebugConfig;
import com.lm.camerabase.utils.OpenGlUtils;
import com.lemon.media.widget.GraphicNativeUtils;
import com.lm.camerabase.common.Rotation;
import com.lm.camerabase.utils.CameraOrientationUtils;
import com.lm.components.utils.StringUtils2;
import com.lemon.faceu.sdk.utils.Logger2;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;

@TargetApi(18)
public class SyncEGLImageReader implements FrameEncoder, Runnable {
    private static final String TAG = "SyncEGLImageReader";

    /**
     * Monitor for the start handshake; ready, running and handler are changed under it by
     * startRecording2 and run().
     */
    private final Object lock = new Object();
    /**
     * True only while the looper thread's handler exists; requestFrame returns null while it is
     * false.
     */
    private boolean ready;
    private boolean running = false; // 标识是否调用了start
    /**
     * Volatile because stopRecording and requestFrame read it without holding lock; run() sets it
     * to null once the loop ends.
     */
    private volatile ReaderHandler handler;

    /**
     * Created lazily on the first requestFrame with three direct buffers of width*height*4 bytes,
     * e.g. 720x1280 gives 3,686,400 bytes each.
     */
    Queue<ByteBuffer> bufferPool;
    /**
     * FIFO of requests not yet read back; the oldest is read only when the size reaches five.
     */
    final Queue<FrameRequest> pendingRequests = new LinkedList<>();
    /**
     * One holder per distinct texture id, reused for every later read of that texture.
     */
    Map<Integer, GraphicBufferHolder> graphicBuffers = new HashMap<>();

    int mWidth;
    int mHeight;

    FrameListener listener;
    /**
     * Held by requestFrame during readback and by run() while destroying holders, so teardown
     * cannot overlap a read.
     */
    private final ReentrantLock bufferLock = new ReentrantLock();

    @Override
    public void startRecording2(EGLContext eglContext, int width, int height) {
        Logger2.d(TAG, "startRecording");
        synchronized (lock) {
            if (running) {
                Logger2.w(TAG, "thread already running");
                return;
            }
            running = true;
            new Thread(this, "SyncEGLImageReader").start();
            // Loops to survive spurious wakeups; interrupts are swallowed, so the caller waits
            // until run() sets ready.
            while (!ready) {
                try {
                    lock.wait();
                } catch (InterruptedException ie) {
                }
            }
        }
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void stopRecording() {
        Logger2.d(TAG, "stopRecording");
        if (handler == null) {
            return;
        }
        Logger2.d(TAG, "stopRecording run");

        // The thread is taken before posting QUIT because run() clears handler once the loop
        // exits.
        Thread t = handler.getLooper().getThread();
        handler.sendMessage(handler.obtainMessage(ReaderHandler.MSG_FLUSH));
        handler.sendMessage(handler.obtainMessage(ReaderHandler.MSG_QUIT));

        if (running) {
            StringUtils2.Stopwatch stopwatch = new StringUtils2.Stopwatch();
            try {
                t.join();
            } catch (InterruptedException ie) {
                Logger2.e(TAG, "thread interrupt failed");
            }
            Logger2.d(TAG, "stopRecording cost: " + stopwatch.elapsed());
        }
    }

    @Override
    public void setFrameListener(FrameListener listener) {
        this.listener = listener;
    }

    @Override
    public Semaphore requestFrame(int textureId, long timestamp, boolean upright) {
        synchronized (lock) {
            if (!ready) {
                return null;
            }
        }
        // Local copy keeps a non-null reference for the sends below even if run() clears the
        // field.
        Handler readerHandler = handler;
        if (null == readerHandler) {
            return null;
        }
        if (timestamp == 0) {
            Logger2.w(TAG, "got SurfaceTexture with timestamp of zero");
            return null;
        }
        bufferLock.lock();
        // Checked again under bufferLock because the thread may have exited since the first check.
        if (null == handler) {
            bufferLock.unlock();
            return null;
        }
        long startTime = System.currentTimeMillis();
        FrameRequest frameRequest = new FrameRequest();
        frameRequest.textureId = textureId;
        frameRequest.timestamp = timestamp;
        frameRequest.upright = upright;
        if (DebugConfig.enableProfile) {
            frameRequest.startTime = System.currentTimeMillis();
        }
        pendingRequests.add(frameRequest);

        if (null == bufferPool) {
            bufferPool = new ArrayBlockingQueue<>(3);
            for (int i = 0; i < 3; i++) {
                ByteBuffer buffer = ByteBuffer.allocateDirect(mWidth * mHeight * 4);
                bufferPool.add(buffer);
            }
        }

        // 积累到5帧后才读取最早的一帧
        if (pendingRequests.size() == 5) {
            FrameRequest req = pendingRequests.poll();
            if (req != null) {
                // If all three buffers are still with the handler, poll returns null and the
                // dequeued request is dropped unread.
                ByteBuffer requestBuffer = bufferPool.poll();
                if (requestBuffer != null) {
                    GraphicBufferHolder holder = graphicBuffers.get(req.textureId);
                    boolean createdHolder = false;
                    // First read of this texture id allocates its native buffer at the current
                    // size.
                    if (holder == null) {
                        holder = new GraphicBufferHolder();
                        holder.init(mWidth, mHeight);
                        graphicBuffers.put(req.textureId, holder);
                        Logger2.d(TAG, "init GraphicBuffer, width: %d, height: %d", mWidth, mHeight);
                        createdHolder = true;
                    }
                    // A pooled buffer sized for an earlier width/height is replaced with one of
                    // the current size.
                    if (requestBuffer.capacity() != mWidth * mHeight * 4) {
                        requestBuffer = ByteBuffer.allocateDirect(mWidth * mHeight * 4);
                        Logger2.d(TAG, "alloc buffer");
                    }
                    long stime = System.currentTimeMillis();
                    // The texture is bound so readInto reads it, then binding 0 is restored.
                    OpenGlUtils.bindTexture(GLES20.GL_TEXTURE_2D, req.textureId);
                    holder.readInto(requestBuffer, mWidth, mHeight);
                    OpenGlUtils.bindTexture(GLES20.GL_TEXTURE_2D, 0);
                    if (DebugConfig.enableProfile) {
                        long l = System.currentTimeMillis() - stime;
                        Logger2.d(TAG, "read cost: " + l);
                    }
                    FrameData frameData = new FrameData();
                    frameData.buffer = requestBuffer;
                    frameData.timestamp = req.timestamp;
                    frameData.upright = req.upright;
                    frameData.startTime = req.startTime;
                    // 新建 GraphicBuffer 时只回收 buffer，不下发该帧
                    if (createdHolder) {
                        readerHandler.sendMessage(readerHandler.obtainMessage(ReaderHandler.MSG_DELIVER_FRAME_DELAY,
                                frameData));
                    } else {
                        readerHandler.sendMessage(readerHandler.obtainMessage(ReaderHandler.MSG_DELIVER_FRAME,
                                frameData));
                    }
                }
            }
        }
        bufferLock.unlock();
        if (DebugConfig.enableProfile) {
            Logger2.d(TAG, "total read cost: " +
                    (System.currentTimeMillis() - startTime));
        }
        return new Semaphore(1);
    }

    @Override
    public void flushPendingFrames() {
        pendingRequests.clear();
    }

    @Override
    public void run() {
        Logger2.i(TAG, "Encoder thread enter");
        Looper.prepare();
        synchronized (lock) {
            handler = new ReaderHandler(this);
            ready = true;
            lock.notify();
        }
        Looper.loop();

        synchronized (lock) {
            running = false;
            ready = false;
            handler = null;
        }
        // Waits for any requestFrame still reading before holders are destroyed.
        bufferLock.lock();
        Iterator<GraphicBufferHolder> iter = graphicBuffers.values().iterator();
        while (iter.hasNext()) {
            GraphicBufferHolder holder = iter.next();
            holder.destroy();
        }
        graphicBuffers.clear();
        bufferLock.unlock();
        Logger2.i(TAG, "Encoder thread exiting");
    }

    void handleFlush() {
    }

    /**
     * Returns the buffer without notifying the listener.
     */
    void recycleBuffer(FrameData frameData) {
        bufferPool.add(frameData.buffer);
    }

    /**
     * Runs on the looper thread; the buffer goes back to the pool after the listener returns, so
     * the listener must not keep it. upright maps to NORMAL, otherwise ROTATION_180.
     */
    void deliverFrame(FrameData frameData) {
        if (listener != null) {
            listener.onFrameAvailable2(frameData.timestamp, frameData.buffer, mWidth,
                    mWidth, mHeight, frameData.upright ? Rotation.NORMAL : Rotation.ROTATION_180);
        }
        if (DebugConfig.enableProfile) {
            Logger2.d(TAG, "frame entire cost: " + (System.currentTimeMillis() - frameData.startTime));
        }
        bufferPool.add(frameData.buffer);
    }

    /**
     * Builds the buffer by reflection; returns (0, null) if the class or method is missing, and
     * (0, object) if no mNativeObject field is found.
     */
    public static Pair<Long, Object> createGraphicBuffer(int w, int h) {
        // 反射创建 android.view.GraphicBuffer，并取出其 native 指针
        long bufferId = 0;
        Object graphicBuffer = null;
        try {
            Class clazz = Class.forName("android.view.GraphicBuffer");
            Method method = clazz.getMethod("create", int.class, int.class, int.class, int.class);
            graphicBuffer = method.invoke(null, w, h, 2, 3);
            Field[] fields = clazz.getDeclaredFields();
            // Every declared field is made accessible; only mNativeObject is read, as a long.
            for (int i = 0; i < fields.length; i++) {
                fields[i].setAccessible(true);
                if ("mNativeObject".equals(fields[i].getName())) {
                    bufferId = (long) fields[i].get(graphicBuffer);
                }
            }
            Logger2.d(TAG, "graphicBuffer : " + graphicBuffer);
        } catch (Throwable t) {
            Logger2.e(TAG, "can't create GraphicBuffer using Reflection", t);
        }
        return new Pair<>(bufferId, graphicBuffer);
    }


    /**
     * Owns one native graphic buffer id; zero means none, so readInto and destroy do nothing.
     */
    static class GraphicBufferHolder {
        long bufferId = 0;
        Object bufferObject;


        public void init(int w, int h) {
            if (CameraOrientationUtils.useGraphicBufferReflection) {
                Pair<Long, Object> pair = createGraphicBuffer(w, h);
                // If reflection yields no native pointer, bufferId stays 0 and later reads leave
                // the target buffer untouched.
                if (0 != pair.first) {
                    this.bufferId = GraphicNativeUtils.wrapGraphicBuffer(w, h, pair.first);
                    this.bufferObject = pair.second;
                }
            } else {
                this.bufferId = GraphicNativeUtils.initGraphicBuffer(w, h);
            }
            Logger2.i(TAG, "init GrpahicBuffer, directId: "+ bufferId);
        }

        public void readInto(ByteBuffer buffer, int w, int h) {
            if (this.bufferId != 0) {
                GraphicNativeUtils.readGraphicBuffer(this.bufferId, buffer, w, h);
            }
        }

        public void destroy() {
            if (0 == bufferId) {
                return;
            }
            Logger2.i(TAG, "destroy graphic bufferId: "+ bufferId);
            long localBufferId = bufferId;
            // Cleared before the native call, so a second destroy returns early.
            bufferId = 0;
            if (CameraOrientationUtils.useGraphicBufferReflection) {
                bufferObject = null;
                GraphicNativeUtils.destroyGraphicBuffer(localBufferId);
            } else {
                GraphicNativeUtils.destroyGraphicBuffer(localBufferId);
            }
        }
    }

    /**
     * Carries one filled buffer and its request metadata from requestFrame to the handler.
     */
    static class FrameData {
        ByteBuffer buffer;
        long timestamp;
        boolean upright;
        long startTime;
    }

    /**
     * One queued readback request, waiting in pendingRequests until four newer ones arrive.
     */
    static class FrameRequest {
        int textureId;
        long timestamp;
        boolean upright;
        long startTime;
    }

    private static class ReaderHandler extends Handler {
        public final static int MSG_FLUSH = 1;
        public final static int MSG_DELIVER_FRAME = 2;
        public final static int MSG_DELIVER_FRAME_DELAY = 3;
        public final static int MSG_QUIT = 4;

        /**
         * Weak reference; if the reader is collected, messages are dropped with a warning.
         */
        private WeakReference<SyncEGLImageReader> readerRef;

        public ReaderHandler(SyncEGLImageReader reader) {
            readerRef = new WeakReference<>(reader);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Object obj = msg.obj;

            SyncEGLImageReader reader = readerRef.get();
            if (reader == null) {
                Logger2.w(TAG, "reader is null");
                return;
            }

            switch (what) {
                case MSG_FLUSH:
                    reader.handleFlush();
                    break;
                case MSG_DELIVER_FRAME:
                    reader.deliverFrame((FrameData) obj);
                    break;
                case MSG_DELIVER_FRAME_DELAY:
                    reader.recycleBuffer((FrameData) obj);
                    break;
                case MSG_QUIT:
                    Looper looper = Looper.myLooper();
                    if (looper != null) {
                        looper.quit();
                    }
                    break;
                default:
                    // Any other code is a programming error and throws on the looper thread.
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }
}
