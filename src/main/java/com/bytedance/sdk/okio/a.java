/*
 * Keeps pending timeouts in one static list sorted by deadline and runs a daemon Watchdog thread
 * that unlinks each expired node and calls its j() hook. h() enters by computing a deadline and
 * inserting the node. l() exits by unlinking the node and reporting whether the watchdog removed
 * it first, and i() and k() turn that report into an InterruptedIOException. All list access holds
 * the a.class monitor, which the watchdog also waits on. sink() and source() wrap streams so each
 * call is timed this way.
 */
package com.bytedance.sdk.okio;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

public class a extends t {
    /**
     * Head sentinel of the list; null until the first queuing h() and again after the watchdog
     * exits.
     */
    public static a j;
    /**
     * The watchdog's idle limit of 60 seconds, kept in milliseconds for wait() and, in i, in
     * nanoseconds for the elapsed check.
     */
    public static final long h = TimeUnit.SECONDS.toMillis(60L);
    public static final long i = TimeUnit.MILLISECONDS.toNanos(a.h);
    /**
     * Set by a queuing h() and cleared only by l(). It stays true after the watchdog unlinks the
     * node, which is how l() tells a fired timeout from a normal exit.
     */
    public boolean e;
    /**
     * Next node in the list.
     */
    public a f;
    /**
     * Absolute deadline on the System.nanoTime() scale.
     */
    public long g;

    // Waits for the next timeout in the queue; returns the head itself when the watchdog has been idle too long
    public static a m() throws InterruptedException {
        // The caller must hold the a.class monitor, because wait requires it.
        a next = j.f;
        a result = null;
        if (next == null) {
            long startNanos = System.nanoTime();
            a.class.wait(h);
            // Returns j only if the list is still empty after the full 60 seconds, which tells the
            // watchdog to quit. A notify or early wakeup returns null instead.
            return j.f == null && System.nanoTime() - startNanos >= i ? j : result;
        }
        long nanoTime = System.nanoTime();
        long remaining = next.g - nanoTime;
        if (remaining > 0L) {
            Class<a> lock = a.class;
            long millis = remaining / 1000000L;
            // Splits the remaining nanoseconds for wait(millis, nanos): 2,500,000 ns becomes 2 ms
            // and 500,000 ns. Returning null makes the caller look at the list again after waking.
            lock.wait(millis, (int) (remaining - 1000000L * millis));
            return null;
        }
        // The first node is due, so it is unlinked and returned to be fired.
        j.f = next.f;
        next.f = null;
        return next;
    }

    public final void h() {
        // A second h() without an l() in between is rejected.
        if (e) {
            throw new IllegalStateException("Unbalanced enter/exit");
        }
        // With no timeout and no deadline, nothing is queued and e stays false, so the later l()
        // returns false immediately.
        if (timeoutNanos == 0L && !hasDeadline) {
            return;
        }
        e = true;
        Class<a> lock = a.class;
        synchronized (lock) {
            // The first queuing enter, or the first after the watchdog quit, creates the sentinel
            // and starts a new watchdog.
            if (a.j == null) {
                a.j = new a();
                new Watchdog().start();
            }
            long nanoTime = System.nanoTime();
            if (timeoutNanos != 0L && hasDeadline) {
                // The earlier limit wins: timeoutNanos of 5 s with a deadline 3 s away gives g =
                // now + 3 s.
                g = Math.min(timeoutNanos, d() - nanoTime) + nanoTime;
            } else if (timeoutNanos != 0L) {
                g = timeoutNanos + nanoTime;
            } else {
                if (!hasDeadline) {
                    throw new AssertionError();
                }
                g = d();
            }
            long remaining = g - nanoTime;
            a prev;
            // Walks to the last node whose remaining time is at most this one's, which keeps the
            // list sorted; equal deadlines go after existing ones. Times are compared as
            // differences from now, which stays correct if nanoTime values wrap.
            for (prev = a.j; prev.f != null && remaining >= prev.f.g - nanoTime; prev = prev.f) {}
            f = prev.f;
            prev.f = this;
            // A new earliest deadline wakes the watchdog so it can shorten its wait.
            if (prev == a.j) {
                lock.notify();
            }
        }
    }

    public final void i(boolean throwOnTimeout) {
        try {
            // l() runs first and dequeues regardless of throwOnTimeout; only a fired timeout
            // combined with throwOnTimeout true raises k(null).
            if (l() && throwOnTimeout) {
                throw k(null);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    public IOException k(IOException cause) {
        // The given cause, if any, becomes the cause of this InterruptedIOException.
        InterruptedIOException timeoutException = new InterruptedIOException("timeout");
        if (cause != null) {
            timeoutException.initCause(cause);
        }
        return timeoutException;
    }

    // Removes this timeout from the queue; returns true if it had already fired
    public final boolean l() {
        boolean inQueue = this.e;
        boolean timedOut = false;
        if (!inQueue) {
            return false;
        }
        this.e = false;
        synchronized (a.class) {
            // Still linked, so it is unlinked here and the method reports no timeout.
            for (a node = a.j; node != null; node = node.f) {
                if (node.f == this) {
                    node.f = f;
                    f = null;
                    return timedOut;
                }
            }
            // e was set but the node is gone, so the watchdog already removed it and the timeout
            // fired.
            return true;
        }
    }

    /**
     * Empty hook that the watchdog calls on a node whose deadline has passed; a subclass can
     * override it.
     */
    public void j() {}

    /**
     * The sink with each write, flush and close timed by this timeout.
     */
    public final r sink(r sink) {
        return new a$1(this, sink);
    }

    /**
     * The source with each read and close timed by this timeout.
     */
    public final s source(s source) {
        return new a$2(this, source);
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Watchdog extends Thread {
        public Watchdog() {
            super("Okio Watchdog");
            // A daemon thread, so it never keeps the process alive on its own.
            setDaemon(true);
        }

        @Override
        public void run() {
            while (true) {
                try {
                    while (true) {
                        a expired;
                        synchronized (a.class) {
                            expired = a.m();
                            // null means the watchdog only waited, so it checks the list again.
                            if (expired == null) {
                                continue;
                            }
                            // The sentinel comes back after 60 idle seconds. Clearing j makes the
                            // next queuing h() start a fresh watchdog, and this thread ends.
                            if (expired == a.j) {
                                a.j = null;
                                return;
                            }
                        }
                        // Runs after the lock is released, so the hook never holds a.class.
                        expired.j();
                    }
                } catch (InterruptedException e) {}
            }
        }
    }
}
