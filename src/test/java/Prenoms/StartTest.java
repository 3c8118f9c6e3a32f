/*
 * A fresh start's loading must reach progress 100 and leave menu state 1, the loading state.
 */
package Prenoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class StartTest {
  @Test
  public void loadingRunsToTheEndAndLeavesTheLoadingScreen() throws Exception {
    Phone.start(true);
    assertEquals(100, (int) (Integer) Phone.get(MainScreen.menu, "progress"));
    assertNotEquals(1, MainScreen.menu.state);
  }
}
