/*
 * Abstract base that adds only a public no-argument constructor to DateUtils.
 */
package kotlinx.serialization.descriptors;

import io.sentry.DateUtils;

/**
 * Serial descriptor kinds for primitive types.
 */
public abstract class PrimitiveKind extends DateUtils {
    public PrimitiveKind() {
    }
}
