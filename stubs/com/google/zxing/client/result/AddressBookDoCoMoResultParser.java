// Stand-in for the maker's modified zxing core AddressBookDoCoMoResultParser (shadows core 3.3.3's): parses MECARD
// contacts, with parseName public.
package com.google.zxing.client.result;

import com.google.zxing.Result;

public final class AddressBookDoCoMoResultParser extends AbstractDoCoMoResultParser {

  @Override
  public AddressBookParsedResult parse(Result result) {
    String rawText = getMassagedText(result);
    if (!rawText.startsWith("MECARD:")) {
      return null;
    }
    String[] names = matchDoCoMoPrefixedField("N:", rawText, true);
    if (names == null) {
      return null;
    }
    String birthday = matchSingleDoCoMoPrefixedField("BDAY:", rawText, true);
    if (!isStringOfDigits(birthday, 8)) {
      birthday = null;
    }
    return new AddressBookParsedResult(maybeWrap(parseName(names[0])),
        null,
        matchSingleDoCoMoPrefixedField("SOUND:", rawText, true),
        matchDoCoMoPrefixedField("TEL:", rawText, true),
        null,
        matchDoCoMoPrefixedField("EMAIL:", rawText, true),
        null,
        null,
        matchSingleDoCoMoPrefixedField("NOTE:", rawText, false),
        matchDoCoMoPrefixedField("ADR:", rawText, true),
        null,
        matchSingleDoCoMoPrefixedField("ORG:", rawText, true),
        birthday,
        null,
        matchDoCoMoPrefixedField("URL:", rawText, true),
        null);
  }

  // "Last,First" becomes "First Last"
  public static String parseName(String name) {
    int comma = name.indexOf(',');
    if (comma >= 0) {
      return name.substring(comma + 1) + ' ' + name.substring(0, comma);
    }
    return name;
  }

}
