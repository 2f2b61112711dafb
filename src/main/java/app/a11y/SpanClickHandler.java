/*
 * A callback contract for span clicks, with an empty abstract hierarchy of span kinds that callers
 * pass in to tag what was clicked.
 */
package app.a11y;

import android.view.View;

public interface SpanClickHandler {

    /**
     * Receives the clicked view and one of the nested span kinds below.
     */
    boolean handleSpanClick(View view, BaseSpan span);

    /** Base class of the span kinds passed to {@link #handleSpanClick}.*/
    abstract static class BaseSpan {}

    abstract static class LinkSpan extends BaseSpan {}

    abstract static class UnderlinedSpan extends BaseSpan {}

    abstract static class StrikeSpan extends BaseSpan {}

    abstract static class ImageContentSpan extends BaseSpan {}

    abstract static class PlainSpan extends BaseSpan {}

    abstract static class BulletedSpan extends BaseSpan {}

    abstract static class QuotedSpan extends BaseSpan {}
}
