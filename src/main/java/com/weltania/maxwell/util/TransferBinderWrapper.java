package com.weltania.maxwell.util;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import weltania.stopapp.BinderUtil;

public class TransferBinderWrapper implements Parcelable {

    public IBinder binder;

    public TransferBinderWrapper(Parcel in) {
        binder = in.readStrongBinder();
    }

    public TransferBinderWrapper(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(binder);
    }

    public static boolean isBinderValid(TransferBinderWrapper binderWrapper) {
        return binderWrapper != null && BinderUtil.isAlive(binderWrapper.getBinder());
    }

    public IBinder getBinder() {
        return binder;
    }

    public static final Creator<TransferBinderWrapper> CREATOR = new Creator<TransferBinderWrapper>() {
        @Override
        public TransferBinderWrapper createFromParcel(Parcel in) {
            return new TransferBinderWrapper(in);
        }

        @Override
        public TransferBinderWrapper[] newArray(int size) {
            return new TransferBinderWrapper[size];
        }
    };

}
