// Stand-in for the maker's bill parser in its modified zxing core: a '|'-separated bill record of at least 8 fields
// whose third field is a 17-digit time (yyyyMMddHHmmss plus 3 digits) is a Bill.
package com.google.zxing.client.result;

import com.google.zxing.Result;

public final class BillResultParser extends ResultParser {

  @Override
  public BillParsedResult parse(Result result) {
    String rawText = getMassagedText(result);
    String[] fields = rawText.split("\\|");
    if (fields.length < 8 || !isStringOfDigits(fields[2], 17)) {
      return null;
    }
    return new BillParsedResult(rawText);
  }

}
