/*
 * Wraps one optional localId string that is read from and written to JSON. equals and hashCode use
 * the same null-safe comparison, and writeJson delegates to App Center's JSONUtils.write.
 */
package weltania.stopapp;

import com.microsoft.appcenter.ingestion.models.json.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class LocalIdentifier implements JsonSerializable {

    public String localId;

    @Override
    public void readJson(JSONObject object) {
        // Passing null as the fallback makes an absent key produce a null localId.
        setLocalId(object.optString("localId", null));
    }

    @Override
    @SuppressWarnings("SimplifiableIfStatement")
    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || (LocalIdentifier.class != o.getClass())) return false;
        LocalIdentifier that = (LocalIdentifier) o;
        if (this.localId != null) return this.localId.equals(that.localId);
        return that.localId == null;
    }

    public String getLocalId() {
        return this.localId;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, consistent with equals treating two null ids as equal.
        if (this.localId != null) return this.localId.hashCode();
        return 0;
    }

    @Override
    public void writeJson(JSONStringer jsonStringer) throws JSONException {
        JSONUtils.write(jsonStringer, "localId", getLocalId());
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

}
