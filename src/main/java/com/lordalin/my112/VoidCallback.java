/*
 * A one-argument Kotlin function that casts its value to Void, ignores it and returns Unit. It
 * serves as the SMS Retriever success listener.
 */
package com.lordalin.my112;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

final class VoidCallback extends Lambda implements Function1 {
    public static final VoidCallback INSTANCE = new VoidCallback();

    VoidCallback() {
        super(1);
    }

    public final void onResultado(Void resultado) {
    }

    @Override
    public Object invoke(Object resultado) {
        onResultado((Void) resultado);
        return Unit.INSTANCE;
    }
}
