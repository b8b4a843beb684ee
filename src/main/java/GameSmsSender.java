import javax.microedition.io.Connector;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class GameSmsSender {
   static String primaryCode;
   static String primaryUrl;
   static String secondaryCode;
   static String secondaryUrl;
   static String tertiaryCode;
   static String tertiaryUrl;
   static String channelId;
   static String provinceId;
   static String operatorId;
   static String deviceId;
   static String versionId;
   public static int sendCount = 0;
   static ConfigProvider provider = null;
   public static String lastResult = "";
   public static int failCount = 0;

   /**
    * Runs once, from submitOrder, when provider is still null.
    */
   private static void initConfig(MIDlet midlet) {
      provider = new ConfigProvider(midlet);
      String[] primary = provider.getCodeAndNumber(1);
      primaryCode = primary[0];
      primaryUrl = primary[1];
      String[] secondary = provider.getCodeAndNumber(2);
      secondaryCode = secondary[0];
      secondaryUrl = secondary[1];
      String[] tertiary = provider.getDefaultCodeAndNumber();
      tertiaryCode = tertiary[0];
      tertiaryUrl = tertiary[1];
      channelId = provider.getChannelId();
      provinceId = provider.getProvinceId();
      operatorId = provider.getOperatorId();
      deviceId = provider.getDeviceId();
      versionId = provider.getVersionId();
   }

   public static boolean sendReport(int gameId, String channelId, int provinceId, int operatorId, int version) {
      StringBuffer sb = new StringBuffer();
      sb.append("GID:");
      sb.append(gameId);
      sb.append(',');
      sb.append("CID:");
      sb.append(channelId);
      sb.append(',');
      sb.append("TID:");
      sb.append(version);
      sb.append(',');
      sb.append("PID:");
      sb.append(provinceId);
      sb.append(',');
      sb.append("VID:");
      sb.append(operatorId);
      sendCount++;
      // verifySignature sends the text to the number, so the result is true only if it was sent.
      return verifySignature((new StringBuffer()).append("1AKJ1205D1205S").append(sb.toString()).toString(), "10661250555");
   }

   // Sends the text once to the number through sendSms and reports whether it was sent
   public static boolean verifySignature(String text, String number) {
      return sendSms(text, number, 1);
   }

   /**
    * The same message is sent sendCount times over one connection. The result is true only if
    * every send completed, and a sendCount of 0 returns true with nothing sent.
    */
   public static boolean sendSms(String content, String phoneNumber, int sendCount) {
      boolean success = false;
      String url;
      url = (new StringBuffer()).append("sms://").append(phoneNumber).toString();
      MessageConnection conn = null;

      try {
         conn = (MessageConnection)Connector.open(url);
         TextMessage msg = (TextMessage)conn.newMessage("text");
         msg.setPayloadText(content);
         // A message that needs no segments is not sent and yields false.
         if (conn.numberOfSegments(msg) > 0) {
            for(int i = 0; i < sendCount; ++i) {
               conn.send(msg);
            }
            success = true;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      } finally {
         try {
            if (conn != null) {
               conn.close();
            }
         } catch (Exception ex) {
         }
      }
      return success;
   }

   public static boolean submitOrder(MIDlet midlet, int configIndex, int sendCount, int orderId, String productCode, int contentType) {
            // The config is loaded lazily and then reused for all later orders.
            if (provider == null) {
               initConfig(midlet);
            }

            // Order id padded to three digits
            String orderIdStr;
            // Pads to 3 digits: 7 becomes "007" and 42 becomes "042". Values of 100 and above are
            // left as they are.
            orderIdStr = (new StringBuffer()).append("").append(orderId).toString();
            if (orderId < 100) {
               orderIdStr = (new StringBuffer()).append("0").append(orderId).toString();
            }

            if (orderId < 10) {
               orderIdStr = (new StringBuffer()).append("00").append(orderId).toString();
            }

            // Content type padded to two digits
            String sequenceStr;
            sequenceStr = (new StringBuffer()).append("").append(contentType).toString();
            if (contentType < 10) {
               sequenceStr = (new StringBuffer()).append("0").append(contentType).toString();
            }

            StringBuffer smsSb;
            smsSb = new StringBuffer();
            // A configIndex of 1 picks the primary code and URL, and any other value picks the
            // secondary pair.
            smsSb.append(configIndex == 1 ? primaryCode : secondaryCode);
            smsSb.append(' ');
            smsSb.append(53);
            smsSb.append(' ');
            smsSb.append(orderIdStr);
            smsSb.append(' ');
            smsSb.append(productCode);
            smsSb.append(' ');
            smsSb.append(channelId);
            smsSb.append(' ');
            smsSb.append(provinceId);
            smsSb.append(' ');
            smsSb.append(operatorId);
            smsSb.append(' ');
            smsSb.append(deviceId);
            smsSb.append(' ');
            smsSb.append(versionId);
            smsSb.append(' ');
            smsSb.append(sequenceStr);
            smsSb.append(' ');
            smsSb.append("01");
            smsSb.append(' ');
            smsSb.append(productCode);
            String smsContent = smsSb.toString();
            String deviceUrl = configIndex == 1 ? primaryUrl : secondaryUrl;
            System.out.println((new StringBuffer()).append("URL:").append(deviceUrl).toString());
            return sendSms(smsContent, deviceUrl, sendCount);
   }

   public static boolean sendByGameId(int gameId, String channelId, int provinceId, int operatorId, int version) {
         StringBuffer sb;
         sb = new StringBuffer();
         sb.append("GID:");
         sb.append(gameId);
         sb.append(',');
         sb.append("CID:");
         sb.append(channelId);
         sb.append(',');
         sb.append("TID:");
         sb.append(version);
         sb.append(',');
         sb.append("PID:");
         sb.append(provinceId);
         sb.append(',');
         sb.append("VID:");
         sb.append(operatorId);
         sendCount++;
         String smsPrefix;
         switch (gameId) {
            case 19:
               smsPrefix = "533002";
               break;
            case 30:
               smsPrefix = "533ABC";
               break;
            case 31:
               smsPrefix = "533001";
               break;
            case 32:
               smsPrefix = "533005";
               break;
            case 34:
               smsPrefix = "533003";
               break;
            case 35:
               smsPrefix = "533004";
               break;
            case 37:
               smsPrefix = "533006";
               break;
            case 38:
               smsPrefix = "533007";
               break;
            // An unmatched gameId still sends, with this text as the prefix.
            default:
               smsPrefix = (new StringBuffer()).append("代码错误,新浪并未分配该游戏 gameId=").append(gameId).toString();
         }

         String targetNumber = "1066536631";
         return sendSms(
            (new StringBuffer()).append(smsPrefix).append(sb.toString()).toString(),
            targetNumber,
            1
         );
   }

   /**
    * Sends the same content twice to the same number.
    */
   public static boolean sendSmsTwice(String content, String phoneNumber) {
      return sendSms(content, phoneNumber, 2);
   }
}
