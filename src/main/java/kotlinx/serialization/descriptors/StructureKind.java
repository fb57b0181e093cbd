/*
 * Abstract base that adds only a public no-argument constructor to DateUtils.
 */
package kotlinx.serialization.descriptors;

import io.sentry.DateUtils;

/**
 * Serial descriptor kinds for structured types.
 */
public abstract class StructureKind extends DateUtils {
    public StructureKind() {
    }
}
