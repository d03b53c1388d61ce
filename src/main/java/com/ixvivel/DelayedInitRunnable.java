/*
 * Runnable that calls TheConnect.fetchOffers with the TheConnect singleton and the context taken
 * from a weak reference. state is set to 0 by the only constructor path, so case 0 is the branch
 * that runs.
 */
package com.ixvivel;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * 以弱引用持有Context并回调TheConnect的Runnable
 */
final class DelayedInitRunnable implements Runnable {
    final private TheConnect connect;
    private int state;
    private WeakReference contextRef;
    /**
     * This strong reference keeps the same object reachable, so contextRef.get() cannot return
     * null while this runnable is alive.
     */
    private Context context;

    public DelayedInitRunnable(TheConnect connect, Context context) {
        this(connect, context, (byte)0);
    }

    private DelayedInitRunnable(TheConnect connect, Context context, byte b){
        this.connect = connect;
        this.context = context;
        this.contextRef = new WeakReference(context);
        this.state = 0;
    }

    @Override
    public final void run(){
        switch(this.state){
            case 0:
                TheConnect.fetchOffers(TheConnect.getInstance(context), (Context)contextRef.get());
                break;
            default:
                break;
        }
    }
}
