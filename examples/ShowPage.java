import horst.webwindow.WebWindow;

import java.io.File;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Shows one page in a window: the part of a program that embeds a WebWindow. The argument is a
 * URL or a file path.
 */
public class ShowPage
{
    public static void main(String[] args) throws Exception
    {
        WebWindow[] window = new WebWindow[1];
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame(args[0]);
            window[0] = new WebWindow(true);
            frame.getContentPane().add(window[0]);
            frame.setSize(800, 600);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setVisible(true);
        });
        // The URL is made after the first window: building it installs the library's HTTP
        // handler, which keeps cookies; a URL made before goes through the JDK's own handler.
        URL url = args[0].contains(":/") ? new URL(args[0]) : new File(args[0]).toURI().toURL();
        SwingUtilities.invokeAndWait(() -> window[0].getHTMLPane().loadPage(url));
    }
}
