/*
 * Gives a view a context themed by the themeOverlay style found in its attrs or default style.
 * wrapWithThemeOverlay resolves that overlay first; when it is 0 or the context is already a
 * ContextThemeWrapper with that theme id, the context is returned unchanged. Otherwise the overlay
 * is wrapped around the context, and any theme from android:theme or the app theme attribute is
 * applied on top.
 */
package app.ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import app.res.StyleAttrs;

public abstract class ThemeContextWrapper {
    private static final int[] themeAttrs = {
            android.R.attr.theme,
            StyleAttrs.theme,
    };

    private static final int[] overlayAttrs = {
            StyleAttrs.themeOverlay,
    };

    private static int readThemeResId(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, themeAttrs);
        int androidTheme = attributes.getResourceId(0, 0);
        int appTheme = attributes.getResourceId(1, 0);
        attributes.recycle();
        // android:theme wins when both are set; 0 means neither attribute names a theme.
        return androidTheme != 0 ? androidTheme : appTheme;
    }

    private static int readStyleResId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        int styleRes = attributes.getResourceId(0, 0);
        attributes.recycle();
        return styleRes;
    }

    // Wraps the context with the overlay style unless it is already themed with it.
    public static Context wrapWithThemeOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int styleRes = readStyleResId(context, attrs, defStyleAttr, defStyleRes);
        boolean sameTheme = context instanceof ContextThemeWrapper &&
                ((ContextThemeWrapper) context).getThemeResId() == styleRes;
        if (styleRes != 0 && !sameTheme) {
            ContextThemeWrapper wrapped = new ContextThemeWrapper(context, styleRes);
            int themeRes = readThemeResId(context, attrs);
            if (themeRes != 0) {
                // force true lets the view's own theme values override matching values from the
                // overlay.
                wrapped.getTheme().applyStyle(themeRes, true);
            }
            return wrapped;
        }
        return context;
    }
}
