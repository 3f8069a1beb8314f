/*
 * Defines a Binder callback with one method, onFinished(boolean), so that a single boolean result
 * can be delivered across processes in the usual AIDL Stub/Proxy form. A caller turns an IBinder
 * into this interface with Stub.asInterface. That call gives back the local Stub when the binder
 * lives in the same process, and otherwise wraps the binder in a Proxy. The Proxy writes the flag
 * into a Parcel and sends it as transaction 1. On the receiving side, Stub.onTransact checks the
 * interface token, reads the flag back and calls the implementation's onFinished.
 */
package com.lemon.faceu.common.ffmpeg;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FFmpegCommandCallback extends IInterface
{
    public static abstract class Stub extends Binder implements FFmpegCommandCallback
    {

        public static FFmpegCommandCallback asInterface(IBinder ibinder)
        {
            if (ibinder == null)
                return null;
            // queryLocalInterface finds an object only when the binder is a Stub in this process,
            // registered under this descriptor by the constructor below.
            android.os.IInterface iinterface = ibinder.queryLocalInterface("com.lemon.faceu.common.ffmpeg.IFFmpegCommandCallback");
            if (iinterface != null && (iinterface instanceof FFmpegCommandCallback))
                return (FFmpegCommandCallback)iinterface;
            else
                return new Proxy(ibinder);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
            throws RemoteException
        {
            switch(i)
            {
            default:
                return super.onTransact(i, parcel, parcel1, j);

            // Transaction 1 is the code Proxy.onFinished sends; the boolean travels as an int, and
            // any non-zero value reads as true.
            case 1:
                parcel.enforceInterface("com.lemon.faceu.common.ffmpeg.IFFmpegCommandCallback");
                boolean flag;
                if (parcel.readInt() != 0)
                    flag = true;
                else
                    flag = false;
                onFinished(flag);
                // Lets the Proxy's readException return normally after a call that succeeded.
                parcel1.writeNoException();
                return true;

            // This is the platform's interface-descriptor query, which is answered with the same
            // descriptor string the Stub attaches.
            case 1598968902: 
                parcel1.writeString("com.lemon.faceu.common.ffmpeg.IFFmpegCommandCallback");
                return true;
            }
        }

        public Stub()
        {
            attachInterface(this, "com.lemon.faceu.common.ffmpeg.IFFmpegCommandCallback");
        }

        // Forwards calls to a remote binder.
        private static class Proxy implements FFmpegCommandCallback
        {
            private IBinder mRemote;

            Proxy(IBinder ibinder)
            {
                mRemote = ibinder;
            }

            public IBinder asBinder()
            {
                return mRemote;
            }

            public void onFinished(boolean flag)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.lemon.faceu.common.ffmpeg.IFFmpegCommandCallback");
                    parcel.writeInt(flag ? 1 : 0);
                    // Flags of 0 make a blocking two-way call, so this waits until the remote
                    // onFinished returns.
                    mRemote.transact(1, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    parcel1.recycle();
                    parcel.recycle();
                }
            }
        }
    }


    public abstract void onFinished(boolean flag)
        throws RemoteException;
}
