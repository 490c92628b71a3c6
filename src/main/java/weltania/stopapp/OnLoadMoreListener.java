package weltania.stopapp;

public interface OnLoadMoreListener {

    void onLoadMore(int page);
}
