/*
 * Sends each request over a fresh TCP connection to a fixed port on ParcelableBase.host and reads
 * back one response, while caching a token shared across calls. sendRequestWithRetry attaches the
 * cached token, or the stored one if none is cached yet, before sending. Whenever a response
 * carries a different non-empty token, it replaces the cache and is saved. A no-permission reply
 * raises SecurityException, which makes sendRequestWithRetry reload the stored token and resend
 * once.
 */
package weltania.stopapp;

import android.content.Context;
import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Objects;

import me.piebridge.brevent.protocol.BreventProtocolProvider;

public abstract class BreventBaseClient {

    public Context context;
    public String token = null;

    public void setContext(Context mContext) {
        this.context = mContext;
    }

    public ParcelableBase sendRequest(ParcelableBase request) throws IOException {
        try (Socket socket = new Socket(ParcelableBase.host, 59526);
             DataOutputStream outputStream = new DataOutputStream(socket.getOutputStream());
             DataInputStream inputStream = new DataInputStream(socket.getInputStream())) {
            // A five-second read timeout makes a silent server cause an IOException instead of
            // blocking forever.
            socket.setSoTimeout(5000);
            ParcelableBase.write(request, outputStream);
            outputStream.flush();
            ParcelableBase response = ParcelableBase.read(inputStream);
            if (response == ResultCode.NO_PERMISSION) {
                throw new SecurityException("no permission");
            }
            if (response != null) {
                if (!TextUtils.isEmpty(response.token) && !Objects.equals(token, response.token)) {
                    token = response.token;
                    saveToken(token);
                }
            }

            return response;
        }
    }

    /**
     * Storage is read only when reload is true or nothing is cached; without a context the cached
     * value, possibly null, is returned unchanged.
     */
    public String getToken(boolean reload) {
        if (reload || token == null) {
            if (context != null) {
                token = BreventProtocolProvider.loadToken(context);
            }
        }

        return token;
    }

    public Context getContext() {
        return context;
    }

    public void saveToken(String tokenFromResponse) {
        if (context != null) {
            BreventProtocolProvider.saveToken(context, tokenFromResponse);
        }
    }

    public ParcelableBase sendRequestWithRetry(ParcelableBase request) throws IOException {
        try {
            request.token = getToken(false);
            return sendRequest(request);
        } catch (SecurityException e) {
            request.token = getToken(true);
            return sendRequest(request);
        }
    }

}
