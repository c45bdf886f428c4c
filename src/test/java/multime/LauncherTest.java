package multime;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class LauncherTest {
    @Test
    public void listsBothPrograms() throws Exception {
        Phone.start();
        assertArrayEquals(new String[] {"Centurion", "Photo Snap Mobile"}, Phone.listItems());
    }
}
