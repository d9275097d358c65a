/*
 * A delete transfer whose caller can block until the result is ready.
 */
package com.yy.yycloud.bs2.transfer;

import com.yy.yycloud.bs2.transfer.model.DeleteResult;

public interface Delete extends Transfer {
    DeleteResult waitForDeleteResult() throws InterruptedException;
}
