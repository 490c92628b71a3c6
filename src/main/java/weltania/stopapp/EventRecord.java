/*
 * Models an event record that adds a UUID and a list of typed properties to AbstractRecord's
 * fields, and converts it to and from JSON. writeJson and readJson each run the superclass step
 * first and then handle the "id" and "typedProperties" keys, so both directions extend the
 * parent's format the same way. equals and hashCode also start from the superclass result and fold
 * in the two fields, which keeps them consistent with each other.
 */
package weltania.stopapp;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Represents an event with typed properties.
 */
public class EventRecord extends AbstractRecord
{

    public UUID eventId;
    public List<TypedProperty> properties;

    //*********************************************************************************************
    //region Accessors/Mutators
    //*********************************************************************************************

    /**
     * Get the event identifier.
     *
     * @return Event identifier.
     */
    public UUID getEventId()
    {
        return this.eventId;
    }

    /**
     * Set the event identifier.
     *
     * @param eventId Event identifier.
     */
    public void setEventId(UUID eventId)
    {
        this.eventId = eventId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getType()
    {
        return "event";
    }

    /**
     * Get typed event properties.
     *
     * @return Event properties.
     */
    public List<TypedProperty> getProps()
    {
        return this.properties;
    }

    /**
     * Set typed event properties.
     *
     * @param properties Event properties.
     */
    public void setProps(List<TypedProperty> properties)
    {
        this.properties = properties;
    }

    //endregion

    //*********************************************************************************************
    //region Log
    //*********************************************************************************************

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeJson(JSONStringer writer)
            throws JSONException
    {
        super.writeJson(writer);
        // Written after the superclass fields under the same key that readJson reads back.
        writer.key("id").value(getEventId());
        JsonHelper.writeList(writer, "typedProperties", getProps());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readJson(JSONObject json)
            throws JSONException
    {
        super.readJson(json);
        // getString throws JSONException when "id" is absent, and UUID.fromString throws
        // IllegalArgumentException on a malformed value, so a record without a valid id fails to
        // parse.
        setEventId(UUID.fromString(json.getString("id")));
        setProps(TypedPropertyReader.readProperties(json));
    }

    //endregion

    //*********************************************************************************************
    //region Object
    //*********************************************************************************************

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Comparing exact classes rather than using instanceof keeps equals symmetric, because a
        // subclass instance never equals an EventRecord.
        if (o == null || EventRecord.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        EventRecord that = (EventRecord) o;

        // Null-safe comparison: two null ids count as equal, while a null and a non-null id do
        // not.
        if (eventId != null ? !eventId.equals(that.eventId) : that.eventId != null) return false;
        // List equality is element-wise and order-sensitive, so the same properties in a different
        // order make two records unequal.
        return properties != null ? properties.equals(that.properties) : that.properties == null;

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Each field is folded in with the usual multiplier of 31, and a null field contributes 0.
        result = 31 * result + (eventId != null ? eventId.hashCode() : 0);
        result = 31 * result + (properties != null ? properties.hashCode() : 0);
        return result;
    }

    //endregion
}
