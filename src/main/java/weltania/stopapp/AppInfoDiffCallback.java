/*
 * Adapts two AppInfo lists for DiffUtil: sizes come from each list, and two positions hold the
 * same item when AppInfo.equals matches them.
 */
package weltania.stopapp;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import weltania.stopapp.bean.AppInfo;

public class AppInfoDiffCallback extends DiffUtil.Callback {

    public final List<AppInfo> oldList;
    public final List<AppInfo> newList;

    public AppInfoDiffCallback(List<AppInfo> oldList, List<AppInfo> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity rests wholly on AppInfo.equals, so two entries equal under it count as one item
        // even if other fields differ.
        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Every matched pair is reported as unchanged, so DiffUtil asks for no rebind of a row it
        // has matched.
        return true;
    }

}
