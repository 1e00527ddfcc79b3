/*
 * Defines a Binder IPC contract for adding, removing and listing push messages, in the usual AIDL
 * shape. Stub is the receiving side: onTransact checks the interface token, reads the arguments
 * and calls the abstract methods, and subclasses supply those methods. Proxy is the calling side:
 * it writes the token and arguments into a Parcel, sends them with transact under the matching
 * code, then reads any exception and result from the reply. asInterface returns either the local
 * Stub itself or a Proxy around a remote binder. Default is a do-nothing implementation that can
 * be registered through setDefaultImpl as a fallback for Proxy calls.
 */
package com.ixtavex.base.igexin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPushManageAidlInterface extends IInterface {
    public abstract class Stub extends Binder implements IPushManageAidlInterface {
        /**
         * Proxy writes this token first on every call and onTransact checks it with
         * enforceInterface, so both sides must use the same string or the call fails.
         */
        private static final String DESCRIPTOR = "com.ixtavex.base.igexin.IPushManageAidlInterface";
        /**
         * Proxy and onTransact must agree on these codes; they are not in declaration order, since
         * removeMsg is 2 and getAllMessage is 3.
         */
        static final int TRANSACTION_addMsg = 1;
        static final int TRANSACTION_getAllMessage = 3;
        static final int TRANSACTION_removeMsg = 2;

        private static class Proxy implements IPushManageAidlInterface {
            /**
             * One fallback shared by the whole process; Proxy uses it only when transact returns
             * false, and setDefaultImpl lets it be set just once.
             */
            public static IPushManageAidlInterface sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void addMsg(String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(msg);
                    // If the remote side does not handle the code (transact returns false) and a
                    // fallback is registered, the call goes to the fallback; otherwise
                    // readException rethrows any exception that onTransact wrote into the reply.
                    if (!this.mRemote.transact(Stub.TRANSACTION_addMsg, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().addMsg(msg);
                    } else {
                        reply.readException();
                    }
                } finally {
                    // Recycling in finally returns both pooled Parcels even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void removeMsg(String msgId, int notifyId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Write order must match the reads in onTransact: the string first, then the
                    // int.
                    data.writeString(msgId);
                    data.writeInt(notifyId);
                    if (!this.mRemote.transact(Stub.TRANSACTION_removeMsg, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().removeMsg(msgId, notifyId);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getAllMessage() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getAllMessage, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getAllMessage();
                    } else {
                        // The reply holds the exception header before the result, mirroring
                        // writeNoException followed by writeString in onTransact, so the two reads
                        // must stay in this order.
                        reply.readException();
                        return reply.readString();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Only the first non-null implementation is kept; a null argument or any later call
         * returns false and leaves the stored one unchanged.
         */
        public static boolean setDefaultImpl(IPushManageAidlInterface impl) {
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        public static IPushManageAidlInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it when caller and Stub share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IPushManageAidlInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // Within one process this yields the Stub itself, so calls skip parceling; for a
            // remote binder, or an object of another type, the calls go through a new Proxy.
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof IPushManageAidlInterface)) {
                return new Proxy(iBinder);
            }
            return (IPushManageAidlInterface) localInterface;
        }

        /**
         * The nested tests pick one branch per code: for example, code 2 fails the first test and
         * runs removeMsg, reading a string and then an int. INTERFACE_TRANSACTION answers with the
         * descriptor without checking the token, and unknown codes go to Binder's own handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_addMsg) {
                if (code != TRANSACTION_removeMsg) {
                    if (code != TRANSACTION_getAllMessage) {
                        if (code != IBinder.INTERFACE_TRANSACTION) {
                            return super.onTransact(code, data, reply, flags);
                        }
                        reply.writeString(DESCRIPTOR);
                        return true;
                    }
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getAllMessage();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                removeMsg(data.readString(), data.readInt());
                reply.writeNoException();
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            addMsg(data.readString());
            reply.writeNoException();
            return true;
        }
    }

    void addMsg(String msg) throws RemoteException;

    String getAllMessage() throws RemoteException;

    void removeMsg(String msgId, int notifyId) throws RemoteException;

    /**
     * Every method does nothing: asBinder and getAllMessage return null, which makes this class
     * usable as the setDefaultImpl fallback.
     */
    class Default implements IPushManageAidlInterface {
        public IBinder asBinder() {
            return null;
        }

        public void addMsg(String msg) throws RemoteException {
        }

        public void removeMsg(String msgId, int notifyId) throws RemoteException {
        }

        public String getAllMessage() throws RemoteException {
            return null;
        }
    }
}
