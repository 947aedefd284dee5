// Stand-in for the maker's modified zxing core ParsedResultType (shadows core 3.3.3's): stock constants in
// core's order, plus the maker's Bill and TRAIN.
package com.google.zxing.client.result;

public enum ParsedResultType {

  ADDRESSBOOK,
  EMAIL_ADDRESS,
  PRODUCT,
  URI,
  TEXT,
  GEO,
  TEL,
  SMS,
  CALENDAR,
  WIFI,
  ISBN,
  VIN,
  Bill,
  TRAIN,

}
