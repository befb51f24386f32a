/*
 * Passes each string in the deeplinks array extra to DeepLinkUtils.handleDeepLink in array order
 * and logs each result, then finishes without showing anything. A null intent or a missing array
 * goes straight to finish, and each link is tried whatever the one before it returned.
 */
package com.smart.app.gameToOverseas.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import util.DeepLinkUtils;

import log.Logger;

public class TransferActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Intent intent = getIntent();
    Logger.d("TransferActivity", "onCreate intent:" + intent);
    if (intent != null) {
      String[] deeplinks = intent.getStringArrayExtra("deeplinks");
      Logger.d("TransferActivity", "deeplinks:" + deeplinks);
      if (deeplinks != null) {
        for (int i = 0; i < deeplinks.length; ++i) {
          final String deeplink = deeplinks[i];
          Logger.d("TransferActivity", "ret:" + DeepLinkUtils.handleDeepLink(this, deeplink) + ", deeplink:" + deeplink);
        }
      }
    }

    finish();
  }
}
