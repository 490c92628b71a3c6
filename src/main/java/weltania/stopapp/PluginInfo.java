package weltania.stopapp;

import com.microsoft.appcenter.ingestion.models.json.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Information about the associated plugin.
 */
public class PluginInfo implements JsonSerializable
{

    public String name;

    public String version;

    /**
     * Set the name of the plugin.
     *
     * @param name Name of the plugin.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Set the version of the plugin.
     *
     * @param version Version of the plugin.
     */
    public void setVersion(String version)
    {
        this.version = version;
    }

    /**
     * @return Name of the plugin.
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return Version of the plugin.
     */
    public String getVersion()
    {
        return version;
    }

    //*********************************************************************************************
    //region Log
    //*********************************************************************************************

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeJson(JSONStringer writer) throws JSONException
    {
        // The keys "name" and "ver" must match the ones readJson reads.
        JSONUtils.write(writer, "name", getName());
        JSONUtils.write(writer, "ver", getVersion());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readJson(JSONObject json)
    {
        // optString with a null fallback leaves a field null when its key is absent, so a missing
        // name or version never throws here.
        setName(json.optString("name", null));
        setVersion(json.optString("ver", null));
    }

    //endregion

    //*********************************************************************************************
    //region Object
    //*********************************************************************************************

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Requires the exact class, so subclass instances are never equal to a PluginInfo.
        if (o == null || PluginInfo.class != o.getClass()) return false;

        PluginInfo that = (PluginInfo) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return version != null ? version.equals(that.version) : that.version == null;

    }

    @Override
    public int hashCode()
    {
        // Combines both fields with the factor 31; a null field contributes 0, so two all-null
        // instances hash alike, as equals requires.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (version != null ? version.hashCode() : 0);
        return result;
    }

    //endregion
}
