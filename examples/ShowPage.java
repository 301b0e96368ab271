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
        URL url = args[0].contains(":/") ? new URL(args[0]) : new File(args[0]).toURI().toURL();
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame(args[0]);
            WebWindow window = new WebWindow(true);
            frame.getContentPane().add(window);
            frame.setSize(800, 600);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setVisible(true);
            window.getHTMLPane().loadPage(url);
        });
    }
}
