package cn.com.solvovex.bacchus.utils;

public class RGBUtil {
    /**
     * 色值 转 十六进制
     * @param x red
     * @param y green
     * @param z blue
     * @return
     */
    public static String castHex(String x, String y,String z){
        // Each channel is a decimal 0–255 turned into two lower-case hex digits. Example:
        // "255","8","0" gives "#ff0800". Values above 255 give extra digits.
        String red = Integer.toHexString(Integer.parseInt(x));
        String green= Integer.toHexString(Integer.parseInt(y));
        String blue= Integer.toHexString(Integer.parseInt(z));
        if(red.length()<2){
            red="0"+red;
        }
        if(green.length()<2){
            green="0"+green;
        }
        if(blue.length()<2){
            blue="0"+blue;
        }
        return  "#"+red+green+blue;
    }
}
