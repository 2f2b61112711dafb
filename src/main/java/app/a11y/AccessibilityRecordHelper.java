package app.a11y;

import android.view.View;
import android.view.accessibility.AccessibilityRecord;

/**
 * Static pass-throughs to AccessibilityRecord. Being abstract with only static members, the class
 * is never instantiated directly.
 */
public abstract class AccessibilityRecordHelper {

    public static void setMaxScrollX(AccessibilityRecord record, int maxScrollX) {
        record.setMaxScrollX(maxScrollX);
    }

    public static void setMaxScrollY(AccessibilityRecord record, int maxScrollY) {
        record.setMaxScrollY(maxScrollY);
    }

    /**
     * Sets the source of the record to a virtual descendant of the given root view.
     *
     * @param record   The record to set the source for.
     * @param root     The root view of the virtual hierarchy.
     * @param virtualDescendantId The id of the virtual descendant.
     */
    public static void setSource(AccessibilityRecord record, View root, int virtualDescendantId) {
        // Passing View.NO_ID as virtualDescendantId makes root itself the source.
        record.setSource(root, virtualDescendantId);
    }
}
