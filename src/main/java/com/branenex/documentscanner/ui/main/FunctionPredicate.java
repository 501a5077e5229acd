package com.branenex.documentscanner.ui.main;

import g.y.c.a;
import g.y.d.i;

/**
 * Implements the listener by invoking the wrapped function and returning its Boolean result.
 */
public final class FunctionPredicate implements androidx.navigation.c0.d_2.c_2 {

    private final a function;

    public FunctionPredicate(a function) {
        this.function = function;
    }

    @Override
    public final boolean a() {
        // A result that is not a Boolean makes the cast throw; a null one fails when unboxed.
        Object result = this.function.b();
        i.b(result, "invoke(...)");
        return (Boolean)result;
    }
}
