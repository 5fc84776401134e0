/*
 * Spells a whole number in English words by recursion: each range splits the number into a leading
 * part, spelled by a recursive call plus a scale word, and a remainder that is spelled recursively
 * and joined on only when it is non-zero.
 */
package app.speech2;


import java.util.List;

public abstract class NumberToWords {
    public static final List ones = kotlin.collections.CollectionsKt.listOf(new String[]{"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen"});
    /**
     * Indexes 0 and 1 stay empty because values under 20 are answered from ones before tens is
     * ever read.
     */
    public static final List tens = kotlin.collections.CollectionsKt.listOf(new String[]{"", "", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety"});

    public static final String toWords(long number) {
        if (number < 0) {
            // Negative values recurse on the magnitude and put "minus " in front of that
            // result.
            return "minus " + toWords(-number);
        }
        if (number < 20) {
            return (String) ones.get((int) number);
        }
        if (number < 100) {
            String words = (String) tens.get((int) (number / 10));
            long remainder = number % 10;
            // Tens join their units with a hyphen: 42 reads tens[4] and remainder 2, giving
            // forty-two, while 40 stops at forty.
            return remainder == 0 ? words : words + "-" + toWords(remainder);
        }
        if (number < 1000) {
            String words = toWords(number / 100) + " hundred";
            long remainder = number % 100;
            return remainder == 0 ? words : words + " " + toWords(remainder);
        }
        if (number < 1000000) {
            String words = toWords(number / 1000) + " thousand";
            long remainder = number % 1000;
            return remainder == 0 ? words : words + " " + toWords(remainder);
        }
        if (number < 1000000000) {
            String words = toWords(number / 1000000) + " million";
            long remainder = number % 1000000;
            return remainder == 0 ? words : words + " " + toWords(remainder);
        }
        // Everything from one billion up lands here, so the quotient can exceed 999 and gets its
        // own scale words before billion, as 2000000000000 gives two thousand billion.
        String words = toWords(number / 1000000000) + " billion";
        long remainder = number % 1000000000;
        return remainder == 0 ? words : words + " " + toWords(remainder);
    }
}
