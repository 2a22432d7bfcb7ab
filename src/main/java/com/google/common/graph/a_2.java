package com.google.common.graph;

import com.google.common.base.Function;

/**
 * Function whose apply forwards to one of three static helpers on the held graph, chosen by the
 * index given at construction.
 */
public final class a_2 implements Function {

    public final int a;

    public final AbstractBaseGraph$2 b;

    public a_2(AbstractBaseGraph$2 graph, int i) {
        this.a = i;
        this.b = graph;
    }

    @Override
    public final Object apply(Object obj) {
        int i = this.a;
        AbstractBaseGraph$2 graph = this.b;
        // Any index other than 0 or 1 falls through to c, so an unknown value never throws here.
        switch (i) {
            case 0: 
                return AbstractBaseGraph$2.a(graph, obj);
            case 1: 
                return AbstractBaseGraph$2.b(graph, obj);
            default:
                return AbstractBaseGraph$2.c(graph, obj);
        }
    }
}
