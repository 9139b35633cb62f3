package android.support.v7.h;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

class e<T> implements g<T> {
    /** Thread-safe linked queue of pooled messages. */
    static class a {
        /**
         * Head of the chain linked through j; null when the queue is empty.
         */
        private e.b a;

        /** Removes and returns the first message, or null if the queue is empty. */
        synchronized e.b a() {
            e.b message;
            if (a == null) {
                message = null;
            } else {
                message = a;
                a = a.j;
            }
            return message;
        }

        /** Removes and recycles every message of the given type. */
        synchronized void a(int what) {
            // Strip matching messages at the head first, so the loop below always starts from a
            // node that is kept.
            while (a != null && a.a == what) {
                e.b removed = a;
                a = a.j;
                removed.a();
            }
            if (a != null) {
                e.b previous = a;
                e.b next;
                for (e.b current = previous.j; current != null; current = next) {
                    next = current.j;
                    if (current.a == what) {
                        previous.j = next;
                        current.a();
                    } else {
                        // previous advances only past kept nodes, so consecutive matches are all
                        // unlinked.
                        previous = current;
                    }
                }
            }
        }

        /** Adds the message at the front of the queue. */
        synchronized void a(e.b message) {
            message.j = a;
            a = message;
        }

        /** Appends the message at the end of the queue. */
        synchronized void b(e.b message) {
            if (a == null) {
                a = message;
            } else {
                e.b last;
                // Walks the whole chain, so appending costs time in proportion to the queue
                // length.
                for (last = a; last.j != null; last = last.j) {
                }
                last.j = message;
            }
        }
    }

    /** Pooled message with a type, integer arguments and an optional object. */
    static class b {
        /**
         * Head of the free pool, shared by every queue and guarded by i.
         */
        private static e.b h;
        private static final Object i = new Object();
        public int a;
        public int b;
        public int c;
        public int d;
        public int e;
        public int f;
        public Object g;
        private e.b j;

        /** Clears this message and returns it to the pool. */
        void a() {
            // Every field is reset so a reused message carries no arguments or object reference
            // from its last use.
            j = null;
            f = 0;
            e = 0;
            d = 0;
            c = 0;
            b = 0;
            a = 0;
            g = null;
            synchronized (i) {
                // j was cleared above, so the recycled message is linked in front of the previous
                // pool head. An empty pool leaves j null.
                if (h != null) {
                    j = h;
                }
                h = this;
            }
        }

        static e.b a(int what, int arg1, int arg2) {
            return a(what, arg1, arg2, 0, 0, 0, null);
        }

        static e.b a(int what, int arg1, Object data) {
            return a(what, arg1, 0, 0, 0, 0, data);
        }

        /** Takes a message from the pool, or creates a new one, and fills it. */
        static e.b a(int what, int arg1, int arg2, int arg3, int arg4, int arg5, Object data) {
            synchronized (i) {
                e.b m;
                if (h == null) {
                    m = new e.b();
                } else {
                    m = h;
                    h = h.j;
                    // Detach the taken message so it does not pull the rest of the pool into a
                    // queue.
                    m.j = null;
                }
                m.a = what;
                m.b = arg1;
                m.c = arg2;
                m.d = arg3;
                m.e = arg4;
                m.f = arg5;
                m.g = data;
                return m;
            }
        }
    }

    e() {
    }

    @Override
    public g.a<T> a(final g.a<T> callback) {
        return new g.a<T>() {
            // message types handled by the background runnable
            static final int c = 1;
            static final int d = 2;
            static final int e_3 = 3;
            static final int f = 4;
            private final Executor i = AsyncTask.THREAD_POOL_EXECUTOR;
            // True while the runnable is scheduled or draining. The compareAndSet in a() allows at
            // most one runnable at a time, so callbacks run one after another in queue order.
            AtomicBoolean b_3 = new AtomicBoolean(false);
            private Runnable j = new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        e.b message = a.a();
                        if (message != null) {
                            switch (message.a) {
                                case 1:
                                    // Type 1 messages are pushed to the front, so the one taken
                                    // here is the newest. Any type 1 messages still queued are
                                    // older, and they are recycled without ever reaching the
                                    // callback.
                                    a.a(1);
                                    callback.a(message.b);
                                    break;
                                case 2:
                                    // A new range request drops every older range request and
                                    // every still-queued type 3 message before the callback runs.
                                    a.a(2);
                                    a.a(3);
                                    callback.a(message.b, message.c, message.d, message.e, message.f);
                                    break;
                                case 3:
                                    callback.a(message.b, message.c);
                                    break;
                                case 4:
                                    callback.a((h.a) message.g);
                                    break;
                                default:
                                    Log.e("ThreadUtil", "Unsupported message, what=" + message.a);
                                    break;
                            }
                        } else {
                            // The flag is cleared only once the queue reads empty. After that, the
                            // next enqueue schedules a fresh run.
                            b_3.set(false);
                            return;
                        }
                    }
                }
            };
            final e.a a = new e.a();

            /** Starts the background runnable unless it is already running. */
            private void a() {
                if (b_3.compareAndSet(false, true)) {
                    i.execute(j);
                }
            }

            /** Queues the message at the end and runs the queue. */
            private void a(e.b message) {
                a.b(message);
                a();
            }

            /** Queues the message at the front and runs the queue. */
            private void b(e.b message) {
                a.a(message);
                a();
            }

            @Override
            public void a(int generation) {
                // Types 1 and 2 jump ahead of queued work. Types 3 and 4 below are appended and
                // handled in arrival order.
                b(e.b.a(1, generation, null));
            }

            @Override
            public void a(int startPos, int endPos, int scrollHint, int itemCount, int prevItemCount) {
                b(e.b.a(2, startPos, endPos, scrollHint, itemCount, prevItemCount, null));
            }

            @Override
            public void a(int generation, int position) {
                a(e.b.a(3, generation, position));
            }

            @Override
            public void a(h.a<T> tileList) {
                a(e.b.a(4, 0, tileList));
            }
        };
    }

    @Override
    public g.b<T> a(final g.b<T> callback) {
        return new g.b<T>() {
            // message types handled on the main thread
            static final int b_3 = 1;
            static final int c = 2;
            static final int d = 3;
            // Bound to the main looper, so callbacks of the returned object run on the main thread
            // whichever thread enqueues.
            private final Handler g = new Handler(Looper.getMainLooper());
            private Runnable h = new Runnable() {
                @Override
                public void run() {
                    e.b message = a.a();
                    while (message != null) {
                        switch (message.a) {
                            case 1:
                                callback.a(message.b, message.c);
                                break;
                            case 2:
                                callback.a(message.b, (h.a) message.g);
                                break;
                            case 3:
                                callback.b(message.b, message.c);
                                break;
                            default:
                                Log.e("ThreadUtil", "Unsupported message, what=" + message.a);
                                break;
                        }
                        message = a.a();
                    }
                }
            };
            final e.a a = new e.a();

            /** Queues the message and posts the runnable to the main thread. */
            private void a(e.b message) {
                a.b(message);
                // Every enqueue posts the runnable, but one run drains the whole queue. Later
                // posts may therefore find the queue empty and do nothing.
                g.post(h);
            }

            @Override
            public void a(int generation, int itemCount) {
                a(e.b.a(1, generation, itemCount));
            }

            @Override
            public void a(int generation, h.a<T> tileList) {
                a(e.b.a(2, generation, tileList));
            }

            @Override
            public void b(int generation, int position) {
                a(e.b.a(3, generation, position));
            }
        };
    }
}
