/*
 * Runs three kinds of server lookups (verify, query and list check) as AsyncTasks. Each task
 * builds its URL from decoded fragments plus caller values, reads a JSON object using the shared
 * timeout, and delivers the parsed fields or an exception to its callback on the main thread.
 * Every start method first cancels all running tasks of any kind, so a task still in progress is
 * stopped before the new one begins. Background failures are returned as the task result, not
 * thrown, and onPostExecute routes them to onError.
 */
package weltania.stopapp;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkTasks {

    /**
     * Used by every task as both connect and read timeout in milliseconds; because it is public
     * and static, a change applies to connections opened after it.
     */
    public static int timeoutMillis = 7000;

    public static int getTimeout() {
        return timeoutMillis;
    }

    /**
     * Holds the latest verify task so that cancelTasks can stop it.
     */
    public VerifyTask verifyTask;

    /**
     * Starting a verification also cancels any pending query or list check, not only an earlier
     * verification.
     */
    public void verify(String packageName, String type, VerifyTask.VerifyCallback verifyCallback) {
        cancelTasks();

        verifyTask = new VerifyTask(packageName, type, verifyCallback);
        verifyTask.execute();
    }

    public QueryTask queryTask;

    /**
     * Like verify, this cancels every other running task before the query starts.
     */
    public void query(String message, QueryTask.QueryCallback queryCallback) {
        cancelTasks();

        queryTask = new QueryTask(message, queryCallback);
        queryTask.execute();
    }

    public ListCheckTask listTask;

    /**
     * Cancels all running tasks first, then starts the list check.
     */
    public void checkList(String packageName, String type, ListCheckTask.ListCheckCallback listCheckCallback) {
        cancelTasks();

        listTask = new ListCheckTask(packageName, type, listCheckCallback);
        listTask.execute();
    }

    /**
     * A field is reset to null only when its task is cancelled here; cancel(true) also interrupts
     * the worker thread if it is still running.
     */
    public void cancelTasks() {
        if (null != listTask && !listTask.isCancelled()) {
            listTask.cancel(true);
            listTask = null;
        }
        if (null != verifyTask && !verifyTask.isCancelled()) {
            verifyTask.cancel(true);
            verifyTask = null;
        }
        if (null != queryTask && !queryTask.isCancelled()) {
            queryTask.cancel(true);
            queryTask = null;
        }
    }

    /**
     * Fetches an authorization verdict for a package and type; the parameters passed to execute
     * are ignored.
     */
    public static class VerifyTask extends AsyncTask<Boolean, Object, Object> {

        public interface VerifyCallback {

            void onResult(String type, boolean authorized, String reason);

            void onError(Exception e);
        }

        public String type;
        public String url;
        public VerifyCallback verifyCallback;

        public VerifyTask(String packageName, String type, VerifyCallback verifyCallback) {
            this.type = type;
            // The package name and type are appended as given between two decoded fragments.
            url = StringDecoder.decode(228) + packageName + StringDecoder.decode(229) + type;
            this.verifyCallback = verifyCallback;
        }

        @Override
        public Object doInBackground(Boolean... params) {
            try {
                URL verifyURL = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) verifyURL.openConnection();
                connection.setConnectTimeout(getTimeout());
                connection.setReadTimeout(getTimeout());
                connection.setRequestMethod(StringDecoder.decode(230));

                int responseCode = connection.getResponseCode();
                // Only status 200 counts as success; for example, a 404 or a 204 yields an error
                // whose message ends with that code.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new IllegalArgumentException(StringDecoder.decode(231) + responseCode);
                }
                InputStream inputStream = connection.getInputStream();
                String result = StreamUtils.readString(inputStream);
                return new JSONObject(result);
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        public void onPostExecute(Object result) {
            // doInBackground never returns null, because each path returns a JSONObject or an
            // exception.
            if (null == result) {
                return;
            }

            // Results of a cancelled task are dropped without any callback.
            if (isCancelled()) {
                // 已经取消当前任务
                return;
            }

            if (result instanceof JSONObject) {
                // The initial true is overwritten whenever parsing succeeds. reason is read only
                // for a false verdict, so it stays null when authorized.
                boolean authorized = true;
                String reason = null;
                JSONObject authJSON = (JSONObject) result;
                try {
                    authorized = authJSON.getBoolean(StringDecoder.decode(232));
                    if (!authorized) {
                        reason = authJSON.getString(StringDecoder.decode(233));
                    }
                } catch (JSONException e) {
                    this.verifyCallback.onError(e);
                    return;
                }

                this.verifyCallback.onResult(type, authorized, reason);
            } else if (result instanceof Exception) {
                this.verifyCallback.onError((Exception) result);
            }
        }
    }

    /**
     * Fetches five values for a message string. All five fields are required, so one missing field
     * sends a JSONException to onError and no partial result.
     */
    public static class QueryTask extends AsyncTask<Boolean, Object, Object> {

        public interface QueryCallback {
            void onResult(String develop, String support, String service, String email, int lastNum);

            void onError(Exception e);
        }

        public String url;
        public QueryCallback queryCallback;

        public QueryTask(String message, QueryCallback queryCallback) {
            // The message is appended as given to a single decoded prefix.
            this.url = StringDecoder.decode(234) + message;
            this.queryCallback = queryCallback;
        }

        @Override
        public Object doInBackground(Boolean... params) {
            try {
                URL queryURL = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) queryURL.openConnection();
                connection.setConnectTimeout(getTimeout());
                connection.setReadTimeout(getTimeout());
                connection.setRequestMethod(StringDecoder.decode(235));

                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new IllegalArgumentException(StringDecoder.decode(236) + responseCode);
                }
                InputStream inputStream = connection.getInputStream();
                String result = StreamUtils.readString(inputStream);
                return new JSONObject(result);
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        public void onPostExecute(Object result) {
            if (null == result) {
                return;
            }

            if (isCancelled()) {
                // 已经取消当前任务
                return;
            }

            if (result instanceof JSONObject) {
                JSONObject resultObj = (JSONObject) result;
                String develop, support, service, email;
                int lastNum;
                try {
                    develop = resultObj.getString(StringDecoder.decode(237));
                    support = resultObj.getString(StringDecoder.decode(238));
                    service = resultObj.getString(StringDecoder.decode(239));
                    email = resultObj.getString(StringDecoder.decode(240));
                    lastNum = resultObj.getInt(StringDecoder.decode(241));
                } catch (JSONException e) {
                    queryCallback.onError(e);
                    return;
                }

                queryCallback.onResult(develop, support, service, email, lastNum);
            } else if (result instanceof Exception) {
                queryCallback.onError((Exception) result);
            }
        }
    }

    /**
     * Checks a package against a list for a given type and reports whether it is listed, whether
     * the package itself is in the list, and usage counts.
     */
    public static class ListCheckTask extends AsyncTask<Boolean, Object, Object> {

        public interface ListCheckCallback {
            void onResult(String packageName, boolean listed, boolean in_list, int useNum, int allNum, int useLeftNum);

            void onError(Exception e);
        }

        public String packageName;
        public String value;
        public String url;
        public ListCheckCallback listCheckCallback;

        public ListCheckTask(String packageName, String type, ListCheckCallback listCheckCallback) {
            this.packageName = packageName;
            // value keeps the type, and it is value, not packageName, that onResult receives as
            // its first argument.
            this.value = type;
            this.url = StringDecoder.decode(221) + packageName + StringDecoder.decode(222) + type;
            this.listCheckCallback = listCheckCallback;
        }

        @Override
        public Object doInBackground(Boolean... params) {
            try {
                URL verifyURL = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) verifyURL.openConnection();
                connection.setConnectTimeout(getTimeout());
                connection.setReadTimeout(getTimeout());
                connection.setRequestMethod(StringDecoder.decode(223));

                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new IllegalArgumentException(StringDecoder.decode(224) + responseCode);
                }
                InputStream inputStream = connection.getInputStream();
                String result = StreamUtils.readString(inputStream);
                return new JSONObject(result);
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        public void onPostExecute(Object result) {
            if (null == result) {
                return;
            }

            if (isCancelled()) {
                // 已经取消当前任务
                return;
            }

            if (result instanceof JSONObject) {
                boolean listed;
                int allNum, useLeftNum, useNum;
                boolean in_list = false;
                JSONObject jsonObject = (JSONObject) result;
                try {
                    listed = jsonObject.getBoolean(StringDecoder.decode(225));
                    // The total falls back to 2 when this field is missing or unreadable. Because
                    // this inner catch takes any exception, only the listed flag and the array
                    // read can reach the outer JSONException handler.
                    try {
                        allNum = jsonObject.getInt(StringDecoder.decode(226));
                    } catch (Exception e) {
                        allNum = 2;
                    }
                    // Counts come from the array: with allNum 5 and a 3-entry array, useNum is 3
                    // and useLeftNum is 2; an array longer than allNum gives a negative remainder.
                    if (listed) {
                        JSONArray useArray = jsonObject.getJSONArray(StringDecoder.decode(227));
                        if (null != useArray) {
                            useNum = useArray.length();
                            useLeftNum = allNum - useArray.length();
                            if (useArray.length() > 0) {
                                for (int i = 0; i < useArray.length(); i++) {
                                    // Entries are compared by their string form with the package
                                    // name, and the first exact match sets in_list and ends the
                                    // scan.
                                    if (useArray.get(i).toString().equals(packageName)) {
                                        in_list = true;
                                        break;
                                    }
                                }
                            }
                        } else {
                            useNum = 0;
                            useLeftNum = 0;
                        }
                    } else {
                        useNum = 0;
                        useLeftNum = 0;
                    }
                } catch (JSONException e) {
                    this.listCheckCallback.onError(e);
                    return;
                }

                listCheckCallback.onResult(value, listed, in_list, useNum, allNum, useLeftNum);
            } else if (result instanceof Exception) {
                listCheckCallback.onError((Exception) result);
            }
        }
    }
}
