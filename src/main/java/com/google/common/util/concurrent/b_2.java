package com.google.common.util.concurrent;

import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableCollection;

/**
 * Runnable whose run picks one of two static calls by the stored index; b and c are cast to the
 * types that call expects.
 */
public final class b_2 implements Runnable {

    public final int a;

    public final Object b;

    public final Object c;

    public b_2(int i, Object obj, Object obj2) {
        this.a = i;
        this.b = obj;
        this.c = obj2;
    }

    @Override
    public final void run() {
        int i = this.a;
        Object obj = this.c;
        Object obj2 = this.b;
        // Any index other than 0 takes the Callables branch, so b must hold a Supplier and c a
        // Runnable there.
        switch (i) {
            case 0: 
                AggregateFuture.x((AggregateFuture) obj2, (ImmutableCollection) obj);
                return;
            default:
                Callables.b((Supplier) obj2, (Runnable) obj);
                return;
        }
    }
}
