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
            // The minus sign takes up one length place. For example, STR(-123, 3) leaves 2 places,
            // so the result is "**".
            lengthParam --;
        }

        long originalLeft = toLong(Math.floor(num));

        String originalString = "";
        // An integer part that does not fit yields as many "*" as there are places, e.g.
        // STR(12345, 3) gives "***".
        if (toDecimalString(originalLeft).length() > lengthParam) {
            while (lengthParam-- > 0) {
                originalString = originalString + "*";               
            }
            return originalString;
        }

        originalString = toDecimalString(originalLeft);
        int lengthAvailable = lengthParam - originalString.length();

        if (decimalParam <= 0) {
            return sign + originalString;
        }

        // At least two free places are needed, one for the point and one for a digit. For example,
        // STR(12.5, 3, 1) has 1 free place and gives "12".
        if (lengthAvailable <= 1) {
            return sign + originalString;
        }
        originalString += ".";
        --lengthAvailable;

        // The fraction is rounded half-up to decimalParam places and then limited to the free
        // places. For example, STR(2.25, 10, 1) gives d = 0.3, then (1.3 × 10) = 13, which yields
        // "2.3".
        double d = roundToScale(decimalParam, num % (double) 1);
        int decimalCount = Math.min(lengthAvailable, decimalParam);
        // adding 1 keeps the leading zeros of the fraction, the leading digit is cut off again
        originalString += toDecimalString(toLong((d+1) * Math.pow(10, decimalCount))).substring(1);

        return sign + originalString;
    }
    
    private static long toLong(double val) {
        return new Double(val).longValue();    
    }
    
    private static String toDecimalString(long val) {
        return "" + val;
    }
    
    private static double roundToScale(int scale, double value) {
        return new BigDecimal(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
