package horst.webwindow.event;

import horst.webwindow.Form;

import java.net.URL;
import java.util.EventListener;

/**
 * Told by an HTMLPane before a form is sent. The ids:
 * <ul>
 * <li>11: GET; data is the encoded query with its leading '?', url the URL with the query (null
 * when the action gives no URL).</li>
 * <li>12: POST; data is the encoded body, url the action URL.</li>
 * </ul>
 */
public interface FormListener extends EventListener
{
    /**
     * @return false to keep the form from being sent
     */
    boolean formSubmitted(int id, Form form, URL url, String data);
}
