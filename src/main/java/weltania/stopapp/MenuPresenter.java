package weltania.stopapp;

public interface MenuPresenter {
    interface MenuItemView {
        MenuItemImpl getItemData();

        void initialize(MenuItemImpl menuItem, int menuType);

        boolean isItemEnabled();
    }

    /**
     * Hands over the MenuBuilder whose items this presenter shows.
     */
    void setMenu(MenuBuilder menuBuilder);
}
