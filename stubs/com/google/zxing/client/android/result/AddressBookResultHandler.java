// Stand-in for the maker's modified ZXing client AddressBookResultHandler: index 0 opens the contacts app's insert
// screen filled from the contact.
package com.google.zxing.client.android.result;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;

public final class AddressBookResultHandler extends ResultHandler {

  private static final String[] PHONE_KEYS = {ContactsContract.Intents.Insert.PHONE,
      ContactsContract.Intents.Insert.SECONDARY_PHONE, ContactsContract.Intents.Insert.TERTIARY_PHONE};
  private static final String[] EMAIL_KEYS = {ContactsContract.Intents.Insert.EMAIL,
      ContactsContract.Intents.Insert.SECONDARY_EMAIL, ContactsContract.Intents.Insert.TERTIARY_EMAIL};

  public AddressBookResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
  }

  @Override
  public void handleButtonPress(int index) {
    // The ZXing client's contact handler also acts on later buttons (map, dial, email); this stub
    // ignores every index but 0.
    if (index != 0) {
      return;
    }
    AddressBookParsedResult contact = (AddressBookParsedResult) getResult();
    Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
    intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
    putFirst(intent, ContactsContract.Intents.Insert.NAME, contact.getNames());
    putEach(intent, PHONE_KEYS, contact.getPhoneNumbers());
    putEach(intent, EMAIL_KEYS, contact.getEmails());
    putFirst(intent, ContactsContract.Intents.Insert.POSTAL, contact.getAddresses());
    intent.putExtra(ContactsContract.Intents.Insert.COMPANY, contact.getOrg());
    intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contact.getTitle());
    intent.putExtra(ContactsContract.Intents.Insert.NOTES, contact.getNote());
    launchIntent(intent);
  }

  private static void putFirst(Intent intent, String key, String[] values) {
    if (values != null && values.length > 0) {
      intent.putExtra(key, values[0]);
    }
  }

  private static void putEach(Intent intent, String[] keys, String[] values) {
    for (int i = 0; values != null && i < values.length && i < keys.length; i++) {
      intent.putExtra(keys[i], values[i]);
    }
  }

}
