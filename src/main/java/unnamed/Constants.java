package unnamed;

import java.util.Vector;

/**
 * Texts and settings shared by the title menu and the SMS prompt, and the string split helper.
 */
public final class Constants {
   /** About page, one line per "\r\n" part. */
   public static String aboutText = "类型：角色扮演\r\n操作：方向键或2、4、6、8键行走，5键或确定键对话。\r\n左软键打开菜单，右软键打开商城，#键切换坐骑。\r\n本版本为单机演示版本。";
   /** Address opened by the more-games entry; this machine only. */
   public static String gameUrl = "http://localhost/";
   /** Label of the more-games entry; empty hides the entry. */
   public static String hintText = "更多游戏";
   public static String footerText = "客服：本机演示版本";
   public static String channelId = "0000";
   public static int messageCount = 1;
   public static int unitPrice = 2;

   /** The SMS code: the product byte followed by its code text. */
   public static String createChannel(byte kind, String code) {
      return new StringBuffer().append(kind).append(code).toString();
   }

   /** Splits s at every sep; never null, and [s] when sep is absent. */
   public static String[] split(String s, String sep) {
      Vector parts = new Vector();
      int start = 0;
      int i;
      while ((i = s.indexOf(sep, start)) >= 0) {
         parts.addElement(s.substring(start, i));
         start = i + sep.length();
      }
      parts.addElement(s.substring(start));
      String[] result = new String[parts.size()];
      parts.copyInto(result);
      return result;
   }
}
