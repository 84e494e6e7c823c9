/*
 * Walks both keys in step. Where both have a digit it compares whole digit runs by value, and
 * otherwise single characters ignoring case. Ties fall to leftover length and then plain String
 * order.
 */
package com.seldazo.common.util;

import java.util.Comparator;

/**
 * Orders the keys of a sync report (drawing numbers such as "A-2", "A-101") naturally: runs of
 * digits by their value, the rest alphabetically without regard to case.
 */
public class ReportKeyComparator implements Comparator<String> {

    public int compare(String a, String b) {
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length()) {
            char ca = a.charAt(i);
            char cb = b.charAt(j);
            if (Character.isDigit(ca) && Character.isDigit(cb)) {
                int endA = digitsEnd(a, i);
                int endB = digitsEnd(b, j);
                String numA = stripZeros(a.substring(i, endA));
                String numB = stripZeros(b.substring(j, endB));
                // Once leading zeros are gone, a shorter run is a smaller number; equal lengths
                // compare correctly as text. For example, "A-2" against "A-101" returns 1 - 3 =
                // -2.
                if (numA.length() != numB.length()) {
                    return numA.length() - numB.length();
                }
                int cmp = numA.compareTo(numB);
                if (cmp != 0) {
                    return cmp;
                }
                i = endA;
                j = endB;
            } else {
                int cmp = Character.compare(Character.toLowerCase(ca), Character.toLowerCase(cb));
                if (cmp != 0) {
                    return cmp;
                }
                i++;
                j++;
            }
        }
        // With every compared part equal, the key with less left over comes first, so "A" sorts
        // before "A-1". When both end together, compareTo splits ties such as "A01" and "A1",
        // putting "A01" first.
        int cmp = (a.length() - i) - (b.length() - j);
        return cmp != 0 ? cmp : a.compareTo(b);
    }

    private static int digitsEnd(String s, int start) {
        int end = start;
        while (end < s.length() && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return end;
    }

    private static String stripZeros(String digits) {
        int k = 0;
        // Keeps the last digit, so "000" becomes "0" rather than empty.
        while (k < digits.length() - 1 && digits.charAt(k) == '0') {
            k++;
        }
        return digits.substring(k);
    }
}
