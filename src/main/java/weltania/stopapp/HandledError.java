/*
 * Represents a handled error as an AbstractLog extended with a UUID id and an optional
 * ExceptionInfo, serialised to and from JSON. readJson and writeJson each handle the superclass
 * first and then the two fields. The exception is written as a nested object only when present,
 * which matches readJson treating it as optional. equals and hashCode both include superclass
 * state, id and exception, so two errors match only when all three agree.
 */
package weltania.stopapp;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class HandledError extends AbstractLog {

    public ExceptionInfo exception;
    public UUID id;

    @Override
    public void readJson(JSONObject object) throws JSONException {
        super.readJson(object);
        // getString throws JSONException when id is missing, and UUID.fromString throws
        // IllegalArgumentException for a malformed value, so id is required input.
        setId(UUID.fromString(object.getString("id")));
        if (object.has("exception")) {
            JSONObject exceptionObject = object.getJSONObject("exception");
            ExceptionInfo exception = new ExceptionInfo();
            exception.readJson(exceptionObject);
            setException(exception);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison means a subclass instance never equals a HandledError, which
        // keeps equals symmetric.
        if ((o == null) || (HandledError.class != o.getClass())) return false;
        if (!super.equals(o)) return false;
        HandledError that = (HandledError) o;
        if (this.id != null ? !this.id.equals(that.id) : that.id != null) return false;
        if (this.exception != null) return this.exception.equals(that.exception);
        return that.exception == null;
    }

    public ExceptionInfo getException() {
        return this.exception;
    }

    @Override
    public int hashCode() {
        // Null fields contribute 0. Example: with super hash 1, id hash 2 and exception hash 3 the
        // result is 31*(31*1 + 2) + 3 = 1026.
        int i = 31 * super.hashCode();
        int k = 31 * (i + (this.id != null ? this.id.hashCode() : 0));
        return k + (this.exception != null ? this.exception.hashCode() : 0);
    }

    @Override
    public void writeJson(JSONStringer writer) throws JSONException {
        super.writeJson(writer);
        writer.key("id").value(getId());
        if (getException() != null) {
            writer.key("exception").object();
            this.exception.writeJson(writer);
            writer.endObject();
        }
    }

    public UUID getId() {
        return this.id;
    }

    @Override
    public String getTypeName() {
        return "handledError";
    }

    public void setException(ExceptionInfo exception) {
        this.exception = exception;
    }

    public void setId(UUID uuid) {
        this.id = uuid;
    }
}
