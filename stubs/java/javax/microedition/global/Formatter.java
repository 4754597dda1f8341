/*
 * Stand-in for the JSR-238 class javax.microedition.global.Formatter (not the real thing): only
 * formatMessage, which puts params[n] in place of each {n} of the template. A {n} with no matching
 * parameter is kept as written.
 */
package javax.microedition.global;

public class Formatter {
    public static String formatMessage(String template, String[] params) {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i < template.length()) {
            char c = template.charAt(i);
            int close = (c == '{') ? template.indexOf('}', i) : -1;
            if (close > i + 1) {
                try {
                    int n = Integer.parseInt(template.substring(i + 1, close));
                    if (n >= 0 && n < params.length) {
                        sb.append(params[n]);
                        i = close + 1;
                        continue;
                    }
                } catch (NumberFormatException e) {
                    // not a parameter: copied as it is
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }
}
