/*
 * Loads a text asset of key = value lines into a lookup table and serves the values as numbers or
 * strings. The constructor reads the whole asset into bytes, and parse walks them line by line,
 * tracking nested sections in currentSection so that each stored key carries its section path
 * joined by dots. The getters then look keys up in the shared table and convert the stored
 * Integer, Double or String, falling back to a default when the key is absent.
 */
package com.evralin.sushislash;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.http.util.EncodingUtils;

public final class AssetConfig {
    /**
     * Maps each full dotted key to an Integer, a Double or a String, chosen when the line is
     * parsed.
     */
    private Hashtable data;
    /**
     * Dotted path of the sections open at the current line, empty at top level.
     */
    private StringBuffer currentSection;
    /**
     * Returned by getInt(key) and getDouble when the key is absent or holds no number.
     */
    private static int NULL = -911;

    private AssetConfig() {
        this.data = new Hashtable();
        this.currentSection = new StringBuffer();
    }

    /**
     * The asset size comes from available(), and the content is parsed only when the read
     * completed without an IOException; otherwise the table stays empty and every getter returns
     * its default.
     */
    public AssetConfig(Sushi_Slash_Activity activity, String file) {
        this();
    	Resources res = activity.getResources();
        byte[] bytes = null;
        InputStream filestream = null;
        try {
            filestream = res.getAssets().open(file);
            int len = filestream.available();
            bytes = new byte[len];
            filestream.read(bytes);
            @SuppressWarnings("unused")
            String fileContents = EncodingUtils.getString(bytes, "UTF-8");
        } catch (IOException e) {
            System.err.println("Could not read file " + file);
        } finally {
            if (filestream != null) {
                try {
                    filestream.close();
                } catch (IOException e) { }
            }
        }
        if (bytes != null) {
            parse(bytes);
        }
    }

    private static void closeSection(StringBuffer sb) {
        int index = sb.length() - 1;
        boolean done = false;
        // The buffer is cut at its last dot, closing one section: "a.b.c" becomes "a.b". With no
        // dot it is cleared.
        while (index >= 0 && !done) {
            if (sb.charAt(index) == '.') {
                sb.delete(index, sb.length());
                done = true;
            }
            --index;
        }
        if (!done) {
            sb.delete(0, sb.length());
        }
    }

    /**
     * A line is handled only when its line break byte is reached, using lineIndex as its start and
     * linePos as its length. Handling a line that holds '}' before any key = value check means a
     * closing brace anywhere on a line, even after other text, closes one section.
     */
    private void parse(byte[] bytes) {
        int index = 0;
        int lineIndex = 0;
        short linePos = 0;
        while (index < bytes.length) {
            if (bytes[index] == 10) {
                String line = new String(bytes, lineIndex, linePos).trim();
                if (line.indexOf(125) != -1) {
                    closeSection(this.currentSection);
                } else if (!line.startsWith("//")) {
                    int pos;
                    if ((pos = line.indexOf("//")) != -1) {
                        line = line.substring(0, pos).trim();
                    }
                    if ((pos = line.indexOf(61)) != -1) {
                        String key = line.substring(0, pos).trim();
                        String value = line.substring(pos + 1).trim();
                        // A value containing '{' opens a section named by the key instead of
                        // storing anything. For example "enemy = {", "speed = 4", "}" stores
                        // enemy.speed as 4.
                        if (value.indexOf(123) != -1) {
                            if (this.currentSection.length() != 0) {
                                this.currentSection.append('.');
                            }
                            this.currentSection.append(key);
                        } else {
                            if (this.currentSection.length() != 0) {
                                key = new StringBuffer().append(this.currentSection).append(".").append(key).toString();
                            }
                            try {
                                // Integer is tried first, then Double, then the raw text: "4"
                                // becomes an Integer, "4.5" a Double, and "red" a String.
                                this.data.put(key, new Integer(Integer.parseInt(value)));
                            } catch (NumberFormatException e) {
                                try {
                                    this.data.put(key, new Double(Double.parseDouble(value)));
                                } catch (NumberFormatException e2) {
                                    this.data.put(key, value);
                                }
                            }
                        }
                    }
                }
                linePos = 0;
                // The next line starts after the line break
                lineIndex = index + 1;
            } else {
                ++linePos;
            }
            ++index;
        }
    }

    private Object lookup(String key) {
        return this.data.get(key);
    }

    public final int getInt(String key) {
        return getInt(key, NULL);
    }

    public final int getInt(String key, int defaultValue) {
        Object stored;
        if ((stored = lookup(key)) != null) {
            // The stored value's text and the default are handed to IntParser.parseIntOrHex, so a
            // stored Double or String also goes through that conversion.
            return IntParser.parseIntOrHex(stored.toString(), defaultValue);
        }
        return defaultValue;
    }

    public final double getDouble(String key) {
        // An Integer is widened to double; a String yields NULL as a double.
        double result = NULL;
        Object stored;
        if ((stored = lookup(key)) != null) {
            if (stored instanceof Double) {
                result = ((Double) stored).doubleValue();
            } else if (stored instanceof Integer) {
                result = ((Integer) stored).intValue();
            }
        }
        return result;
    }

    public final short getShort(String key) {
        Object stored;
        if ((stored = lookup(key)) != null) {
            if (stored instanceof Integer) {
                return (short) ((Integer) stored).intValue();
            } else if (stored instanceof Double) {
                return (short) ((Double) stored).doubleValue();

            }
        }
        // A missing key or a String value gives 30. Numbers are narrowed with a cast.
        return 30;
    }

    /**
     * Splits the value on commas, trims each piece, drops empty ones, parses each as a double and
     * rounds it. For example "1, ,2.6" gives [1, 3]. A missing key returns null.
     */
    public final int[] getIntArray(String key) {
        Object stored;
        String[] tokens = null;

        stored = lookup(key);
        String str = (stored == null) ? null : stored.toString();
        if (str != null) {
            int index;
            if ((index = str.indexOf(',')) >= 0) {
                Vector vector = new Vector();
                int tokenStart = 0;
                while (index >= 0) {
                    String token;
                    if ((token = str.substring(tokenStart, index).trim()).length() > 0) {
                        vector.addElement(token);
                    }
                    tokenStart = ++index;

                    index = str.indexOf(',', tokenStart);
                }
                // Takes the text after the last comma, so "3,4" yields the tokens "3" and "4".
                if (tokenStart <= str.length() - 1) {
                    String token;
                    if ((token = str.substring(tokenStart).trim()).length() > 0) {
                        vector.addElement(token);
                    }
                }
                if (vector.size() > 0) {
                    tokens = new String[vector.size()];

                }

                vector.copyInto(tokens);
            } else {
                tokens = new String[1];
                tokens[0] = str;

            }
        }

        double[] doubles = null;
 
        if (tokens != null) {
         	doubles = new double[tokens.length];
            for (int i = 0; i < doubles.length; i++) {
                doubles[i] = Double.parseDouble(tokens[i]);

            }
        }
        if (doubles != null) {
            int[] iArr = new int[doubles.length];
            for (int i2 = 0; i2 < doubles.length; i2++) {
                double value;
                // Rounds half away from zero: 2.5 becomes 3, -2.5 becomes -3 and -2.4 becomes -2.
                if ((value = doubles[i2]) < 0.0d) {
                    iArr[i2] = (int) (value - 0.5d);
                } else {
                    iArr[i2] = (int) (value + 0.5d);
                }
            }
            return iArr;
        }
        return null;
    }
}
