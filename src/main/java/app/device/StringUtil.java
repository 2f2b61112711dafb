/*
 * Small string helpers: emptiness and format checks by regular expression, thousands grouping, and
 * a byte count shown in the largest unit that stays below 1024.
 */
package app.device;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    public static boolean isEmpty(String str) {
        if (str == null || str.length() == 0)
            return true;
        return false;
    }
    public static boolean isEmail(String str) {
        if (str == null || str.length() <= 2) {
            return false;
        }
        // 邮箱验证规则
        String regEx = "[\\w.+-]+@[\\w-]+((\\.[\\w-]+)+)$";
        // 编译正则表达式
        Pattern pattern = Pattern.compile(regEx);

        Matcher matcher = pattern.matcher(str);
        // 字符串是否与正则表达式相匹配
        return matcher.matches();
    }

    /**
     * Accepts exactly eight ASCII digits, such as "12345678"; the length check only rejects short
     * input before the regex runs.
     */
    public static boolean isUserID(String str) {
        if (str == null || str.length() <= 7) {
            return false;
        }

        String regEx = "^[0-9]{8}$";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(str);

        return matcher.matches();
    }


    /**
     * Groups digits by the default locale, e.g. 1234567 becomes "1,234,567" in an English locale.
     */
    public static String numberThreeInOne(int number) {
        DecimalFormat df = new DecimalFormat("#,###");
        return df.format(number);
    }

    /**
     * Divides by 1024 at each step. For example, 1536 gives 1.5 kilobytes and shows "1.50 KB".
     * Values under 1024 print as whole bytes, and anything of 1024 GB or more stays in GB.
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return new DecimalFormat("0").format(size) + " Byte";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new DecimalFormat("0.00").format(kiloByte) + " KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new DecimalFormat("0.00").format(megaByte) + " MB";
        }

        return new DecimalFormat("0.00").format(gigaByte) + " GB";
    }
}
