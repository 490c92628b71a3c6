/*
 * Supplies Entry objects and empty list containers through one shared instance, so callers obtain
 * them via the ItemFactory interface instead of constructors.
 */
package weltania.stopapp;

import java.util.ArrayList;
import java.util.List;

public class EntryFactory implements ItemFactory<Entry>
{
    public static final EntryFactory INSTANCE = new EntryFactory();

    public static EntryFactory getInstance()
    {
        return INSTANCE;
    }

    @Override
    public Entry createItem()
    {
        return new Entry();
    }

    @Override
    public List<Entry> createArray(int count)
    {
        return new ArrayList<>(count);
    }
}
