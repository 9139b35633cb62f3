package android.support.v7.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

class MessageThreadUtil<T> implements ThreadUtil<T> {
    /** Thread-safe linked queue of pooled messages. */
    static class MessageQueue {
        /**
         * Head of the chain linked through next; null when the queue is empty.
         */
        private SyncQueueItem mRoot;

        /** Removes and returns the first message, or null if the queue is empty. */
        synchronized SyncQueueItem next() {
            SyncQueueItem message;
            if (mRoot == null) {
                message = null;
            } else {
                message = mRoot;
                mRoot = mRoot.next;
            }
            return message;
        }

        /** Removes and recycles every message of the given type. */
        synchronized void removeMessages(int what) {
            // Strip matching messages at the head first, so the loop below always starts from a
            // node that is kept.
            while (mRoot != null && mRoot.what == what) {
                SyncQueueItem removed = mRoot;
                mRoot = mRoot.next;
                removed.recycle();
            }
            if (mRoot != null) {
                SyncQueueItem previous = mRoot;
                SyncQueueItem next;
                for (SyncQueueItem current = previous.next; current != null; current = next) {
                    next = current.next;
                    if (current.what == what) {
                        previous.next = next;
                        current.recycle();
                    } else {
                        // previous advances only past kept nodes, so consecutive matches are all
                        // unlinked.
                        previous = current;
                    }
                }
            }
        }

        /** Adds the message at the front of the queue. */
        synchronized void sendMessageAtFrontOfQueue(SyncQueueItem message) {
            message.next = mRoot;
            mRoot = message;
        }

        /** Appends the message at the end of the queue. */
        synchronized void sendMessage(SyncQueueItem message) {
            if (mRoot == null) {
                mRoot = message;
            } else {
                SyncQueueItem last;
                // Walks the whole chain, so appending costs time in proportion to the queue
                // length.
                for (last = mRoot; last.next != null; last = last.next) {
                }
                last.next = message;
            }
        }
    }

    /** Pooled message with a type, integer arguments and an optional object. */
    static class SyncQueueItem {
        /**
         * Head of the free pool, shared by every queue and guarded by sPoolLock.
         */
        private static SyncQueueItem sPool;
        private static final Object sPoolLock = new Object();
        public int what;
        public int arg1;
        public int arg2;
        public int arg3;
        public int arg4;
        public int arg5;
        public Object data;
        private SyncQueueItem next;

        /** Clears this message and returns it to the pool. */
        void recycle() {
            // Every field is reset so a reused message carries no arguments or object reference
            // from its last use.
            next = null;
            arg5 = 0;
            arg4 = 0;
            arg3 = 0;
            arg2 = 0;
            arg1 = 0;
            what = 0;
            data = null;
            synchronized (sPoolLock) {
                // next was cleared above, so the recycled message is linked in front of the
                // previous pool head. An empty pool leaves next null.
                if (sPool != null) {
                    next = sPool;
                }
                sPool = this;
            }
        }

        static SyncQueueItem obtainMessage(int what, int arg1, int arg2) {
            return obtainMessage(what, arg1, arg2, 0, 0, 0, null);
        }

        static SyncQueueItem obtainMessage(int what, int arg1, Object data) {
            return obtainMessage(what, arg1, 0, 0, 0, 0, data);
        }

        /** Takes a message from the pool, or creates a new one, and fills it. */
        static SyncQueueItem obtainMessage(int what, int arg1, int arg2, int arg3, int arg4, int arg5, Object data) {
            synchronized (sPoolLock) {
                SyncQueueItem m;
                if (sPool == null) {
                    m = new SyncQueueItem();
                } else {
                    m = sPool;
                    sPool = sPool.next;
                    // Detach the taken message so it does not pull the rest of the pool into a
                    // queue.
                    m.next = null;
                }
                m.what = what;
                m.arg1 = arg1;
                m.arg2 = arg2;
                m.arg3 = arg3;
                m.arg4 = arg4;
                m.arg5 = arg5;
                m.data = data;
                return m;
            }
        }
    }

    MessageThreadUtil() {
    }

    @Override
    public ThreadUtil.BackgroundCallback<T> getBackgroundProxy(final ThreadUtil.BackgroundCallback<T> callback) {
        return new ThreadUtil.BackgroundCallback<T>() {
            // message types handled by the background runnable
            static final int REFRESH = 1;
            static final int UPDATE_RANGE = 2;
            static final int LOAD_TILE = 3;
            static final int RECYCLE_TILE = 4;
            private final Executor mExecutor = AsyncTask.THREAD_POOL_EXECUTOR;
            // True while the runnable is scheduled or draining. The compareAndSet in
            // maybeExecuteBackgroundRunnable() allows at most one runnable at a time, so callbacks
            // run one after another in queue order.
            AtomicBoolean mBackgroundRunning = new AtomicBoolean(false);
            private Runnable mBackgroundRunnable = new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        SyncQueueItem message = mQueue.next();
                        if (message != null) {
                            switch (message.what) {
                                case REFRESH:
                                    // Refresh messages are pushed to the front, so the one taken
                                    // here is the newest. Any refresh messages still queued are
                                    // older, and they are recycled without ever reaching the
                                    // callback.
                                    mQueue.removeMessages(REFRESH);
                                    callback.refresh(message.arg1);
                                    break;
                                case UPDATE_RANGE:
                                    // A new range request drops every older range request and
                                    // every still-queued tile load before the callback runs.
                                    mQueue.removeMessages(UPDATE_RANGE);
                                    mQueue.removeMessages(LOAD_TILE);
                                    callback.updateRange(message.arg1, message.arg2, message.arg3, message.arg4, message.arg5);
                                    break;
                                case LOAD_TILE:
                                    callback.loadTile(message.arg1, message.arg2);
                                    break;
                                case RECYCLE_TILE:
                                    callback.recycleTile((TileList.Tile<T>) message.data);
                                    break;
                                default:
                                    Log.e("ThreadUtil", "Unsupported message, what=" + message.what);
                                    break;
                            }
                        } else {
                            // The flag is cleared only once the queue reads empty. After that, the
                            // next enqueue schedules a fresh run.
                            mBackgroundRunning.set(false);
                            return;
                        }
                    }
                }
            };
            final MessageQueue mQueue = new MessageQueue();

            /** Starts the background runnable unless it is already running. */
            private void maybeExecuteBackgroundRunnable() {
                if (mBackgroundRunning.compareAndSet(false, true)) {
                    mExecutor.execute(mBackgroundRunnable);
                }
            }

            /** Queues the message at the end and runs the queue. */
            private void sendMessage(SyncQueueItem message) {
                mQueue.sendMessage(message);
                maybeExecuteBackgroundRunnable();
            }

            /** Queues the message at the front and runs the queue. */
            private void sendMessageAtFrontOfQueue(SyncQueueItem message) {
                mQueue.sendMessageAtFrontOfQueue(message);
                maybeExecuteBackgroundRunnable();
            }

            @Override
            public void refresh(int generation) {
                // Refresh and range requests jump ahead of queued work. Tile loads and recycles
                // below are appended and handled in arrival order.
                sendMessageAtFrontOfQueue(SyncQueueItem.obtainMessage(REFRESH, generation, null));
            }

            @Override
            public void updateRange(int startPos, int endPos, int scrollHint, int itemCount, int prevItemCount) {
                sendMessageAtFrontOfQueue(SyncQueueItem.obtainMessage(UPDATE_RANGE, startPos, endPos, scrollHint, itemCount, prevItemCount, null));
            }

            @Override
            public void loadTile(int generation, int position) {
                sendMessage(SyncQueueItem.obtainMessage(LOAD_TILE, generation, position));
            }

            @Override
            public void recycleTile(TileList.Tile<T> tileList) {
                sendMessage(SyncQueueItem.obtainMessage(RECYCLE_TILE, 0, tileList));
            }
        };
    }

    @Override
    public ThreadUtil.MainThreadCallback<T> getMainThreadProxy(final ThreadUtil.MainThreadCallback<T> callback) {
        return new ThreadUtil.MainThreadCallback<T>() {
            // message types handled on the main thread
            static final int UPDATE_ITEM_COUNT = 1;
            static final int ADD_TILE = 2;
            static final int REMOVE_TILE = 3;
            // Bound to the main looper, so callbacks of the returned object run on the main thread
            // whichever thread enqueues.
            private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
            private Runnable mMainThreadRunnable = new Runnable() {
                @Override
                public void run() {
                    SyncQueueItem message = mQueue.next();
                    while (message != null) {
                        switch (message.what) {
                            case UPDATE_ITEM_COUNT:
                                callback.updateItemCount(message.arg1, message.arg2);
                                break;
                            case ADD_TILE:
                                callback.addTile(message.arg1, (TileList.Tile<T>) message.data);
                                break;
                            case REMOVE_TILE:
                                callback.removeTile(message.arg1, message.arg2);
                                break;
                            default:
                                Log.e("ThreadUtil", "Unsupported message, what=" + message.what);
                                break;
                        }
                        message = mQueue.next();
                    }
                }
            };
            final MessageQueue mQueue = new MessageQueue();

            /** Queues the message and posts the runnable to the main thread. */
            private void sendMessage(SyncQueueItem message) {
                mQueue.sendMessage(message);
                // Every enqueue posts the runnable, but one run drains the whole queue. Later
                // posts may therefore find the queue empty and do nothing.
                mMainThreadHandler.post(mMainThreadRunnable);
            }

            @Override
            public void updateItemCount(int generation, int itemCount) {
                sendMessage(SyncQueueItem.obtainMessage(UPDATE_ITEM_COUNT, generation, itemCount));
            }

            @Override
            public void addTile(int generation, TileList.Tile<T> tileList) {
                sendMessage(SyncQueueItem.obtainMessage(ADD_TILE, generation, tileList));
            }

            @Override
            public void removeTile(int generation, int position) {
                sendMessage(SyncQueueItem.obtainMessage(REMOVE_TILE, generation, position));
            }
        };
    }
}
