// Stand-in for the maker's train ticket result in its modified zxing core: the ticket digits, of type TRAIN.
package com.google.zxing.client.result;

public final class TrainParsedResult extends ParsedResult {

  private final String text;

  public TrainParsedResult(String text) {
    super(ParsedResultType.TRAIN);
    this.text = text;
  }

  @Override
  public String getDisplayResult() {
    return text;
  }

}
