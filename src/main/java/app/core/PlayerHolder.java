/*
 * All three members are static, so every user in the process shares one executor and one count.
 * lock is the object to synchronise on when changing them.
 */
package app.core;

import java.util.concurrent.ExecutorService;

/**
 * The executor that releases audio tracks, shared by its users; refCount counts them.
 */
public final class PlayerHolder {
    public static final Object lock = new Object();
    public static int refCount;
    public static ExecutorService executor;
}
