/*
 * Static helpers that parse numbers with fallbacks, format decimals, join and split strings, and
 * test for blank text. They also check email, five-digit codes, phone numbers, passwords and digit
 * strings against regular expressions, and read a width and height from an image name. No method
 * keeps state. The parsers swallow every exception and return a default, and all regex checkers
 * except isDigits return false for null or blank input.
 */
package com.pelmetro.app.utils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Any failure, including null or text like "abc", yields defaultValue; surrounding whitespace
     * and forms such as "1e3" still parse.
     */
    public static double parseDoubleOr(String s, double defaultValue) {
        double result = defaultValue;
        try {
            result = Double.valueOf(s);
        } catch (Exception e) {
            // nothing
        }
        return result;
    }

    /**
     * Converts through toString, so only whole-number text works: Integer 7 gives 7, but Double
     * 3.5 prints as "3.5", fails to parse and gives 0, as does null.
     */
    public static int toInt(Object o) {
        int result = 0;
        if (o != null) {
            String s = o.toString();
            result = parseIntOr(s, 0);
        }
        return result;
    }

    public static int parseIntOr(String s, int defaultValue) {
        int result = defaultValue;
        try {
            result = Integer.parseInt(s);
        } catch (Exception e) {
            // nothing
        }
        return result;
    }

    /**
     * DecimalFormat rounds half-even and uses the default locale's symbols, e.g. 3.14159 gives
     * "3.1".
     */
    public static String formatOneDecimal(double ori){
        DecimalFormat df   = new DecimalFormat("0.0");//格式化小数
        return df.format(ori);
    }

    /**
     * An empty array gives "", and a null element is written as "null"; e.g. {"a","b"} with ","
     * gives "a,b".
     */
    public static String join(String[] str, String separator) {
        if (str == null) {
            return null;
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < str.length; i++) {
            if (i != 0) {
                buf.append(separator);
            }
            buf.append(str[i]);
        }
        return buf.toString();
    }

/**
     * <p>判断字符串是否内容为空或0个字符<p/>
     * <pre>
     * StringUtils.isBlank(null)      = true
     * StringUtils.isBlank("")        = true
     * StringUtils.isBlank(" ")       = true
     * StringUtils.isBlank("bob")     = false
     * StringUtils.isBlank("bab bob") = false
     * <pre/>
     *
     * @return 字符串为空或内容为空时返回true，其他返回false
     */
    public static boolean isBlank(CharSequence str) {
        // equals holds only for a String, but an empty CharSequence of another type still returns
        // true because the loop never runs.
        if (str == null || "".equals(str)) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            // Only space, tab, CR and LF count as blank, so any other character, including other
            // Unicode spaces, makes the text non-blank.
            if (str.charAt(i) != ' ' && str.charAt(i) != '\t'
                    && str.charAt(i) != '\r' && str.charAt(i) != '\n') {
                return false;
            }
        }
        return true;
    }

    /**
     * <p>判断字符串是否内容为空或0个字符<p/>
     * <pre>
     * StringUtils.isBlank(null)      = true
     * StringUtils.isBlank("")        = true
     * StringUtils.isBlank(" ")       = true
     * StringUtils.isBlank("bob")     = false
     * StringUtils.isBlank("bab bob") = false
     * <pre/>
     *
     * @return 字符串为空或内容为空时返回true，其他返回false
     */
    public static boolean isBlank(String str) {
        if (str == null || "".equals(str)) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if ((str.charAt(i) != ' ') && (str.charAt(i) != '\t')
                    && (str.charAt(i) != '\r') && (str.charAt(i) != '\n')) {
                return false;
            }
        }
        return true;
    }

    /**
     * The separator is a regular expression, so "." or "|" must be escaped; allstr must not be
     * null.
     */
    public static String[] split2(String allstr, String spearator) {
        return allstr.split(spearator);
    }

    public static String formatTwoDecimal(double ori){
        DecimalFormat df   = new DecimalFormat("0.00");//格式化小数
        return df.format(ori);
    }


    /**
     * 检查邮件格式是否合法
     *
     * @param email
     * @return boolean 合法 返回true ,不合法，返回false
     */
    public static boolean isEmail(String email)
    {
        if (email != null && email.trim().length() != 0)
        {
            Pattern emailPattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
            Matcher emailMatcher = emailPattern.matcher(email);
            return emailMatcher.matches();
        } else
        {
            return false;
        }
    }

    /**
     * The "0" pattern rounds half-even, so 2.5 gives "2" and 3.5 gives "4".
     */
    public static String formatInteger(double ori){
        DecimalFormat df   = new DecimalFormat("0");//格式化小数
        return df.format(ori);
    }
    /**
     * 检查邮政编码是否合法
     *
     * @param zipCode
     * @return boolean 合法 返回true ,不合法，返回false
     */
    public static boolean isZipCode(String zipCode)
    {
        if (zipCode != null && zipCode.trim().length() != 0)
        {
            Pattern phonePattern = Pattern.compile("\\d{5}$");
            Matcher phoneMatcher = phonePattern.matcher(zipCode);
            return phoneMatcher.matches();
        } else
        {
            return false;
        }
    }

    /**
     * 检查电话是否合法
     *
     * @param phone
     * @return boolean 合法 返回true ,不合法，返回false
     */
    public static boolean isPhone(String phone)
    {
        if (phone != null && phone.trim().length() != 0)
        {
              // Exactly eleven digits, the first two being 13, 15, 17 or 18.
              Pattern phonePattern = Pattern.compile("^((13[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
            Matcher phoneMatcher = phonePattern.matcher(phone);
            return phoneMatcher.matches();
        } else
        {
            return false;
        }
    }

    /**
     * 检查密码是否合法
     *
     * @param password
     * @return boolean 合法 返回true ,不合法，返回false
     */
    public static boolean isPassword(String password)
    {
        if (password != null && password.trim().length() != 0)
        {
            // Six to sixteen characters with no whitespace among them.
            Pattern passwordPattern = Pattern.compile("^[^\\s]{6,16}$");
            Matcher passwordMatcher = passwordPattern.matcher(password);
            return passwordMatcher.matches();
        } else
        {
            return false;
        }
    }

    /**
     * Returns 0 both for "0" and for unparsable or null input, so callers cannot tell them apart.
     */
    public static long parseLong(String str) {
        long l = 0;
        try {
            l = Long.parseLong(str);
        } catch (Exception e) {
            // nothing
        }
        return l;
    }

    public static Map<String, Double> parseSizeRate(String img) {
        double w = 0;
        double h = 0;
        double rate = 0;
        // Takes the text between the first "s_" and the next "p_". For example, "xs_640-480p_"
        // gives w 640, h 480 and rate 0.75. With "s_640p_", w becomes 640 before sizes[1] throws,
        // so h and rate stay 0. img must not be null.
        Pattern p = Pattern.compile("s_(.+?)p_");
        Matcher matcher = p.matcher(img);
        if (matcher.find()) {
            String[] sizes = matcher.group(1).split("-");
            try {
                w = Double.parseDouble(sizes[0]);
                h = Double.parseDouble(sizes[1]);
                if (w > 0) {
                    rate = h / w;
                }
            } catch (Exception e) {
            }
        }
        // The map always holds all three keys, each 0 when nothing matched.
        Map<String, Double> map = new HashMap<String, Double>();
        map.put("w", w);
        map.put("h", h);
        map.put("rate", rate);
        return map;
    }

    /**
     * 判断此字符串是否都为数字
     * @param testStr
     * @return
     */
    public static boolean isDigits(String testStr){
        // Matches one or more ASCII digits and nothing else; testStr must not be null.
        Pattern pattern = Pattern.compile("[0-9]{1,}");
        Matcher matcher = pattern.matcher(testStr);
        return matcher.matches();
    }

}
