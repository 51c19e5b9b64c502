package com.sabkuchfresh.adapters;

import android.view.View;

/**
 * Told of a tap on a view of a list's row; parentView is the row.
 */
public interface ItemListener {

    void onItemClick(View viewClicked, View parentView);
}
