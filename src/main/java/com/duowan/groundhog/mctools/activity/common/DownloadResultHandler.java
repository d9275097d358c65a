/*
 * Turns download status messages into toasts and overridable callbacks. In each message, what
 * carries the download id, arg1 the status and arg2 the progress. handleMessage routes statuses 0
 * and 10 to onStatusChanged, 1 to onDownloadSuccess, and every other value to onDownloadFailed.
 */
package com.duowan.groundhog.mctools.activity.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.duowan.groundhog.mctools.R;
import com.selbezo.app.task.ResourceDownloadTask;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

/**
 * 
 * 资源下载回调处理
 * 
 */
public class DownloadResultHandler extends Handler {

	private Context context;

	public DownloadResultHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		int downloadId = msg.what;
		int status = msg.arg1;
		msg.obj.toString();
		switch (status) {
		case 0:
		case 10:
			onStatusChanged(downloadId, msg.arg2);
			break;
		case 1:// 下载成功
			if (context != null) {
				ToastUtil.showToast(context.getApplicationContext(), R.string.toast_download_success);
				onDownloadSuccess(downloadId, msg);
			}
			break;
		default:
			// Without a context neither the toasts nor the success or failure callbacks run, while
			// progress updates still do.
			if (context != null) {
				String resultTypeName = ResourceDownloadTask.DownloadResultType.getName(status);
				// A named result type is shown as its name. An unnamed negative status gets the
				// generic failure text, and an unnamed positive one gets no toast, but both still
				// reach onDownloadFailed.
				if (!StringUtil.isEmpty(resultTypeName)) {
					ToastUtil.showToast(context.getApplicationContext(), resultTypeName);
				} else if (status < 0) {
					ToastUtil.showToast(context.getApplicationContext(), R.string.toast_download_faild);
				}
				onDownloadFailed(downloadId, status);
			}
			break;
		}
	}

	/**
	 * 可以根据需要重写此方法
	 * 
	 * @param progress
	 *            消息的 arg2
	 */
	public void onStatusChanged(int downLoadId, int progress) {
	}

	/**
	 * 可以根据需要重写此方法
	 * 
	 * @param message
	 */
	public void onDownloadSuccess(int downLoadId, Message message) {
	}

	/**
	 * 可以根据需要重写此方法
	 * 
	 * @param status
	 *            失败码
	 */
	public void onDownloadFailed(int downLoadId, int status) {
	}
}
