/*
 * Settings screen that clears the app's cache folders, opens the privacy policy through an in-app
 * browser action, closes on back, and shows the app's version name. The click handlers are public
 * methods that take a View, and @Keep keeps their names through code shrinking so a lookup by name
 * still finds them.
 */
package com.smart.app.gameToOverseas.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;

import com.smart.app.game.gameHall.R;
import com.smart.app.gameToOverseas.MyApplication;

import util.FileUtils;
import util.PackageUtils;
import util.WindowHelper;

import log.Logger;

public class SettingActivity extends BaseActivity {

	private TextView[] tabViews = null;
	private TextView titleView = null;
	private float[] weights = null;
	final String[] tabNames = {"精选资讯", "免费小说"};

	/**
	 * 清除应用所有缓存
	 */
	private void clearAllCache() {
		Logger.d("SettingActivity", "clearAllCache.." + MyApplication.getInstance().getCacheDir().getAbsolutePath());
		Logger.d("SettingActivity", "clearAllCache.." + "222222" + MyApplication.getInstance().getExternalCacheDir());
		// The internal cache directory is deleted every time. The external one is deleted only
		// while external storage is mounted, since getExternalCacheDir can return null otherwise.
		FileUtils.deleteDir(MyApplication.getInstance().getCacheDir().getAbsolutePath());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			FileUtils.deleteDir(MyApplication.getInstance().getExternalCacheDir().getAbsolutePath());
		}
		// This toast shows after every attempt, whatever deleteDir did.
		Toast.makeText(MyApplication.getInstance(), R.string.clean_cache_message, Toast.LENGTH_SHORT).show();
	}

	private void openInBrowser(String url) {
		// setPackage limits this custom action to this app's own package. FLAG_ACTIVITY_NEW_TASK
		// lets it start in a new task.
		Intent intent = new Intent("com.smart.app.game.gameHall.ACTION_START_BROWSER_ACTIVITY");
		intent.setPackage(getPackageName());
		intent.setData(Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Keep
	public void onClickBack(View view) {
		finish();
	}

	@Keep
	public void onClickCache(View view) {
		clearAllCache();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("SettingActivity", "SettingActivity.onCreate savedInstanceState:" + savedInstanceState);
		WindowHelper.setStatusBarColor(this, getResources().getColor(R.color.color_statusbar), getResources().getColor(android.R.color.black), false);
		// After the layout is set, tv_contact_qq shows the version name from PackageUtils,
		// prefixed with V.
		setContentView(R.layout.activity_setting);
		((TextView) findViewById(R.id.tv_contact_qq)).setText( "V" + PackageUtils.getVersionName(getApplicationContext()));
	}

	@Keep
	public void onClickPrivacyPolicy(View view) {
		openInBrowser("https://www.privacy-host.example/html/PrivacyPolicy.html");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Logger.d("SettingActivity", "SettingActivity.onSaveInstanceState outState:" + outState);
	}
}
