// Stand-in for the maker's modified ZXing client SMSResultHandler: index 0 opens the SMS composer.
package com.google.zxing.client.android.result;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.SMSParsedResult;

public final class SMSResultHandler extends ResultHandler {

  public SMSResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
  }

  @Override
  public void handleButtonPress(int index) {
    // The ZXing client also sends an MMS from index 1; this stub ignores it.
    if (index != 0) {
      return;
    }
    SMSParsedResult sms = (SMSParsedResult) getResult();
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + sms.getNumbers()[0]));
    intent.putExtra("sms_body", sms.getBody());
    launchIntent(intent);
  }

}
