/*
 * Makes a click on the view it is set on act as the back key of the fragment's activity.
 */
package com.transsion.onekeytransfer;

import android.view.View;

class BackButtonListener implements View.OnClickListener {

    final DataMenuFragment fragment;

    BackButtonListener(DataMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        fragment.activity.onBackPressed();
    }

}
