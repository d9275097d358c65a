/*
 * Notified with the new state each time a transfer moves between states.
 */
package com.yy.yycloud.bs2.event;

import com.yy.yycloud.bs2.transfer.Transfer;

public interface TransferStateChangeListener {
    void transferStateChanged(Transfer.TransferState transferState);
}
