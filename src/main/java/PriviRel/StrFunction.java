package PriviRel;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * STR(number[, length[, decimals]]): converts a number to a string of at most
 * <code>length</code> characters (10 by default). When the integer part does not
 * fit, a string of "*" is returned; decimals are only added when requested and
 * when there is room for them.
 */
public class StrFunction extends BaseFunction implements CustomFunction {


    @Override
    public String evaluate(String[] parameters) throws FunctionException { 
        double num = 0;

        // Between one and three parameters are accepted.
        if (parameters.length < 1) {
            throw ErrorFactory.create("STR", "You must set one parameter.");
        }
        if (parameters.length > 3) {
            throw ErrorFactory.create("STR", "You can set at most three parameters.");
        }

        try {
            num = Double.parseDouble(parameters[0]);
        }  catch (Exception e) {
            throw ErrorFactory.create("STR", "You must provide a number to convert.");
        }

        int lengthParam = 10;
        if (parameters.length > 1) {
            // Starting at -1 makes an unparsable length fail the positive-length check. The
            // decimal parameter uses the same default.
            lengthParam = -1;
            try {
                lengthParam = Integer.parseInt(parameters[1]);
            }  catch (Exception e) {}

            if (lengthParam < 0) {
                throw ErrorFactory.create("STR", "You must specify a positive number for the length.");
            }

        }
        // A length of 0 returns null, not an empty string.
        if (lengthParam == 0) {
            return null;
        }

        int decimalParam = -1;
        if (parameters.length > 2) {
            try {
                decimalParam = Integer.parseInt(parameters[2]);
            }  catch (Exception e) {}

            if (decimalParam<0) {
                throw ErrorFactory.create("STR", "You must provide a positive number for the decimal parameter.");
            }

            // Decimals are capped at 16.
            if (decimalParam > 16) {
                decimalParam = 16;
            }
        }

        String sign = "";
        if (num < 0 ) {
            sign = "-";
            num = Math.abs(num);
        }

        // The number is rounded half-up to decimalParam places of its decimal form first, so that
        // a carry reaches the integer part: STR(9.999, 10, 2) gives "10.00".
        BigDecimal value = BigDecimal.valueOf(num);
        if (decimalParam > 0) {
            value = value.setScale(decimalParam, RoundingMode.HALF_UP);
        }
        long originalLeft = value.longValue();

        String originalString = "";
        // An integer part that does not fit, with the minus sign taking up one place, yields as
        // many "*" as there are places, e.g. STR(12345, 3) and STR(-123, 3) give "***".
        if (sign.length() + toDecimalString(originalLeft).length() > lengthParam) {
            while (lengthParam-- > 0) {
                originalString = originalString + "*";               
            }
            return originalString;
        }

        originalString = toDecimalString(originalLeft);
        int lengthAvailable = lengthParam - sign.length() - originalString.length();

        if (decimalParam <= 0) {
            return sign + originalString;
        }

        // At least two free places are needed, one for the point and one for a digit. For example,
        // STR(12.5, 3, 1) has 1 free place and gives "12".
        if (lengthAvailable <= 1) {
            return sign + originalString;
        }

        // The rounded fraction is limited to the free places, e.g. STR(2.25, 10, 1) gives "2.3".
        originalString = value.setScale(Math.min(lengthAvailable - 1, decimalParam), RoundingMode.DOWN).toPlainString();

        return sign + originalString;
    }
    
    private static String toDecimalString(long val) {
        return "" + val;
    }
}
