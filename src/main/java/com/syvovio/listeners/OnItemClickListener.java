/*
 * Callbacks for a tap, a long press or a download action on a list row, each given the view and
 * position.
 */
package com.syvovio.listeners;

import android.view.View;

public interface OnItemClickListener {

    void OnItemClick(View v, int position);

    void OnItemLongClick(View v, int position);

    void OnItemDownload(View v, int position);

}
