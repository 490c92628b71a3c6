/*
 * Single-method callback that hands a list of AppInfo to its receiver.
 */
package weltania.stopapp;

import java.util.List;

import weltania.stopapp.bean.AppInfo;

public interface AppListCallback
{
    void onAppsLoaded(final List<AppInfo> apps);
}
