package com.evralin.sushislash;

/**
 * The Class IntParser.
 */
public final class IntParser {
  
  /**
   * Parses the int or hex.
   * 
   * @param intString the int string
   * @param defaultValue the default value
   * @return the int
   */
  public static int parseIntOrHex(String intString, int defaultValue) {
    // Parses as hex when an 'x' appears after the first character, so "0x1F" gives 31. Null or
    // unparsable input returns defaultValue.
    int intValue = defaultValue;
    try {
      int offset = intString.toLowerCase().indexOf('x');
      if (offset > 0) {
          ++offset;
          String trimmed = intString.substring(offset);
          intValue = Integer.parseInt(trimmed, 16);            
      } else {
          intValue = Integer.parseInt(intString);
      }

    } catch (Exception e) {
    }
    return intValue;
  }
}
