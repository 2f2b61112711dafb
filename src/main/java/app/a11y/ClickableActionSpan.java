/*
 * A clickable text span that, when tapped, reports its fixed action id to a handler along with a
 * bundle holding its own span id.
 */
package app.a11y;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class ClickableActionSpan extends ClickableSpan {
  private final int spanId;
  private final SpanActionHandler handler;
  private final int actionId;

  public ClickableActionSpan(int spanId, SpanActionHandler handler, int actionId) {
    this.spanId = spanId;
    this.handler = handler;
    this.actionId = actionId;
  }

  @Override
  public void onClick(View widget) {
    Bundle arguments = new Bundle();
    // The span id travels under this key so the handler can tell which span was clicked.
    arguments.putInt(
        "ACCESSIBILITY_CLICKABLE_SPAN_ID",
        spanId);
    handler.onActionClicked(actionId, arguments);
  }
}
