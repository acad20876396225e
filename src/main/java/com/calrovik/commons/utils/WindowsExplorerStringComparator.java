package com.calrovik.commons.utils;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

class WindowsExplorerStringComparator implements Comparator<String> {

	private int pos1, pos2;
	private int len1, len2;
    /**
     * Locale collation orders single non-digit characters; it holds no state, but the positions
     * and strings above make one instance unsafe for concurrent compares.
     */
    private Comparator LocaleCmp = Collator.getInstance(Locale.getDefault());

  /**
   * Compare to strings in Windows Explorer manner
   */
  public int compare(String str1, String str2) {

    this.str1 = str1;
    this.str2 = str2;

    len1 = this.str1.length();
    len2 = this.str2.length();

    int result = 0;

    pos1 = pos2 = 0;

    while (0 == result && pos1 < len1 && pos2 < len2) {

      char ch1 = this.str1.charAt(pos1);
      char ch2 = this.str2.charAt(pos2);

      // Digits sort before any non-digit at the same position.
      if (isDigit(ch1))       // ch1 is digit
        result = isDigit(ch2) ?  compareNumbers() : -1;
      else                    // ch1 is not digit
        result = isDigit(ch2) ? 1 : compareOther();

      // compareNumbers leaves the positions on the last digit of each number, so this step moves
      // past the whole number.
      pos1 += 1;
      pos2 += 1;
    }

    // no difference found so far:
    // the shorter string sorts first
    return (0 == result) ? len1 - len2 : result;
  }

  /**
   * Return true if ch is a digit, false otherwise
   */
  private boolean isDigit(char ch) {
    return Character.isDigit(ch);
  }

  /**
   * Compare two numbers
   * @return negative, zero or positive depending on the value and the number of leading zeros
   */
  private int compareNumbers() {

    // first find the end of the number in str1
    int temp = pos1 + 1;

    while (temp < len1 && Character.isDigit(str1.charAt(temp)))
      temp += 1;

    // length of the first number in str1,
    // leading zeros included
    int nlen1 = temp - pos1;

    // skip leading zeros
    while (pos1 < temp && str1.charAt(pos1) == '0')
      pos1 += 1;

    // same with second number in str2
    int temp2 = pos2 + 1;

    while (temp2 < len2 && Character.isDigit(str2.charAt(temp2)))
      temp2 += 1;

    int nlen2 = temp2 - pos2;

    // skip leading zeros in str2
    while (pos2 < temp2 && str2.charAt(pos2) == '0')
      pos2 += 1;

    // if number of significant digits is not equal
    // return
    int result = (temp - pos1) - (temp2 - pos2);

    if (0 != result)
      return result;

    // compare digit by digit
    // stop in case the end of either number is reached
    for (; pos1 < temp && pos2 < temp2;) {
      result = str1.charAt(pos1++) - str2.charAt(pos2++);
      if (0 != result)
        return result;
    }

    // gt/lt cases are already found
    // decrement pos1 and pos2
    pos1 -= 1;
    pos2 -= 1;

    // equal values: the one with
    // more leading zeros sorts first
    return nlen2 - nlen1;
  }

  /**
   * Compare other chars
   * equal chars give 0, otherwise the default locale's collation decides
   */
  private int compareOther() {

      char ch1 = str1.charAt(pos1);
      char ch2 = str2.charAt(pos2);
      if (ch1 == ch2) return 0;
      return LocaleCmp.compare(String.valueOf(ch1), String.valueOf(ch2));
  }

  // current strings
  private String str1, str2;

}
