// Stand-in for the maker's modified ZXing client handlers of the other result types (URI, TEL, EMAIL_ADDRESS, GEO,
// CALENDAR, PRODUCT, ISBN, VIN, TEXT, Bill, TRAIN): index 0 opens, dials, mails, shows, adds to the calendar, or
// web-searches the code.
package com.google.zxing.client.android.result;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ProductParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;

public final class DefaultResultHandler extends ResultHandler {

  public DefaultResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
  }

  @Override
  public void handleButtonPress(int index) {
    // The ZXing client's type-specific handlers also act on later button indexes; this stub
    // ignores every index but 0.
    if (index != 0) {
      return;
    }
    ParsedResult result = getResult();
    switch (result.getType()) {
      case URI:
        launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(((URIParsedResult) result).getURI())));
        break;
      case TEL:
        launchIntent(new Intent(Intent.ACTION_DIAL, Uri.parse(((TelParsedResult) result).getTelURI())));
        break;
      case EMAIL_ADDRESS:
        EmailAddressParsedResult email = (EmailAddressParsedResult) result;
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        mail.putExtra(Intent.EXTRA_EMAIL, email.getTos());
        mail.putExtra(Intent.EXTRA_CC, email.getCCs());
        mail.putExtra(Intent.EXTRA_BCC, email.getBCCs());
        mail.putExtra(Intent.EXTRA_SUBJECT, email.getSubject());
        mail.putExtra(Intent.EXTRA_TEXT, email.getBody());
        launchIntent(mail);
        break;
      case GEO:
        launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(((GeoParsedResult) result).getGeoURI())));
        break;
      case CALENDAR:
        CalendarParsedResult event = (CalendarParsedResult) result;
        Intent insert = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        insert.putExtra(CalendarContract.Events.TITLE, event.getSummary());
        insert.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStartTimestamp());
        if (event.getEnd() != null) {
          insert.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEndTimestamp());
        }
        insert.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, event.isStartAllDay());
        insert.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation());
        insert.putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription());
        launchIntent(insert);
        break;
      case PRODUCT:
        webSearch(((ProductParsedResult) result).getNormalizedProductID());
        break;
      case ISBN:
        webSearch(((ISBNParsedResult) result).getISBN());
        break;
      default:
        webSearch(getDisplayContents().toString());
        break;
    }
  }

}
