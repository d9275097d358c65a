/*
 * Shows an introduction article in a WebView, with a spinning loading indicator while each page
 * loads. For a logged-in user it also asks the server whether a studio may be created, and runs
 * that check alongside the page load. When the answer's canCreate is 1, it puts a "创建工作室" button
 * in the action bar that opens a dialog with the description the server returned.
 */
package com.duowan.groundhog.mctools.activity.workshop;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.mycontribute.ContributeHelper;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.workshop.WorkshopCreatePermissionResult;
import com.selbezo.netapi.response.ApiResponse;

public class AboutWorkShopActivity extends BaseActionBarActivity{
	private View loadingView;
	private ImageView loadingImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_workshop_acitivity);
		setTitleText("工作室系统介绍");
		// Guests never get the permission request, so they never see the create button.
		if (MyApplication.getInstance().isLoggedIn()) {
			checkCreatePermission();
		}
        WebView questionWebView = (WebView) findViewById(R.id.web);
        // The article path is turned into a full URL by ContributeHelper.buildServerUrl.
        questionWebView.loadUrl(ContributeHelper.buildServerUrl("/box/article/app/s/115966.html"));
        questionWebView.setWebViewClient(new WebViewClient(){
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		hideLoading();
        		super.onPageFinished(view, url);
        	}
        	@Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		showLoading();
        		super.onPageStarted(view, url, favicon);
        	}
        	@Override
        	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        		// Errors also hide the spinner, so it does not keep turning after a failed load.
        		hideLoading();
        		super.onReceivedError(view, errorCode, description, failingUrl);
        	}
        	@Override
        	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        		hideLoading();
        		// After the spinner is hidden, the base WebViewClient handles the SSL error by
        		// cancelling the load.
        		super.onReceivedSslError(view, handler, error);
        	}
        });
	}
	private void checkCreatePermission() {
		ServiceRegistry.getUpdateChecker().getCreatePermission(new ValueCallback2<ApiResponse<WorkshopCreatePermissionResult>>() {

			@Override
			public boolean isCancelled() {
				// Tells the callback to drop the reply once the activity is finishing.
				return isFinishing();
			}

			@Override
			public void onFailure(int code, String msg) {
			}

			@Override
			public void onSuccess2(ApiResponse<WorkshopCreatePermissionResult> apiResponse) {
				final WorkshopCreatePermissionResult result;
				// A null response, a failed response or a missing result all leave the action bar
				// unchanged.
				if (apiResponse != null && apiResponse.isSuccess() && apiResponse.getResult() != null) {
					result = apiResponse.getResult();
					int createType = result.canCreate;
					// Only the value 1 adds the button; every other canCreate value shows nothing.
					if (createType == 1) {
						setReflashButton("创建工作室", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The dialog text comes from the desc field of this same result,
								// which the final local keeps for the listener.
								showAboutDialog(result.desc);
							}
						});
					}
				}
			}

		});
	}
	public void showAboutDialog(String txt){
		// Fills the dialog layout with the given text; the dialog closes on twice_confirm or on a
		// touch outside it.
		View aboutLayView = LayoutInflater.from(this).inflate(R.layout.workshop_about_dialog, null);
		((TextView)aboutLayView.findViewById(R.id.txt)).setText(txt);
		final AlertDialog dialog = new  AlertDialog.Builder(this).setView(aboutLayView).show();
		dialog.setCanceledOnTouchOutside(true);
		aboutLayView.findViewById(R.id.twice_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	@Override
	public void showLoading() {
		// The views are looked up lazily on the first call; if the layout has no loading view,
		// this call and hideLoading do nothing.
		if (loadingView == null) {
			loadingView = findViewById(R.id.loading);
			loadingImage = (ImageView) findViewById(R.id.img);
		}
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
			// A new rotation is loaded on each page start, and the linear interpolator keeps the
			// spin speed even.
			Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.round_loading);
			operatingAnim.setInterpolator(new LinearInterpolator());
			loadingImage.startAnimation(operatingAnim);
		}
	}

	@Override
	public void hideLoading() {
		// Does nothing when showLoading never found the loading view.
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
			loadingImage.clearAnimation();
		}
	}
}
