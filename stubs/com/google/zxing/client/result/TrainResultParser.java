// Stand-in for the maker's train ticket parser in its modified zxing core: a text of exactly 144 digits is a TRAIN
// ticket (the train number is at chars 2..8).
package com.google.zxing.client.result;

import com.google.zxing.Result;

public final class TrainResultParser extends ResultParser {

  @Override
  public TrainParsedResult parse(Result result) {
    String rawText = getMassagedText(result);
    if (!isStringOfDigits(rawText, 144)) {
      return null;
    }
    return new TrainParsedResult(rawText);
  }

}
