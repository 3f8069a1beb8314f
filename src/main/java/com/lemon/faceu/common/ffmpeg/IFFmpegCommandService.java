package com.lemon.faceu.common.ffmpeg;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of FFmpegCommandService, laid out as the aidl tool generates it: run one ffmpeg
 * command line with a callback, and ask the service for its pid, whether it took a command, or to
 * exit.
 */
public interface IFFmpegCommandService extends IInterface
{
    public static abstract class Stub extends Binder implements IFFmpegCommandService
    {
        private static final String DESCRIPTOR = "com.lemon.faceu.common.ffmpeg.IFFmpegCommandService";
        static final int TRANSACTION_executeCommand = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getPid = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isDirty = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_exit = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFFmpegCommandService asInterface(IBinder obj)
        {
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IFFmpegCommandService))
                return (IFFmpegCommandService) iin;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            switch (code)
            {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;

            case TRANSACTION_executeCommand: {
                data.enforceInterface(DESCRIPTOR);
                String cmd = data.readString();
                FFmpegCommandCallback callback = FFmpegCommandCallback.Stub.asInterface(data.readStrongBinder());
                boolean result = executeCommand(cmd, callback);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            case TRANSACTION_getPid: {
                data.enforceInterface(DESCRIPTOR);
                int result = getPid();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            case TRANSACTION_isDirty: {
                data.enforceInterface(DESCRIPTOR);
                boolean result = isDirty();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            case TRANSACTION_exit:
                data.enforceInterface(DESCRIPTOR);
                exit();
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IFFmpegCommandService
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            @Override
            public boolean executeCommand(String cmd, FFmpegCommandCallback callback) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(cmd);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_executeCommand, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getPid() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getPid, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isDirty() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isDirty, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void exit() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_exit, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    boolean executeCommand(String cmd, FFmpegCommandCallback callback) throws RemoteException;

    int getPid() throws RemoteException;

    boolean isDirty() throws RemoteException;

    void exit() throws RemoteException;
}
