// Stand-in for the maker's modified ZXing client ResultHandlerFactory: parses a Result and picks its handler.
package com.google.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;

public final class ResultHandlerFactory {

  private ResultHandlerFactory() {
  }

  public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {
    ParsedResult result = ResultParser.parseResult(rawResult);
    ParsedResultType type = result.getType();
    if (type == ParsedResultType.ADDRESSBOOK) {
      return new AddressBookResultHandler(activity, result);
    } else if (type == ParsedResultType.WIFI) {
      return new WifiResultHandler(activity, result);
    } else if (type == ParsedResultType.SMS) {
      return new SMSResultHandler(activity, result);
    }
    // The ZXing client has a handler per type; here all other types share DefaultResultHandler.
    return new DefaultResultHandler(activity, result);
  }

}
