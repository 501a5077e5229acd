package com.branenex.documentscanner.ui.main;

import androidx.navigation.ui.AppBarConfiguration;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Implements the listener by invoking the wrapped function and returning its Boolean result.
 */
public final class FunctionPredicate implements AppBarConfiguration.OnNavigateUpListener {

    private final Function0 function;

    public FunctionPredicate(Function0 function) {
        this.function = function;
    }

    @Override
    public final boolean onNavigateUp() {
        // A result that is not a Boolean makes the cast throw; a null one fails when unboxed.
        Object result = this.function.invoke();
        Intrinsics.checkNotNullExpressionValue(result, "invoke(...)");
        return (Boolean)result;
    }
}
