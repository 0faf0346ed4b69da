/*
 * Defines a music player's remote-control interface and the Android Binder code that carries its
 * calls between processes. A service subclasses MusicPlayerStub and implements the methods.
 * Clients pass the IBinder they receive to MusicPlayerStub.asInterface, which returns the stub
 * itself in the same process or a MusicPlayerProxy wrapping the binder. The proxy writes the
 * interface token and arguments into a Parcel, calls transact with a numeric code, and reads the
 * reply. onTransact checks the token, reads arguments in the same order, calls the method, and
 * writes a no-exception header and then the result, so both sides must agree on codes, order and
 * types.
 */
package app.music.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The ten methods that declare RemoteException are exactly the ones MusicPlayerProxy sends through
 * a transaction; the proxy implements the rest without a binder call.
 */
public interface MusicPlayerService2 extends IInterface {
    void appendToQueue(long[] list, int position);

    int getPlaybackState();

    int getRepeatMode();

    int getShuffleMode() throws RemoteException;

    long getBufferedDuration();

    long[] getQueue();

    String getSongTitle() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    void moveQueueItem(int from, int to);

    void next();

    void pause();

    long position() throws RemoteException;

    /**
     * The long argument travels under transaction code 12, and the service's long return value
     * comes back in the reply.
     */
    long seekTo(long continueUserInitiated) throws RemoteException;

    void setRepeatMode(int mode) throws RemoteException;

    void stop();

    String getPath()  ;

    void setPlayMode(int playMode);

    int getPlayMode();

    void openFile(String filePath);

    public void setQueue(long[] list, int position);

    void clearQueue();

    void previous();

    String getArtist() ;

    long getSessionId() ;

    String getTrackName();

    long getTrackId() throws RemoteException;

    long getDuration();

    void resetPlayback() throws RemoteException;

    /**
     * The stub reads code 26 as two ints in this order, position then trackId, while indexOfTrack
     * (code 27) carries its trackId as a long, so callers must use these widths.
     */
    int addTrackAt(int position,int trackId);

    public int indexOfTrack(long trackId);

    void removeTrack(int position) throws RemoteException;
    public int getQueuePosition() throws RemoteException ;


    /**
     * Service-side base class: because it is itself a Binder, incoming transactions land in
     * onTransact, which unpacks each call and forwards it to the abstract methods a concrete
     * subclass supplies.
     */
    abstract class MusicPlayerStub extends Binder implements MusicPlayerService2{

        /**
         * attachInterface registers this object under the descriptor, which lets
         * queryLocalInterface in asInterface hand it straight to callers in the same process
         * instead of a proxy.
         */
        public MusicPlayerStub() {
            this.attachInterface(this, "com.qihoo.cloudisk.function.music.IMusicPlayerService");
        }
        @Override
        public IBinder asBinder() {
            return this;
        }
        /**
         * Every handled case uses the same order: enforceInterface, then argument reads, the call,
         * writeNoException, and finally any result. Returning true tells Binder the code was
         * handled. enforceInterface throws SecurityException when the caller's token does not
         * match the descriptor.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Dispatch incoming calls by transaction code
            switch (code) {
                case 32:
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    this.resetPlayback();
                    // writeNoException must come before any result, because the proxy's
                    // readException consumes this header before it reads a value.
                    reply.writeNoException();
                    return true;
                case 23:
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    long bufferedDuration=getBufferedDuration();
                    reply.writeNoException();
                    reply.writeLong(bufferedDuration);
                    return true;
                case 17:
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    long sessionId=getSessionId();
                    reply.writeNoException();
                    reply.writeLong(sessionId);
                    return true;
                case 22:
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    String path=this.getPath();
                    reply.writeNoException();
                    reply.writeString(path);
                    return true;
                case 14:
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    String sArtist=this.getArtist();
                    reply.writeNoException();
                    reply.writeString(sArtist);
                    return true;
                case 13:
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    String sTrackName=this.getTrackName();
                    reply.writeNoException();
                    reply.writeString(sTrackName);
                    return true;
                case 15:
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                   long duration=getDuration();
                    reply.writeNoException();
                    reply.writeLong(duration);
                    return true;
                case 24:
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    // Reads the single int that the proxy's setRepeatMode writes after the token.
                    int mode=data.readInt();
                    this.setRepeatMode(mode);
                    reply.writeNoException();
                    return true;
                case 30:
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    int repeatMode=this.getRepeatMode();
                    reply.writeNoException();
                    reply.writeInt(repeatMode);
                    return true;
                case 25:
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    int nShuffleMode=this.getShuffleMode();
                    reply.writeNoException();
                    reply.writeInt(nShuffleMode);
                    return true;
                case 31:
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    int nPlayMode=this.getPlayMode();
                    reply.writeNoException();
                    reply.writeInt(nPlayMode);
                    return true;
                case 3:
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    int nPlaybackState=this.getPlaybackState();
                    reply.writeNoException();
                    reply.writeInt(nPlaybackState);
                    return true;
                case 10:
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    long tackId=this.getTrackId();
                    reply.writeNoException();
                    reply.writeLong(tackId);
                    return true;
                case 19:
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    long[] queue =this.getQueue();
                    reply.writeNoException();
                    reply.writeLongArray(queue);
                    return true;
               case 29:
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    int pos=this.getQueuePosition();
                    reply.writeNoException();
                    reply.writeInt(pos);
                    return true;
                case 1:
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    String filePath=data.readString();
                    this.openFile(filePath);
                    reply.writeNoException();
                    return true;
                case 2:
                {
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    // createLongArray reads a length-prefixed array and returns null when the
                    // sender wrote a null array, so setQueue may receive null. The position int
                    // follows the array and must be read after it.
                    long[] list=data.createLongArray();
                    int position=data.readInt();
                    this.setQueue(list,position);
                    reply.writeNoException();
                    return true;
                }
                case 18:
                {
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    // Same wire layout as code 2, array then position, but the list goes to
                    // appendToQueue.
                    long[] list=data.createLongArray();
                    int position=data.readInt();
                    this.appendToQueue(list,position);
                    reply.writeNoException();
                    return true;
                }
                case 4:
                {
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    boolean isPlaying = this.isPlaying();
                    reply.writeNoException();
                    // The boolean crosses the wire as an int, 1 for true and 0 for false; the
                    // proxy's isPlaying treats any non-zero value as true.
                    reply.writeInt(((isPlaying) ? (1) : (0)));
                    return true;
                }
                case 5:
                {
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    this.stop();
                    reply.writeNoException();
                    return true;
                }
                case 6:
                {
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    this.pause();
                    reply.writeNoException();
                    return true;
                }
                case 11:
                {
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    long _result = this.position();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case 8:
                {
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    this.previous();
                    reply.writeNoException();
                    return true;
                }
                case 9:
                {
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    this.next();
                    reply.writeNoException();
                    return true;
                }
                case 12:
                {
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    // Reads the long written by the proxy's seekTo and sends back seekTo's long
                    // result.
                    long continueUserInitiated = data.readLong();
                    long _result = this.seekTo(continueUserInitiated);
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case 7:
                {
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    this.clearQueue();
                    reply.writeNoException();
                    return true;
                }
                case 20:
                {
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    // from is read before to, so the sender must write them in that order.
                    int from = data.readInt();
                    int to = data.readInt();
                    this.moveQueueItem(from, to);
                    reply.writeNoException();
                    return true;
                }
                case 21:
                {
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    int playMode = data.readInt();
                    this.setPlayMode(playMode);
                    reply.writeNoException();
                    return true;
                }
                case 26:
                {
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    // Both values are read as ints here, position first.
                    int position = data.readInt();
                    int trackId = data.readInt();
                    int res=this.addTrackAt(position, trackId);
                    reply.writeNoException();
                    reply.writeInt(res);
                    return true;
                }
                case 27:
                {
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    // Unlike code 26, the track id arrives as a long.
                    long trackId = data.readLong();
                    int res=this.indexOfTrack(trackId);
                    reply.writeNoException();
                    reply.writeInt(res);
                    return true;
                }
                case 28:
                {
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    int position = data.readInt();
                    this.removeTrack(position);
                    reply.writeNoException();
                    return true;
                }
                case 16:
                {
                    data.enforceInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    String songTitle = this.getSongTitle();
                    reply.writeNoException();
                    reply.writeString(songTitle);
                    return true;
                }
                // This standard Binder code asks which interface the object implements, so it is
                // answered with the descriptor string and without enforceInterface.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    return true;
                }
            }

            // Any other code goes to Binder.onTransact, whose result tells the caller's transact
            // whether the code was handled. A false result there is what triggers the proxy's
            // defaultImpl fallback.
            return super.onTransact(code, data, reply, flags);
        }
        /**
         * Turns a raw IBinder into this interface. A null binder gives null. A binder whose local
         * interface a stub in this process registered under the descriptor is returned as is, so
         * calls become direct method calls. Anything else, such as a binder from another process,
         * or a local interface of another type, is wrapped in a new MusicPlayerProxy.
         */
        public static MusicPlayerService2 asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.qihoo.cloudisk.function.music.IMusicPlayerService");
            if (((iin != null) && (iin instanceof MusicPlayerService2))) {
                return ((MusicPlayerService2) iin);
            }
            return new MusicPlayerProxy(obj);
        }
        /**
         * Returns the static fallback shared by all proxies. It stays null until something assigns
         * MusicPlayerProxy.defaultImpl, and until then proxies never forward.
         */
        public static MusicPlayerService2 getDefaultImpl() {
            return MusicPlayerProxy.defaultImpl;
        }


        /**
         * Client-side implementation for a binder in another process. Each transacting method
         * fills a pooled Parcel and calls transact with flags 0, which blocks until the service
         * replies.
         */
        public static class MusicPlayerProxy implements MusicPlayerService2 {
            /**
             * The binder this proxy talks to; asBinder returns it, so the proxy can be passed on
             * or compared by its binder.
             */
            public IBinder remote;

            public MusicPlayerProxy(IBinder remote){
                this.remote = remote;
            }
            @Override
            public IBinder asBinder() {
                return remote;
            }
            @Override
            public void resetPlayback() throws RemoteException {
                // Both parcels come from Android's pool. The finally block recycles them even when
                // transact or readException throws, and neither may be used after that.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be written first, because the stub's enforceInterface reads
                    // it before any argument.
                    data.writeInterfaceToken("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    boolean b = this.remote.transact(32, data, reply, 0);
                    // transact returns false when the receiving side did not handle code 32. Only
                    // then, and only if a default implementation is set, the call goes there
                    // instead of the reply being read.
                    if (!b && getDefaultImpl() != null) {
                        getDefaultImpl().resetPlayback();
                        return;
                    }
                    // readException rethrows any exception the service reported; on success it
                    // only consumes the header written by writeNoException.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            /**
             * Every proxy instance shares this through getDefaultImpl, so setting it changes the
             * fallback for all of them.
             */
            public static MusicPlayerService2 defaultImpl;

            @Override
            public String getPath() {
                return null;
            }

            @Override
            public void setPlayMode(int playMode) {

            }

            @Override
            public int getPlayMode() {
                return 0;
            }

            @Override
            public void openFile(String filePath) {

            }

            @Override
            public void setQueue(long[] list, int position) {

            }

            @Override
            public void appendToQueue(long[] list, int position) {

            }

            @Override
            public boolean isPlaying() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    // Code 4 carries no arguments; the reply holds the no-exception header and
                    // then an int.
                    boolean b = this.remote.transact(4, data, reply, 0);
                    if (!b && getDefaultImpl() != null) {
                        return getDefaultImpl().isPlaying();
                    }
                    reply.readException();
                    // Any non-zero int counts as true, which matches the stub's 1/0 encoding.
                    return (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop() {

            }

            @Override
            public void pause() {

            }

            @Override
            public long position() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    // Code 11 has no arguments; the position comes back as a long after the
                    // header.
                    boolean b = this.remote.transact(11, data, reply, 0);
                    if (!b && getDefaultImpl() != null) {
                        return getDefaultImpl().position();
                    }
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void previous() {

            }

            @Override
            public void next() {

            }

            @Override
            public long seekTo(long continueUserInitiated) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    // The argument follows the token, matching the stub's single readLong for code
                    // 12.
                    data.writeLong(continueUserInitiated);
                    boolean b = this.remote.transact(12, data, reply, 0);
                    if (!b && getDefaultImpl() != null) {
                        // The fallback receives the same argument, so it sees the call as the
                        // remote side would have.
                        return getDefaultImpl().seekTo(continueUserInitiated);
                    }
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearQueue() {

            }

            @Override
            public void moveQueueItem(int from, int to) {

            }

            @Override
            public String getArtist()  {
                return null;
            }

            @Override
            public long getSessionId()  {
                return 0;
            }

            @Override
            public String getTrackName() {
                return null;
            }

            @Override
            public long getTrackId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    // Code 10 has no arguments; the track id comes back as a long.
                    boolean b = this.remote.transact(10, data, reply, 0);
                    if (!b && getDefaultImpl() != null) {
                        return getDefaultImpl().getTrackId();
                    }
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getDuration() {
                return 0;
            }

            @Override
            public int addTrackAt(int position, int trackId) {
                return 0;
            }

            @Override
            public int indexOfTrack(long trackId) {
                return 0;
            }

            @Override
            public void setRepeatMode(int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    // mode is the only argument; code 24 replies with nothing but the exception
                    // header.
                    data.writeInt(mode);
                    boolean b = this.remote.transact(24, data, reply, 0);
                    if (!b && getDefaultImpl() != null) {
                        getDefaultImpl().setRepeatMode(mode);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getRepeatMode() {
                return 0;
            }

            @Override
            public int getShuffleMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    boolean b = this.remote.transact(25, data, reply, 0);
                    if (!b && getDefaultImpl() != null) {
                        return getDefaultImpl().getShuffleMode();
                    }
                    reply.readException();
                    // The shuffle mode comes back as an int after the header.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getPlaybackState() {
                return 0;
            }

            @Override
            public long getBufferedDuration() {
                return 0;
            }

            @Override
            public long[] getQueue() {

                return null;
            }

            @Override
            public void removeTrack(int position) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    // position is written as an int, the width the stub reads for code 28.
                    data.writeInt(position);
                    boolean b = this.remote.transact(28, data, reply, 0);
                    if (!b && getDefaultImpl() != null) {
                        getDefaultImpl().removeTrack(position);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getQueuePosition() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    boolean b = this.remote.transact(29, data, reply, 0);
                    if (!b && getDefaultImpl() != null) {
                        return getDefaultImpl().getQueuePosition();
                    }
                    reply.readException();
                    // Returned exactly as the stub wrote it for code 29; no range check is made
                    // here.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getSongTitle() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.qihoo.cloudisk.function.music.IMusicPlayerService");
                    boolean b = this.remote.transact(16, data, reply, 0);
                    if (!b && getDefaultImpl() != null) {
                        return getDefaultImpl().getSongTitle();
                    }
                    reply.readException();
                    // readString returns whatever the stub wrote, including null if the service's
                    // getSongTitle returned null.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

    }
}
