package animation;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * Easing curves of the dialpad slide: in decelerates, out accelerates.
 */
public abstract class AnimationInterpolators {
    /**
     * The control points of a cubic Bezier from (0,0) to (1,1): x1, y1, x2, y2.
     */
    public static final Interpolator SLIDE_IN = new PathInterpolator(0f, 0f, 0.2f, 1f);
    public static final Interpolator SLIDE_OUT = new PathInterpolator(0.4f, 0f, 1f, 1f);
}
