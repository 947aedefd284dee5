// Stand-in for the maker's bill result in its modified zxing core: the record text, of type Bill.
package com.google.zxing.client.result;

public final class BillParsedResult extends ParsedResult {

  private final String text;

  public BillParsedResult(String text) {
    super(ParsedResultType.Bill);
    this.text = text;
  }

  @Override
  public String getDisplayResult() {
    return text;
  }

}
