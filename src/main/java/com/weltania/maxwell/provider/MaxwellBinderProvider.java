package com.weltania.maxwell.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.weltania.maxwell.IMaxwellService;
import com.weltania.maxwell.util.TransferBinderWrapper;

import weltania.stopapp.ActionNames;
import weltania.stopapp.MaxwellBinderHelper;

public class MaxwellBinderProvider extends ContentProvider {

    public static TransferBinderWrapper extractBinderWrapper(Bundle extras) {
        extras.setClassLoader(TransferBinderWrapper.class.getClassLoader());

        TransferBinderWrapper binderWrapper = extras.getParcelable("extra_binder");
        if (TransferBinderWrapper.isBinderValid(binderWrapper)) {
            return binderWrapper;
        } else {
            return null;
        }
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public final boolean onCreate() {
        return false;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {

        if ("method_send_binder".equals(method) && extras != null) {
            TransferBinderWrapper binderWrapper = extractBinderWrapper(extras);
            if (binderWrapper == null) return null;

            // receive binder from Daemon
            IMaxwellService maxwellService = IMaxwellService.Stub.asInterface(binderWrapper.getBinder());
            MaxwellBinderHelper.broadcastBinder(getContext(), binderWrapper);
            try {
                Log.i("MaxWellDaemon", String.format("received maxwell binder, version: %d", maxwellService.getVersion()));
            } catch (Exception e) {
                Log.i("MaxWellDaemon", e.toString());
            }

            sendDaemonBroadcast(getContext());

            return buildResultBundle(maxwellService);
        }
        return null;
    }

    public static void sendDaemonBroadcast(Context context) {
        String action = ActionNames.buildAction(context.getPackageName());
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public final Bundle buildResultBundle(IMaxwellService maxwellService) {
        Bundle extras = new Bundle();
        try {
            extras.putInt(Intent.EXTRA_LONG_VERSION_CODE, maxwellService.getVersion());
            extras.putInt(Intent.EXTRA_UID, maxwellService.getUid());
        } catch (Exception remoteException) {
            extras.putSerializable(Intent.ACTION_APP_ERROR, remoteException);
        }
        return extras;
    }

}
