/*
 * Callbacks the enable-apps presenter uses to drive its screen: loading state, toasts, the app
 * list and row removals.
 */
package weltania.stopapp;

import java.util.List;

import weltania.stopapp.bean.AppInfo;

public interface EnableAppView extends BaseView<EnableAppPresenter> {

    void showLoading(boolean isShow);

    void showToast(int strRes);

    void showApps(List<AppInfo> appInfoList);

    void onItemRemoved(int position);

}
