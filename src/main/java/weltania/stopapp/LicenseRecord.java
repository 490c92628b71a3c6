package weltania.stopapp;

/**
 * A licence as LicenseUtils.saveRecord stores it: its data, its signature and its id.
 */
public class LicenseRecord {

    public final String data;
    public final String signature;
    public final String id;

    public LicenseRecord(String data, String signature, String id) {
        this.data = data;
        this.signature = signature;
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public String getSignature() {
        return signature;
    }

    public String getId() {
        return id;
    }
}
