/*
 * Requests the permissions named in the intent's "permissions" string-array extra, hands the
 * outcome to PermissionRequester, then closes itself.
 */
package com.pritevik.galleryamigo.rxpermissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

@TargetApi(Build.VERSION_CODES.M)
public class ShadowActivity extends Activity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A saved state means the activity is being recreated after the request was already made, so
    // it is not asked again.
    if (savedInstanceState == null) {
      requestPermissionsFromIntent(getIntent());
    }
  }

  @Override protected void onNewIntent(Intent intent) {
    requestPermissionsFromIntent(intent);
  }

  private void requestPermissionsFromIntent(Intent intent) {
    // Request code 42 is fixed, and the result callback forwards whatever code arrives without
    // checking it.
    requestPermissions(intent.getStringArrayExtra("permissions"), 42);
  }

  /**
   * Callback received when a permissions request has been completed.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                          int[] grantResults) {
    PermissionRequester.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Finishing right after forwarding keeps the activity from staying open once the answer is
    // known.
    finish();
  }
}
