package com.google.firebase.sessions;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Component factory whose create delegates to one of six registrar methods, chosen by the index
 * fixed at construction.
 */
public final class b_2 implements ComponentFactory {
    public final int a;

    public b_2(int i) {
        this.a = i;
    }

    @Override // com.google.firebase.components.ComponentFactory
    public final Object create(ComponentContainer componentContainer) {
        // Indexes 0 to 4 map to explicit methods; anything else, including negatives, ends up at
        // a.
        switch (this.a) {
            case 0: return FirebaseSessionsRegistrar.e(componentContainer);
            case 1: return FirebaseSessionsRegistrar.b(componentContainer);
            case 2: return FirebaseSessionsRegistrar.d(componentContainer);
            case 3: return FirebaseSessionsRegistrar.f(componentContainer);
            case 4: return FirebaseSessionsRegistrar.c(componentContainer);
            default: return FirebaseSessionsRegistrar.a(componentContainer);
        }
    }
}
