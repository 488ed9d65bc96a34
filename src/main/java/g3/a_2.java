package g3;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.internal.http.RealInterceptorChain;

public final class a_2 implements Interceptor {
    /**
     * Single shared instance. The private constructor keeps it the only one.
     */
    public static final g3.a_2 a = new g3.a_2();

    private a_2() {
    }

    // Proceeds with a copy of the chain in which only the second property is replaced.
    @Override
    public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");
        RealInterceptorChain realChain = (RealInterceptorChain)chain;
        return okhttp3.internal.connection.ConnectInterceptor.INSTANCE.intercept(realChain);
    }
}
