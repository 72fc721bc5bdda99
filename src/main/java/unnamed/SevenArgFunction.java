/*
 * Marker over Kotlin's FunctionBase with six parameter types and result R; it declares no method.
 */
package unnamed;

import kotlin.jvm.internal.FunctionBase;

public interface SevenArgFunction<P1, P2, P3, P4, P5, P6, R> extends
        FunctionBase<R> {
}
