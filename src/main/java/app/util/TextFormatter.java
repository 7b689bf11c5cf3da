package app.util;

import android.text.Spanned;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Text shown on screens: numbers with grouping and at most two decimals, card numbers in groups
 * of four, capitalised labels and trimmed HTML.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** HTML turned into a Spanned ends with blank lines; they are cut off. */
    public static CharSequence format(Spanned text) {
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(0, end);
    }

    public static String format(String text) {
        return text == null ? "" : text.trim();
    }

    public static String format(double number) {
        return formatNumber(number);
    }

    public static String formatNumber(double number) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
        format.setMaximumFractionDigits(2);
        return format.format(number);
    }

    /** A number given as text is formatted; any other text is returned as it is. */
    public static String formatNumber(String number) {
        try {
            return formatNumber(Double.parseDouble(number.trim()));
        } catch (NumberFormatException e) {
            return number;
        }
    }

    public static String formatAmount(double amount) {
        return formatNumber(amount);
    }

    /** "1234567890123" becomes "1234 5678 9012 3". */
    public static String formatCardNumber(String cardNumber) {
        if (cardNumber == null) {
            return "";
        }
        String digits = cardNumber.replaceAll("\\s", "");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                out.append(' ');
            }
            out.append(digits.charAt(i));
        }
        return out.toString();
    }

    public static String capitalize(String text) {
        if (isEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }
}
