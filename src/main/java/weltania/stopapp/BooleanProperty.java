/*
 * A BaseProperty holding one boolean, read from and written to JSON under the key "value" after
 * the base fields, and compared and hashed with the base fields included.
 */
package weltania.stopapp;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 类实例对象所拥有的布尔值属性.
 */
public class BooleanProperty extends BaseProperty {
	public boolean value;

	public boolean getValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}

	@Override
	public void readJson(JSONObject obj) throws JSONException {
		super.readJson(obj);
		setValue(obj.getBoolean("value"));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Exact class match, so a subclass instance never equals a BooleanProperty even with the
		// same fields.
		if (o == null || BooleanProperty.class != o.getClass()) return false;
		if (!super.equals(o)) return false;

		BooleanProperty property = (BooleanProperty) o;

		return value == property.value;
	}

	@Override
	public int hashCode() {
		// Folds the flag in as 1 or 0, so two properties that are equal also hash alike.
		return (31 * super.hashCode() + (value ? 1 : 0));
	}

	@Override
	public void writeJson(JSONStringer writer) throws JSONException {
		super.writeJson(writer);
		writer.key("value").value(getValue());
	}

	@Override
	public String getTypeName() {
		return "boolean";
	}

}
