/*
 * An overlay that switches between a loading look (progress bar, no message) and an error look
 * (error image, message, optional refresh button), and hides itself when loading ends. state
 * records which look is shown. hideLoadingPage only acts while loading, so an error page stays up
 * until another show call or outside code changes its visibility.
 */
package com.smart.app.gameToOverseas.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smart.app.game.gameHall.R;

import log.Logger;

/**
 * 加载错误页面
 */
public class ErrorPageView extends FrameLayout {
	
	private int state = STATE_NORMAL;
	private final static int STATE_NORMAL = 0;
	private final static int STATE_LOADING = 1;
	private final static int STATE_ERROR = 2;
	private final ImageView errorImage;
	private final TextView messageView;
	private ViewGroup container;
	
	private TextView refreshView;
	private ProgressBar progressBar;

	public ErrorPageView(Context context, AttributeSet attrs) {
		super(context,attrs);
		
		LayoutInflater.from(context).inflate(R.layout.load_fail_container, this, true);
		container = findViewById(R.id.load_fail_container);
		// A clickable container consumes taps, so they do not fall through to the views behind the
		// overlay.
		container.setClickable(true);
		errorImage = findViewById(R.id.load_fail_img);
		messageView = findViewById(R.id.loading_or_fail_tv);
		progressBar = findViewById(R.id.loading_progress);
		refreshView = findViewById(R.id.refresh);
		refreshView.setClickable(true);
	}
	
	private void setState(int newState) {
		state = newState;
	}
	
	public void hideLoadingPage() {
		if(state == STATE_LOADING){
			setOnClickListener(null);
			setVisibility(View.GONE);
			setState(STATE_NORMAL);
			// The message view is restored and the progress bar hidden, so the layout is back to
			// its non-loading form.
			messageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
	}

	public void showLoadErrorPage(OnClickListener l, String errorMsg) {
		Logger.debug("ErrorPageView", "showLoadErrorPage");
		setState(STATE_ERROR);
		errorImage.setBackgroundResource(R.drawable.error);
		messageView.setText(errorMsg);
		// With a null listener the refresh button keeps its previous visibility, which is gone
		// after showLoadingPage.
		if (l != null) {
			refreshView.setVisibility(View.VISIBLE);
		    refreshView.setOnClickListener(l);
		}
        messageView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		setVisibility(View.VISIBLE);
	}

	public void showLoadingPage() {
		Logger.debug("ErrorPageView", "showLoadingPage");
		setState(STATE_LOADING);
		errorImage.setBackgroundResource(R.drawable.loading);
		messageView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		refreshView.setVisibility(View.GONE);
		setVisibility(View.VISIBLE);
	}

	public TextView getTextView(){
		return this.messageView;
	}
}
