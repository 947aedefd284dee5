// Stand-in for the maker's modified ZXing client ResultHandler: holds a parsed result for the app's screens and does
// the result type's first action (button index 0) as an Intent.
package com.google.zxing.client.android.result;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

public abstract class ResultHandler {

  private final Activity activity;
  private final ParsedResult result;

  ResultHandler(Activity activity, ParsedResult result) {
    this.activity = activity;
    this.result = result;
  }

  public final ParsedResult getResult() {
    return result;
  }

  public final ParsedResultType getType() {
    return result.getType();
  }

  public CharSequence getDisplayContents() {
    return result.getDisplayResult().replace("\r", "");
  }

  public abstract void handleButtonPress(int index);

  final Activity getActivity() {
    return activity;
  }

  final void launchIntent(Intent intent) {
    activity.startActivity(intent);
  }

  final void webSearch(String query) {
    Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
    intent.putExtra(SearchManager.QUERY, query);
    launchIntent(intent);
  }

}
