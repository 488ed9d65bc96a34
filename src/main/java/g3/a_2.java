package g3;

import kotlin.jvm.internal.Intrinsics;

import b3.C_2;
import b3.w_2;
import h3.g_2;

public final class a_2 implements w_2 {
    /**
     * Single shared instance. The private constructor keeps it the only one.
     */
    public static final g3.a_2 a = new g3.a_2();

    private a_2() {
    }

    // Proceeds with a copy of the chain in which only the second property is replaced.
    @Override
    public C_2 a(w_2.a_2 chain) {
        Intrinsics.checkNotNullParameter(chain, "chain");
        g_2 realChain = (g_2)chain;
        return g_2.d(realChain, 0, realChain.e().w(realChain), null, 0, 0, 0, 61, null).a(realChain.i());
    }
}
