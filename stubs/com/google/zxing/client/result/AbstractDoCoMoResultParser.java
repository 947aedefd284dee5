// Stand-in for the maker's modified zxing core AbstractDoCoMoResultParser (shadows core 3.3.3's): public, with public
// DoCoMo field helpers (fields end at ';').
package com.google.zxing.client.result;

public abstract class AbstractDoCoMoResultParser extends ResultParser {

  public static String[] matchDoCoMoPrefixedField(String prefix, String rawText, boolean trim) {
    return matchPrefixedField(prefix, rawText, ';', trim);
  }

  public static String matchSingleDoCoMoPrefixedField(String prefix, String rawText, boolean trim) {
    return matchSinglePrefixedField(prefix, rawText, ';', trim);
  }

}
