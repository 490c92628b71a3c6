package weltania.stopapp;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 具有Json序列化能力的接口.
 */
public interface JsonSerializable {
	/**
	 * 从json对象中读取当前对象的状态.
	 *
	 * @param obj          json对象
	 */
	public void readJson(JSONObject obj) throws JSONException;

	/**
	 * 将当前对象的状态转换成json.
	 *
	 * @param writer JSONStringer 对象
	 * @throws JSONException
	 */
	public void writeJson(JSONStringer writer) throws JSONException;
}
