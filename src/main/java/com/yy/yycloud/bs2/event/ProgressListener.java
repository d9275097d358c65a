/*
 * Transfer callbacks: a stream of progress events plus a one-time handoff of resume data.
 */
package com.yy.yycloud.bs2.event;

import com.yy.yycloud.bs2.transfer.PersistableTransfer;

public interface ProgressListener {
    void progressChanged(ProgressEvent progressEvent);

    /**
     * Called once an upload can be resumed, with what is needed to resume it.
     */
    void onPersistableTransfer(PersistableTransfer persistableTransfer);
}
