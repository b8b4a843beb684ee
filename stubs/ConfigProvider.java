import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the purchase SDK's settings provider read by GameSmsSender.initConfig.
 * Every value comes from the MIDlet's application (JAD) properties; an absent one is "".
 * It only answers settings: it sends nothing and grants nothing.
 */
public class ConfigProvider {
    private final MIDlet midlet;

    public ConfigProvider(MIDlet midlet) {
        this.midlet = midlet;
    }

    private String get(String key) {
        String value = midlet.getAppProperty(key);
        return value == null ? "" : value;
    }

    /** {code, number} of the purchase channel i, from Sms-Code-i and Sms-Number-i. */
    public String[] getCodeAndNumber(int i) {
        return new String[] {get("Sms-Code-" + i), get("Sms-Number-" + i)};
    }

    public String[] getDefaultCodeAndNumber() {
        return getCodeAndNumber(0);
    }

    public String getChannelId() {
        return get("Channel-ID");
    }

    public String getProvinceId() {
        return get("Province-ID");
    }

    public String getOperatorId() {
        return get("Operator-ID");
    }

    public String getDeviceId() {
        return get("Device-ID");
    }

    public String getVersionId() {
        return get("Version-ID");
    }
}
