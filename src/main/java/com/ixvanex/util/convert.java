/*
 * Formats an integer Celsius value as a Celsius or Fahrenheit string, chosen by the static flag
 * that InitConvert sets.
 */
package com.ixvanex.util;

public final class convert {
    public static boolean IsCel=true;

    //功能描述：摄氏度和华氏度转换
    public static void InitConvert(boolean Iscelsius)
    {
        IsCel=Iscelsius;
    }
    public static String convertInt(int temp)
    {
        if(!IsCel) {
            // Integer arithmetic truncates: 25 gives 9*25/5=45, plus 32 is 77℉, while 21 gives
            // 189/5=37, plus 32 is 69℉; the sum is computed before the symbol is appended.
            return (9 * temp / 5) + 32 + "℉";
        }
        return temp+"℃";
    }
}
