// Stand-in for the maker's modified zxing core VCardResultParser (shadows core 3.3.3's): parses vCard contacts; the
// property helpers ContactManage reads contacts with are public, and VEventResultParser's two helpers are kept.
package com.google.zxing.client.result;

import com.google.zxing.Result;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VCardResultParser extends ResultParser {

  public static final Pattern BEGIN_VCARD = Pattern.compile("BEGIN:VCARD", Pattern.CASE_INSENSITIVE);
  private static final Pattern FOLDED_LINE = Pattern.compile("\r?\n[ \t]");
  private static final Pattern UNESCAPED_SEMICOLONS = Pattern.compile("(?<!\\\\);+");
  private static final Pattern ESCAPED_NEWLINE = Pattern.compile("\\\\[nN]");
  private static final Pattern ESCAPED_CHAR = Pattern.compile("\\\\([,;\\\\])");
  private static final Pattern DATE = Pattern.compile("\\d{4}-?\\d{2}-?\\d{2}");

  @Override
  public AddressBookParsedResult parse(Result result) {
    String rawText = getMassagedText(result);
    Matcher m = BEGIN_VCARD.matcher(rawText);
    if (!m.find() || m.start() != 0) {
      return null;
    }
    List<List<String>> names = matchVCardPrefixedField("FN", rawText, true, false);
    if (names == null) {
      names = matchVCardPrefixedField("N", rawText, true, false);
      formatNames(names);
    }
    String nickname = toPrimaryValue(matchSingleVCardPrefixedField("NICKNAME", rawText, true, false));
    List<List<String>> phones = matchVCardPrefixedField("TEL", rawText, true, false);
    List<List<String>> emails = matchVCardPrefixedField("EMAIL", rawText, true, false);
    List<List<String>> addresses = matchVCardPrefixedField("ADR", rawText, true, true);
    String birthday = toPrimaryValue(matchSingleVCardPrefixedField("BDAY", rawText, true, false));
    if (birthday != null && !DATE.matcher(birthday).matches()) {
      birthday = null;
    }
    String geo = toPrimaryValue(matchSingleVCardPrefixedField("GEO", rawText, true, false));
    String[] latLong = geo == null ? null : geo.split("[;,]");
    if (latLong != null && latLong.length != 2) {
      latLong = null;
    }
    return new AddressBookParsedResult(toPrimaryValues(names),
        nickname == null ? null : nickname.split(","),
        null,
        toPrimaryValues(phones),
        toTypes(phones),
        toPrimaryValues(emails),
        toTypes(emails),
        toPrimaryValue(matchSingleVCardPrefixedField("IMPP", rawText, true, false)),
        toPrimaryValue(matchSingleVCardPrefixedField("NOTE", rawText, false, false)),
        toPrimaryValues(addresses),
        toTypes(addresses),
        toPrimaryValue(matchSingleVCardPrefixedField("ORG", rawText, true, true)),
        birthday,
        toPrimaryValue(matchSingleVCardPrefixedField("TITLE", rawText, true, false)),
        toPrimaryValues(matchVCardPrefixedField("URL", rawText, true, false)),
        latLong);
  }

  /**
   * Every non-empty value of the property named prefix, each as a list of the value followed by the property's
   * parameters ("TYPE=work", ...). With parseFieldDivider the value's ';'-separated parts go on separate lines. Null
   * when the property is absent.
   */
  public static List<List<String>> matchVCardPrefixedField(CharSequence prefix, String rawText, boolean trim,
                                                           boolean parseFieldDivider) {
    Matcher m = Pattern.compile("(?:^|\n)" + Pattern.quote(prefix.toString()) + "(?:;([^:]*))?:",
        Pattern.CASE_INSENSITIVE).matcher(rawText);
    List<List<String>> matches = null;
    int from = 0;
    while (from < rawText.length() && m.find(from)) {
      List<String> match = new ArrayList<>();
      match.add(null);
      boolean quotedPrintable = false;
      boolean uri = false;
      String charset = null;
      if (m.group(1) != null) {
        for (String param : m.group(1).split(";")) {
          match.add(param);
          int eq = param.indexOf('=');
          if (eq < 0) {
            continue;
          }
          String key = param.substring(0, eq);
          String value = param.substring(eq + 1);
          if ("ENCODING".equalsIgnoreCase(key)) {
            quotedPrintable = "QUOTED-PRINTABLE".equalsIgnoreCase(value);
          } else if ("CHARSET".equalsIgnoreCase(key)) {
            charset = value;
          } else if ("VALUE".equalsIgnoreCase(key)) {
            uri = "uri".equalsIgnoreCase(value);
          }
        }
      }
      // the value ends at a line end, unless the next line starts with a space or tab (a folded line) or, when
      // quoted-printable, this line ends with '='
      int start = m.end();
      int end = start;
      while ((end = rawText.indexOf('\n', end)) >= 0) {
        if (end + 1 < rawText.length() && (rawText.charAt(end + 1) == ' ' || rawText.charAt(end + 1) == '\t')) {
          end += 2;
        } else if (quotedPrintable && rawText.substring(start, end).trim().endsWith("=")) {
          end++;
        } else {
          break;
        }
      }
      // When no line break ends the value, it runs to the end of the text and is kept. ZXing core
      // 3.3.3 drops a value that has no terminating line break.
      if (end < 0) {
        end = rawText.length();
      }
      from = end;
      String value = rawText.substring(start, end);
      if (value.endsWith("\r")) {
        value = value.substring(0, value.length() - 1);
      }
      if (quotedPrintable) {
        value = decodeQuotedPrintable(value, charset);
      } else {
        value = FOLDED_LINE.matcher(value).replaceAll("");
      }
      if (parseFieldDivider) {
        value = UNESCAPED_SEMICOLONS.matcher(value).replaceAll("\n").trim();
      }
      if (!quotedPrintable) {
        value = ESCAPED_NEWLINE.matcher(value).replaceAll("\n");
        value = ESCAPED_CHAR.matcher(value).replaceAll("$1");
      }
      if (trim) {
        value = value.trim();
      }
      // The VALUE=uri test here ignores case. Core 3.3.3 converts the value only when the
      // parameter is exactly lowercase "uri".
      if (uri) {
        try {
          value = URI.create(value).getSchemeSpecificPart();
        } catch (IllegalArgumentException e) {
          // not a URI after all: the value is kept as it is
        }
      }
      // A value that is empty after decoding and trimming is skipped here, so
      // matchSingleVCardPrefixedField gives the next non-empty one. Core 3.3.3 keeps such empty
      // values in the list.
      if (value.isEmpty()) {
        continue;
      }
      match.set(0, value);
      if (matches == null) {
        matches = new ArrayList<>(1);
      }
      matches.add(match);
    }
    return matches;
  }

  public static List<String> matchSingleVCardPrefixedField(CharSequence prefix, String rawText, boolean trim,
                                                           boolean parseFieldDivider) {
    List<List<String>> matches = matchVCardPrefixedField(prefix, rawText, trim, parseFieldDivider);
    return matches == null ? null : matches.get(0);
  }

  // "=XX" bytes in the given charset (UTF-8 when none or unknown); '=' at a line end is a soft break
  private static String decodeQuotedPrintable(String value, String charset) {
    StringBuilder out = new StringBuilder(value.length());
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '\r' || c == '\n') {
        continue;
      }
      if (c == '=') {
        int hi = i + 1 < value.length() ? Character.digit(value.charAt(i + 1), 16) : -1;
        int lo = i + 2 < value.length() ? Character.digit(value.charAt(i + 2), 16) : -1;
        if (hi >= 0 && lo >= 0) {
          bytes.write(hi * 16 + lo);
          i += 2;
          continue;
        }
        // An '=' that is neither two hex digits nor a soft line break falls through and is kept as
        // text. Core 3.3.3 drops such an '=', and also drops the two characters after it when at
        // least two follow and the next one is not a line break.
        if (i + 1 == value.length() || value.charAt(i + 1) == '\r' || value.charAt(i + 1) == '\n') {
          continue;
        }
      }
      appendBytes(bytes, charset, out);
      out.append(c);
    }
    appendBytes(bytes, charset, out);
    return out.toString();
  }

  private static void appendBytes(ByteArrayOutputStream bytes, String charset, StringBuilder out) {
    if (bytes.size() == 0) {
      return;
    }
    Charset cs = Charset.forName("UTF-8");
    try {
      if (charset != null) {
        cs = Charset.forName(charset);
      }
    } catch (IllegalArgumentException e) {
      // unknown charset: UTF-8
    }
    out.append(new String(bytes.toByteArray(), cs));
    bytes.reset();
  }

  public static String toPrimaryValue(List<String> list) {
    return list == null || list.isEmpty() ? null : list.get(0);
  }

  public static String[] toPrimaryValues(Collection<List<String>> lists) {
    if (lists == null || lists.isEmpty()) {
      return null;
    }
    List<String> values = new ArrayList<>(lists.size());
    for (List<String> list : lists) {
      String value = toPrimaryValue(list);
      if (value != null && !value.isEmpty()) {
        values.add(value);
      }
    }
    return values.toArray(new String[values.size()]);
  }

  // per value, its TYPE parameter (or a bare parameter such as "HOME"), else null
  private static String[] toTypes(Collection<List<String>> lists) {
    if (lists == null || lists.isEmpty()) {
      return null;
    }
    List<String> types = new ArrayList<>(lists.size());
    for (List<String> list : lists) {
      String type = null;
      for (String param : list.subList(1, list.size())) {
        int eq = param.indexOf('=');
        if (eq < 0) {
          type = param;
          break;
        }
        if ("TYPE".equalsIgnoreCase(param.substring(0, eq))) {
          type = param.substring(eq + 1);
          break;
        }
      }
      types.add(type);
    }
    return types.toArray(new String[types.size()]);
  }

  // an N value "Family;Given;Middle;Prefix;Suffix" becomes "Prefix Given Middle Family Suffix"
  public static void formatNames(Iterable<List<String>> names) {
    if (names == null) {
      return;
    }
    for (List<String> list : names) {
      String[] parts = list.get(0).split(";", 5);
      StringBuilder name = new StringBuilder();
      for (int index : new int[] {3, 1, 2, 0, 4}) {
        // Each part is trimmed, and blank parts are skipped. Core 3.3.3 appends the parts
        // untrimmed and skips only empty ones.
        if (index < parts.length && !parts[index].trim().isEmpty()) {
          if (name.length() > 0) {
            name.append(' ');
          }
          name.append(parts[index].trim());
        }
      }
      list.set(0, name.toString());
    }
  }

}
