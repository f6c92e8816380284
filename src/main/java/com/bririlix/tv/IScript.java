/*
 * Binder plumbing that carries eight player commands and queries between processes.
 * Stub.asInterface returns the local object itself when it lives in the same process, and
 * otherwise wraps the IBinder in Stub.Proxy. Each Proxy method writes the interface token into a
 * fresh Parcel and sends a numbered transaction; for the two string queries it also reads the
 * string from the reply. Stub.onTransact checks the token, runs the matching method of the
 * concrete subclass, and writes an exception marker followed by any string result. When the remote
 * reports a code as unhandled and Proxy's static fallback is set, the proxy calls that fallback
 * instead.
 */
package com.bririlix.tv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for the radio player controls and two string queries. Stub is the receiving
 * side; Stub.Proxy is the calling side over an IBinder.
 */
public interface IScript extends IInterface {
    void exit() throws RemoteException;

    /**
     * The result crosses the process boundary as a Parcel string, so a null returned by the remote
     * arrives as null.
     */
    String getQualityId() throws RemoteException;

    void requestInitialView() throws RemoteException;

    String getChannelId() throws RemoteException;

    void leavePlayer() throws RemoteException;

    void stop() throws RemoteException;

    void refresh() throws RemoteException;

    void playPause() throws RemoteException;

    /**
     * Proxy and onTransact must agree on each code: requestInitialView 1, leavePlayer 2, playPause 3,
     * stop 4, refresh 5, exit 6, getChannelId 7, getQualityId 8. Changing one side alone breaks calls.
     */
    abstract class Stub extends Binder implements IScript{

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface on it returns
            // this, which lets asInterface skip the Proxy for same-process callers.
            this.attachInterface(this, "com.bririlix.tv.IScript");
        }

        /**
         * Returns the fallback that every Proxy method calls when transact reports the code as
         * unhandled; null means no fallback, and the reply is read as usual.
         */
        public static IScript getDefaultImpl() {
            return Stub.Proxy.defaultImpl;
        }

        public static IScript asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy around nothing.
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.bririlix.tv.IScript");
                // A same-process object is returned directly, so calls skip parceling. The
                // instanceof check keeps a differently typed local interface from being cast. Any
                // other binder is treated as remote and wrapped.
                return iin != null && iin instanceof IScript ? (IScript) iin : new Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * For remote callers this runs on a binder thread. The token check in each case throws
         * before the method runs if the parcel was written for another descriptor.
         * writeNoException must come before the result because Proxy calls readException first and
         * then readString; swapping the two writes would make the proxy misread the reply.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled = true;
            switch(code) {
                case 1:
                    data.enforceInterface("com.bririlix.tv.IScript");
                    this.requestInitialView();
                    reply.writeNoException();
                    break;
                case 2:
                    data.enforceInterface("com.bririlix.tv.IScript");
                    this.leavePlayer();
                    reply.writeNoException();
                    break;
                case 3:
                    data.enforceInterface("com.bririlix.tv.IScript");
                    this.playPause();
                    reply.writeNoException();
                    break;
                case 4:
                    data.enforceInterface("com.bririlix.tv.IScript");
                    this.stop();
                    reply.writeNoException();
                    break;
                case 5:
                    data.enforceInterface("com.bririlix.tv.IScript");
                    this.refresh();
                    reply.writeNoException();
                    break;
                case 6:
                    data.enforceInterface("com.bririlix.tv.IScript");
                    this.exit();
                    reply.writeNoException();
                    break;
                case 7:
                    data.enforceInterface("com.bririlix.tv.IScript");
                    String _result1 = this.getChannelId();
                    reply.writeNoException();
                    reply.writeString(_result1);
                    break;
                case 8:
                    data.enforceInterface("com.bririlix.tv.IScript");
                    String _result = this.getQualityId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    break;
                // Answers the framework's descriptor query with the same string the proxies write
                // as their token; no token check is done for this code.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.bririlix.tv.IScript");
                    break;
                default:
                    // Codes 1 to 8 and the descriptor query return true. Any other code goes to
                    // Binder's own handling, and its boolean becomes the transact result the
                    // caller sees.
                    handled = super.onTransact(code, data, reply, flags);
            }

            return handled;
        }

        private static class Proxy implements IScript {
            /**
             * Process-wide fallback shared by all proxies and read through Stub.getDefaultImpl.
             */
            public static IScript defaultImpl;
            /**
             * The other side's binder. Because asBinder returns it, passing a Proxy's binder back
             * into asInterface wraps the same remote again rather than nesting proxies.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public void exit() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.bririlix.tv.IScript");
                    // transact returns true when the remote handled code 6. In that case, or when
                    // no fallback exists, readException rethrows any exception the remote wrote
                    // and otherwise returns. Only an unhandled code with a fallback set reaches
                    // the local call below.
                    if (this.remote.transact(6, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    Stub.getDefaultImpl().exit();
                } finally {
                    // Both parcels go back to the pool on every path, including early returns and
                    // exceptions, so neither may be touched after this block.
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public String getQualityId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken("com.bririlix.tv.IScript");
                    // Inverse of the test in the void methods: delegate only when the code went
                    // unhandled and a fallback exists. Otherwise read the exception marker and
                    // then the string, in the order onTransact wrote them.
                    if (!this.remote.transact(8, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        _result = Stub.getDefaultImpl().getQualityId();
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public void requestInitialView() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.bririlix.tv.IScript");
                    if (this.remote.transact(1, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    Stub.getDefaultImpl().requestInitialView();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public String getChannelId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken("com.bririlix.tv.IScript");
                    // Same delegation rule as getQualityId; the fallback's result is returned
                    // without reading _reply at all.
                    if (!this.remote.transact(7, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        _result = Stub.getDefaultImpl().getChannelId();
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public IBinder asBinder() {
                // Returns the remote binder, not this proxy, so Binder APIs see the real endpoint.
                return this.remote;
            }

            public void leavePlayer() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.bririlix.tv.IScript");
                    if (this.remote.transact(2, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    Stub.getDefaultImpl().leavePlayer();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.bririlix.tv.IScript");
                    if (this.remote.transact(4, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    Stub.getDefaultImpl().stop();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void refresh() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.bririlix.tv.IScript");
                    if (this.remote.transact(5, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    Stub.getDefaultImpl().refresh();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void playPause() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.bririlix.tv.IScript");
                    if (this.remote.transact(3, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    // As in the other void calls, the fallback runs in the caller's process and
                    // its exceptions propagate directly instead of through the reply.
                    Stub.getDefaultImpl().playPause();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
