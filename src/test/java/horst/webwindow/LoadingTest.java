package horst.webwindow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Adjustable;
import java.awt.Dimension;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class LoadingTest
{
    @Test
    void embeddedWindowShowsThePageWithScrollBarsWhenLarger() throws Exception
    {
        try (Pages pages = new Pages())
        {
            pages.load("<p>first</p>" + "<p>line</p>".repeat(100));
            assertTrue(pages.text().contains("first"));
            Dimension size = pages.pane.getSize();
            assertTrue(size.height > 600, "pane height " + size.height);
            assertTrue(Arrays.stream(pages.window.getComponents()).anyMatch(c -> c instanceof Adjustable
                && ((Adjustable) c).getOrientation() == Adjustable.VERTICAL && c.isVisible()));
            assertEquals(0, pages.boundsOf("first").x - pages.pane.m_props.leftMargin);
        }
    }
}
