package weltania.stopapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.ParameterizedType;

/**
 * App side of a root daemon's IPC (librootjava's RootIPCReceiver): the daemon broadcasts its
 * binder to this package in a Bundle, and the receiver registered by {@link #bind(Context)} turns
 * it into the interface T given as type argument (through T.Stub.asInterface).
 * Subclass it anonymously, e.g. {@code new ServiceConnector<IDisable>(context, 0) {...}}.
 */
public abstract class ServiceConnector<T> {

    /** Action of the daemon's broadcast; it is sent to the app's package only. */
    public static final String ACTION_BINDER = "weltania.stopapp.action.ROOT_IPC_BINDER";
    /** Extra holding the Bundle that carries the binder under {@link #KEY_BINDER}. */
    public static final String EXTRA_BUNDLE = "weltania.stopapp.extra.ROOT_IPC_BUNDLE";
    public static final String KEY_BINDER = "binder";
    /** Extra holding the code that tells which connector the binder is meant for. */
    public static final String EXTRA_CODE = "weltania.stopapp.extra.ROOT_IPC_CODE";

    public final int code;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Context context;
    public IBinder binder;
    public T service;

    public final IBinder.DeathRecipient deathRecipient = () -> handler.post(this::disconnect);

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getBundleExtra(EXTRA_BUNDLE);
            if (bundle == null || intent.getIntExtra(EXTRA_CODE, -1) != code) {
                return;
            }
            IBinder received = bundle.getBinder(KEY_BINDER);
            if (received == null || !received.pingBinder()) {
                return;
            }
            disconnect();
            try {
                received.linkToDeath(deathRecipient, 0);
            } catch (Exception e) {
                return;
            }
            binder = received;
            service = asInterface(received);
            onConnected(service);
        }
    };

    public ServiceConnector(Context context, int code) {
        this.context = context;
        this.code = code;
    }

    public abstract void onConnected(T service);

    public abstract void onDisconnected(T service);

    /**
     * Starts listening for the daemon's binder.
     */
    public void bind(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter(ACTION_BINDER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The daemon runs as root, which may send to receivers that are not exported.
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Stops listening and drops the connection.
     */
    public void unbind() {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
        disconnect();
    }

    public void disconnect() {
        if (binder == null) {
            return;
        }
        binder.unlinkToDeath(deathRecipient, 0);
        T old = service;
        binder = null;
        service = null;
        onDisconnected(old);
    }

    @SuppressWarnings("unchecked")
    public T asInterface(IBinder binder) {
        Class<?> type = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        try {
            return (T) Class.forName(type.getName() + "$Stub")
                    .getMethod("asInterface", IBinder.class).invoke(null, binder);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
