package com.lordalin.my112;

import functions.Function1;

import runtime.Lambda;

import core.Unit;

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
