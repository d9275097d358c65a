/*
 * Holds the item-selection listener type that an ActionSheet reports to; the private constructor
 * stops instances.
 */
package com.selbezo.app.widget.actionsheet;

/**
 * Callbacks of ActionSheet.
 */
public final class ActionSheetCallbacks {

    private ActionSheetCallbacks() {
    }

    /**
     * Called with the position of the tapped item; the sheet stays open until dismissed.
     */
    public interface ItemSelectListener<T> {
        void onItemSelected(T item);
    }
}
