// Stand-in for the maker's modified zxing core ResultParser (shadows core 3.3.3's): keeps the helpers core's other
// parsers call, makes matchSinglePrefixedField public, and lets parseResult also recognise the maker's Bill and TRAIN.
package com.google.zxing.client.result;

import com.google.zxing.Result;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ResultParser {

  private static final ResultParser[] PARSERS = {
      new BillResultParser(),
      new TrainResultParser(),
      new BookmarkDoCoMoResultParser(),
      new AddressBookDoCoMoResultParser(),
      new EmailDoCoMoResultParser(),
      new AddressBookAUResultParser(),
      new VCardResultParser(),
      new BizcardResultParser(),
      new VEventResultParser(),
      new EmailAddressResultParser(),
      new SMTPResultParser(),
      new TelResultParser(),
      new SMSMMSResultParser(),
      new SMSTOMMSTOResultParser(),
      new GeoResultParser(),
      new WifiResultParser(),
      new URLTOResultParser(),
      new URIResultParser(),
      new ISBNResultParser(),
      new ProductResultParser(),
      new ExpandedProductResultParser(),
      new VINResultParser(),
  };

  public abstract ParsedResult parse(Result theResult);

  public static ParsedResult parseResult(Result theResult) {
    for (ResultParser parser : PARSERS) {
      ParsedResult result = parser.parse(theResult);
      if (result != null) {
        return result;
      }
    }
    return new TextParsedResult(theResult.getText(), null);
  }

  // the text without a leading byte order mark
  protected static String getMassagedText(Result result) {
    String text = result.getText();
    if (text.startsWith("\ufeff")) {
      text = text.substring(1);
    }
    return text;
  }

  protected static String[] maybeWrap(String value) {
    return value == null ? null : new String[] {value};
  }

  protected static boolean isStringOfDigits(CharSequence value, int length) {
    return value != null && length > 0 && value.length() == length && isSubstringOfDigits(value, 0, length);
  }

  protected static boolean isSubstringOfDigits(CharSequence value, int offset, int length) {
    if (value == null || length <= 0 || offset + length > value.length()) {
      return false;
    }
    for (int i = offset; i < offset + length; i++) {
      char c = value.charAt(i);
      if (c < '0' || c > '9') {
        return false;
      }
    }
    return true;
  }

  // the key=value pairs after the '?' of a URI, values URL-decoded; null without a '?'
  static Map<String,String> parseNameValuePairs(String uri) {
    int query = uri.indexOf('?');
    if (query < 0) {
      return null;
    }
    Map<String,String> pairs = new HashMap<>(3);
    for (String pair : uri.substring(query + 1).split("&")) {
      int eq = pair.indexOf('=');
      if (eq < 0) {
        continue;
      }
      try {
        pairs.put(pair.substring(0, eq), urlDecode(pair.substring(eq + 1)));
      } catch (IllegalArgumentException e) {
        // a malformed escape: the pair is left out
      }
    }
    return pairs;
  }

  static String urlDecode(String encoded) {
    try {
      return URLDecoder.decode(encoded, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Every value that follows prefix and ends at the next endChar not escaped by a backslash; backslash escapes are
   * removed, empty values skipped and a value with no end is dropped. Null when there is none.
   */
  static String[] matchPrefixedField(String prefix, String rawText, char endChar, boolean trim) {
    List<String> values = null;
    int i = 0;
    while ((i = rawText.indexOf(prefix, i)) >= 0) {
      int start = i + prefix.length();
      int end = start;
      while ((end = rawText.indexOf(endChar, end)) >= 0 && isEscaped(rawText, end)) {
        end++;
      }
      if (end < 0) {
        break;
      }
      String value = unescape(rawText.substring(start, end));
      if (trim) {
        value = value.trim();
      }
      if (!value.isEmpty()) {
        if (values == null) {
          values = new ArrayList<>(2);
        }
        values.add(value);
      }
      i = end + 1;
    }
    return values == null ? null : values.toArray(new String[values.size()]);
  }

  public static String matchSinglePrefixedField(String prefix, String rawText, char endChar, boolean trim) {
    String[] values = matchPrefixedField(prefix, rawText, endChar, trim);
    return values == null ? null : values[0];
  }

  // an odd run of backslashes before index escapes the character there
  private static boolean isEscaped(String text, int index) {
    int count = 0;
    for (int i = index - 1; i >= 0 && text.charAt(i) == '\\'; i--) {
      count++;
    }
    return count % 2 != 0;
  }

  private static String unescape(String value) {
    if (value.indexOf('\\') < 0) {
      return value;
    }
    StringBuilder out = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '\\') {
        i++;
        if (i == value.length()) {
          break;
        }
        c = value.charAt(i);
      }
      out.append(c);
    }
    return out.toString();
  }

}
