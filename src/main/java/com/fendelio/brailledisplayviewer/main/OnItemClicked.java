/*
 * Callback that a list row uses to report a tap with its view and adapter position.
 */
package com.fendelio.brailledisplayviewer.main;

import android.view.View;

public interface OnItemClicked {

    void onItemClicked(View view, int position);

}
