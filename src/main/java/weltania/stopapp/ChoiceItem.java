/*
 * Holds title and value lists and a selection index; only index 0 reports success.
 */
package weltania.stopapp;

import java.util.List;

public class ChoiceItem {

  public List<String> titles;
  public List<String> values;

  public int selectedIndex = -1;

  public boolean isSuccess() {
    return selectedIndex == 0;
  }
}
