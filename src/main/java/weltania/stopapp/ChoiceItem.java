package weltania.stopapp;

import java.util.List;

public class ChoiceItem extends Results.Result {

  public List<String> titles;
  public List<String> values;

  public int selectedIndex = -1;

  @Override
  public boolean isSuccess() {
    // Only the first entry counts as success; the default of -1 does not.
    return selectedIndex == 0;
  }
}
