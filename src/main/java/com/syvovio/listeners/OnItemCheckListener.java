/*
 * Callback reporting that a list row's checked state changed, with the row's view and position.
 */
package com.syvovio.listeners;

import android.view.View;

public interface OnItemCheckListener {

    void OnItemCheckChange(View v, int position, boolean isChecked);

}
