/*
 * Attaches a suppressed exception to its cause. Throwable.addSuppressed is used when the SDK
 * level, read reflectively once, is at least 19 or is unknown. Otherwise it defers to the
 * PlatformSupport implementation.
 */
package app.errors;

import g7.PlatformSupport;
import m7.ParameterChecks;

public abstract class SuppressAwareStrategy extends PlatformSupport {

    // Reads Build.VERSION.SDK_INT reflectively; null when unavailable or not positive.
    private static final class SdkVersionHolder {
        public static final SdkVersionHolder INSTANCE = new SdkVersionHolder();
        public static final Integer sdkInt;

        static {
            Integer num;
            try {
                Object obj = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                num = !(obj instanceof Integer) ? null : (Integer) obj;
            } catch (Throwable unused) {
                num = null;
            }
            // Zero or negative values are treated like a failed lookup, so isAtLeastSdk returns
            // true for them.
            sdkInt = num == null || num.intValue() <= 0 ? null : num;
        }
    }

    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        ParameterChecks.checkNotNullParameter(cause, "cause");
        ParameterChecks.checkNotNullParameter(exception, "exception");
        // Throwable.addSuppressed is available on Android from API level 19.
        if (isAtLeastSdk(19)) {
            cause.addSuppressed(exception);
        } else {
            super.addSuppressed(cause, exception);
        }
    }

    // An unknown SDK version counts as new enough.
    private final boolean isAtLeastSdk(int version) {
        Integer num = SdkVersionHolder.sdkInt;
        return num == null || num.intValue() >= version;
    }
}
