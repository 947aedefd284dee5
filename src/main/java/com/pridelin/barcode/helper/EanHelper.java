package com.pridelin.barcode.helper;

import com.google.zxing.client.result.ParsedResultType;
import com.pridelin.barcode.member.BarInfo;

/**
 * Check digits of EAN-13, EAN-8 and UPC-A codes.
 */
public class EanHelper {

    public static boolean isEan13(String code) {
        return code != null && code.length() == 13 && isCheckDigitRight(code);
    }

    public static boolean isEan8(String code) {
        return code != null && code.length() == 8 && isCheckDigitRight(code);
    }

    private static boolean isUpcA(String code) {
        return code != null && code.length() == 12 && isCheckDigitRight(code);
    }

    /**
     * A product or book record whose barcode is a valid EAN-8, EAN-13 or UPC-A code.
     */
    public static boolean isCorrectProductFormat(BarInfo info) {
        if (!ParsedResultType.PRODUCT.toString().equals(info.typeString)
                && !ParsedResultType.ISBN.toString().equals(info.typeString)) {
            return false;
        }
        String code = info.barcodeString;
        return isEan13(code) || isEan8(code) || isUpcA(code);
    }

    /**
     * All digits, and the last one makes the weighted sum a multiple of 10: from the right, the
     * digits before the check digit weigh 3, 1, 3, 1...
     */
    private static boolean isCheckDigitRight(String code) {
        int sum = 0;
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            int fromRight = code.length() - 1 - i;
            int weight = fromRight == 0 ? 1 : (fromRight % 2 == 1 ? 3 : 1);
            sum += (c - '0') * weight;
        }
        return sum % 10 == 0;
    }
}
