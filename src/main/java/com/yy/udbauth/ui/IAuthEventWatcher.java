/*
 * Callback that receives each parsed auth event from the protocol layer.
 */
package com.yy.udbauth.ui;

import com.yy.udbauth.AuthEvent;

public interface IAuthEventWatcher {
	void onAuthRes(AuthEvent.AuthBaseEvent event);
}
