/*
 * Handles the message that TransferDataFragment.setStatus posts. When what is 1 it dismisses the
 * progress dialog, calls refreshStatus and then setAllCountTexts, so the count and size texts end
 * up showing totals. Any other code is only logged.
 */
package com.transsion.onekeytransfer;

import android.os.Handler;
import android.os.Message;

import com.transsion.onekeytransfer.backupandrestory.log.Logger;

class StatusHandler extends Handler
{

    final TransferDataFragment fragment;

    StatusHandler(TransferDataFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg)
    {
        Logger.logDebug("onekey_transferDataShowFragment", "handleMessage");
        switch(msg.what)
        {
            default:
                break;

            case 1:
                fragment.dismissProgressDialog();
                fragment.refreshStatus();
                fragment.setAllCountTexts();
                break;
        }
        super.handleMessage(msg);
    }
}
