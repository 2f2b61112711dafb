package fab;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

/**
 * Shows, hides and moves the floating dial button. show() scales the button out of sight, since
 * the dialpad that opens then has its own dial button; reset() scales it back in.
 */
public class FloatingButtonController {
    private static final int ANIMATION_MS = 200;
    private final View container;
    private final ImageButton button;

    public FloatingButtonController(Activity activity, View container, ImageButton button) {
        this.container = container;
        this.button = button;
    }

    public void setShown(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void show() {
        // If reset() starts a new scale animation before this one ends, the end action is skipped
        // and the container is not hidden.
        container.animate().scaleX(0f).scaleY(0f).setDuration(ANIMATION_MS).withEndAction(() -> setShown(false)).start();
    }

    /**
     * Slot 2 is the dialpad's: the button stays at the end edge, so only the animation flag
     * matters there.
     */
    public void animateTo(int slot, boolean animate) {
        container.animate().translationX(0f).setDuration(animate ? ANIMATION_MS : 0).start();
    }

    public void reset(int delayMs) {
        // The container is made visible before the scale-in so the animation can be seen; it grows
        // from the scale that show() left, 0 after a full hide.
        setShown(true);
        // The start delay stays set on the view's animator, so later show() and animateTo()
        // animations also wait for it.
        container.animate().scaleX(1f).scaleY(1f).setStartDelay(delayMs).setDuration(ANIMATION_MS).start();
    }
}
