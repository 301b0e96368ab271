/*
 * Tests form submission through the pane against a local HTTP server. Each server handler calls
 * answer, which records every request in requests and sends back HTML, so a test can compare what
 * the form sent with what it should send. control finds an input's component through the first
 * form's inputs, button finds the first push button, and list reaches the JList inside an HList.
 * submit clicks or types on the event thread and then polls until the pane shows a new document,
 * so the assertions after it see both the request and the new page.
 */
package horst.webwindow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import horst.webwindow.controls.HChoice;
import horst.webwindow.controls.HList;
import horst.webwindow.controls.HRadio;
import horst.webwindow.controls.HRadioGroup;
import horst.webwindow.parser.HTMLTags;
import horst.webwindow.parser.Tag;

/**
 * JUnit 5 makes a new instance for each test method, so requests starts empty in every test, and
 * an index such as requests.get(2) counts only that test's requests.
 */
class FormsTest
{
    /** What the server saw of each request: method, path with query, body, Cookie header. */
    final List<List<String>> requests = new Vector<>();

    /** Records the request and answers with html. */
    void answer(HttpExchange ex, int code, String html) throws IOException
    {
        // The body is decoded as ISO-8859-1, so each byte becomes one char and a percent-encoded
        // body reads back unchanged; String.valueOf turns a missing Cookie header into the text
        // "null", which the tests compare against.
        requests.add(List.of(ex.getRequestMethod(), ex.getRequestURI().toString(),
            new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1),
            String.valueOf(ex.getRequestHeaders().getFirst("Cookie"))));
        // Encoding as ISO-8859-1 makes the byte count equal the char count of these ASCII pages.
        byte[] bytes = html.getBytes(StandardCharsets.ISO_8859_1);
        ex.getResponseHeaders().set("Content-Type", "text/html");
        // For the empty redirect body the length is 0, which tells HttpExchange to use chunked
        // encoding; close then ends the response with no bytes.
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** The component of the first form's last input named name. */
    static Component control(Pages pages, String name)
    {
        // The loop keeps going after a match, so the last input with the name wins; with two
        // radios named r, control(pages, "r") is the value=2 radio, which is why the expected
        // query has r=2.
        Component found = null;
        for (Element e : ((Form) pages.pane.m_forms.get(0)).getFormInputs())
            if (name.equals(e.getAttribute("name")))
                found = (Component) e.getAttribute("component");
        // The name is the failure message, so a missing input is reported by its name.
        assertTrue(found != null, name);
        return found;
    }

    /** The first button among the pane's child components. */
    static AbstractButton button(Pages pages)
    {
        // Checkboxes and radios are JToggleButtons, so excluding them leaves push buttons such as
        // submit and reset.
        for (Component c : pages.pane.getComponents())
            if (c instanceof AbstractButton && !(c instanceof JToggleButton))
                return (AbstractButton) c;
        throw new AssertionError("no button");
    }

    static JList list(Pages pages, String name)
    {
        // The HList is a scroll pane whose viewport view is the JList that holds the selection.
        return (JList) ((HList) control(pages, name)).getViewport().getView();
    }

    /** Runs the user's action on the event thread and waits until another document is shown. */
    static void submit(Pages pages, Runnable action) throws Exception
    {
        // The old document is kept so that the wait compares by identity and a reload of equal
        // content still counts as new.
        Document before = pages.pane.getDocument();
        SwingUtilities.invokeAndWait(action);
        // A null document counts as not yet shown.
        Pages.waitFor(() -> pages.pane.getDocument() != null && pages.pane.getDocument() != before);
        Pages.idle();
    }

    @Test
    void getSendsTheFieldsEncodedAndShowsTheAnswer() throws Exception
    {
        try (Pages pages = new Pages())
        {
            URL action = pages.serve("/find", ex -> answer(ex, 200, "<p>found</p>"));
            List<String> seen = new Vector<>();
            // seen.add always returns true, so this listener lets every submission go ahead.
            pages.pane.addFormListener((id, form, url, data) -> seen.add(id + " " + url + " " + data));
            // The hidden value uses an entity, the password size is not a number, the radios share
            // a name, and the textarea starts with a newline, so each case shows up in the
            // expected query.
            pages.load("<form method=get action=\"" + action + "\">"
                + "<input name=t value=x><input type=password name=p size=wide><input type=hidden name=h value=\"a&amp;b\">"
                + "<input type=checkbox name=c value=on><input type=radio name=r value=1 checked><input type=radio name=r value=2>"
                + "<select name=s><option>one<option>two</select>"
                + "<select multiple name=m><option>x1<option>x2<option>x3</select>"
                + "<textarea name=a>\nsome  text\nGr\u00fc\u00dfe</textarea>"
                + "<input type=submit name=go value=Go><input type=submit name=no value=No></form>");
            assertTrue(control(pages, "t").getWidth() > 100, "a text field without size has room to type in");
            // a password shows as echo characters, also in the control UtilBase builds for the tag
            assertTrue(((JPasswordField) control(pages, "p")).echoCharIsSet());
            // A fresh input tag, not part of any page, is built through the same factory the pages
            // use.
            Tag password = new HTMLTags().getTag("input");
            password.setAttribute("type", "password");
            assertTrue(((JPasswordField) UtilBase.createFormComponent(null, password)).echoCharIsSet());
            assertTrue(control(pages, "p").getWidth() > 40, "a size that is not a number gives the default");
            assertNull(((JComponent) control(pages, "go")).getToolTipText());
            SwingUtilities.invokeAndWait(() -> {
                ((JTextField) control(pages, "t")).setText(" a b&c=d/e+f ");
                ((JTextField) control(pages, "p")).setText("secret");
                ((AbstractButton) control(pages, "c")).setSelected(true);
                ((AbstractButton) control(pages, "r")).setSelected(true);
                ((JComboBox) control(pages, "s")).setSelectedIndex(1);
                // Indices 0 and 2 select x1 and x3, which become two separate m pairs.
                list(pages, "m").setSelectedIndices(new int[] {0, 2});
            });
            // Only the clicked submit button adds its name, so go=Go is sent and no=No is not.
            submit(pages, () -> ((AbstractButton) control(pages, "go")).doClick());
            // Worked through: " a b&c=d/e+f " loses its outer spaces, the inner space becomes +,
            // and &, =, / and + become %26, %3D, %2F and %2B; the textarea drops its leading
            // newline, keeps two spaces as ++, and sends ü and ß as their UTF-8 bytes %C3%BC and
            // %C3%9F.
            String query = "t=a+b%26c%3Dd%2Fe%2Bf&p=secret&h=a%26b&c=on&r=2&s=two&m=x1&m=x3&a=some++text%0AGr%C3%BC%C3%9Fe&go=Go";
            // The listener reports id 11 for a GET, with the query in the URL and the data both
            // starting at "?".
            assertEquals(List.of("11 " + action + "?" + query + " ?" + query), seen);
            // A GET carries the query in the path and has an empty body.
            assertEquals(List.of("GET", "/find?" + query, "", "null"), requests.get(0));
            assertEquals("found", pages.text().trim());
        }
    }

    @Test
    void postSendsTheBodyUnlessAListenerStopsItAndFollowsTheRedirect() throws Exception
    {
        try (Pages pages = new Pages())
        {
            URL answer = pages.serve("/answer", ex -> answer(ex, 200, "<p>posted</p>"));
            // The relative Location "answer" must resolve against /post to reach the /answer
            // handler.
            URL action = pages.serve("/post", ex -> {
                ex.getResponseHeaders().set("Location", "answer");
                answer(ex, 302, "");
            });
            // A one-element array lets the lambda read a flag that the test changes later.
            boolean[] allow = {false};
            List<String> seen = new Vector<>();
            // Returning false from the listener stops the submission, because && only yields true
            // once allow[0] is set.
            pages.pane.addFormListener((id, form, url, data) -> seen.add(id + " " + url + " " + data) && allow[0]);
            pages.load("<form method=post action=\"" + action + "\"><input name=q value=\"1+1\"><input type=submit></form>");
            Document before = pages.pane.getDocument();
            SwingUtilities.invokeAndWait(() -> button(pages).doClick());
            // A post reports id 12 with the bare action URL, and its data is the body, where + is
            // sent as %2B.
            assertEquals(List.of("12 " + action + " q=1%2B1"), seen);
            assertTrue(requests.isEmpty());
            assertSame(before, pages.pane.getDocument());
            allow[0] = true;
            submit(pages, () -> button(pages).doClick());
            // The form body goes only to /post; the 302 is followed with a GET to /answer that has
            // an empty body.
            assertEquals(List.of(List.of("POST", "/post", "q=1%2B1", "null"), List.of("GET", "/answer", "", "null")), requests);
            assertEquals("posted", pages.text().trim());
            // After the redirect the page's base URL is the redirect target, not the form's
            // action.
            assertEquals(answer, pages.pane.getDocument().baseURL);

            // a page read with no URL: a post the security handler refuses is reported and the
            // page stays; then the post goes to the absolute action
            pages.pane.loadPage(new StringReader("<form method=post action=\"" + action + "\"><input name=q value=2><input type=submit></form>"), null);
            Pages.idle();
            // This handler fails every connection, so the post cannot be sent.
            pages.pane.setSecurityHandler(new DefaultSecurityHandler()
            {
                public URLConnection openConnection(URL url) throws IOException
                {
                    throw new IOException("refused");
                }
            });
            Document unsent = pages.pane.getDocument();
            SwingUtilities.invokeAndWait(() -> button(pages).doClick());
            // List.of spreads the Object[] status entry, so this compares its code 8 and its
            // message.
            assertEquals(List.of(8, "refused"), List.of(pages.status.get(pages.status.size() - 1)));
            assertSame(unsent, pages.pane.getDocument());
            pages.pane.setSecurityHandler(new DefaultSecurityHandler());
            submit(pages, () -> button(pages).doClick());
            // Index 2 follows the two requests made earlier in this test.
            assertEquals(List.of("POST", "/post", "q=2", "null"), requests.get(2));
            assertEquals("posted", pages.text().trim());
        }
    }

    @Test
    void resetRestoresTheFields() throws Exception
    {
        try (Pages pages = new Pages())
        {
            pages.load("<form action=x><input name=t value=x><input type=checkbox name=c checked>"
                + "<select name=s><option>a</option><option selected>b</option></select><select name=n><option>n1<option>n2</select>"
                + "<select multiple name=m><option selected>m1</option><option>m2</option></select>"
                + "<input type=reset></form>");
            // The reset runs in the same event-thread task, right after the changes it undoes.
            SwingUtilities.invokeAndWait(() -> {
                ((JTextField) control(pages, "t")).setText("changed");
                ((AbstractButton) control(pages, "c")).setSelected(false);
                ((JComboBox) control(pages, "s")).setSelectedIndex(0);
                ((JComboBox) control(pages, "n")).setSelectedIndex(1);
                list(pages, "m").setSelectedIndices(new int[] {1});
                // button finds the reset input because it is the form's only push button.
                button(pages).doClick();
            });
            assertEquals("x", ((JTextField) control(pages, "t")).getText());
            assertTrue(((AbstractButton) control(pages, "c")).isSelected());
            assertEquals("b", ((JComboBox) control(pages, "s")).getSelectedItem());
            assertEquals("n1", ((JComboBox) control(pages, "n")).getSelectedItem(), "a select without a selected option resets to its first");
            assertEquals(List.of("m1"), list(pages, "m").getSelectedValuesList());
        }
        // A choice that a program fills through add; radios in a group, the first checked as
        // UtilBase.createFormComponent checks it: pick the second, reset (-1), pick the third
        HChoice choice = new HChoice();
        choice.add("a", new Hashtable());
        // The second option carries a selected attribute, so reset returns to "b" even though
        // index 0 was picked after the add calls.
        choice.add("b", new Hashtable(Map.of("selected", "")));
        choice.setSelectedIndex(0);
        UtilBase.resetComponent(choice);
        assertEquals("b", choice.getSelectedItem());
        HRadioGroup group = new HRadioGroup();
        HRadio[] radios = {new HRadio(), new HRadio(), new HRadio()};
        // The first radio is both checked now and marked as initially checked, which reset
        // restores.
        radios[0].setInitData(true);
        radios[0].setState(true);
        for (HRadio radio : radios)
            radio.setRadioGroup(group);
        List<List<Boolean>> states = new Vector<>();
        for (int pick : new int[] {1, -1, 2})
        {
            if (pick < 0)
                for (HRadio radio : radios)
                    radio.reset();
            else
                radios[pick].dispatchEvent(new MouseEvent(radios[pick], MouseEvent.MOUSE_PRESSED,
                    System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1));
            states.add(Stream.of(radios).map(HRadio::getState).toList());
        }
        // Each row is one step: the press on radio 1, the reset back to radio 0, then the press on
        // radio 2.
        assertEquals(List.of(List.of(false, true, false), List.of(true, false, false), List.of(false, false, true)), states);
    }

    @Test
    void imageButtonAndEnterSubmitToTheActionRelativeToThePage() throws Exception
    {
        try (Pages pages = new Pages())
        {
            // One handler serves everything under /form/: paths ending in "page" get the form,
            // anything else gets the result.
            URL page = pages.serve("/form/", ex -> answer(ex, 200, ex.getRequestURI().getPath().endsWith("page")
                ? "<form action=find><input name=t value=x><input type=image name=i value=v src=/none.gif>"
                    + "<input type=submit name=s value=S></form>" : "<p>found</p>"));
            // The action "find" is relative, so from /form/page it resolves to /form/find.
            pages.load(new URL(page, "page"));
            Component image = control(pages, "i");
            // Clicking the image input adds i=v and leaves the submit button's pair out.
            submit(pages, () -> image.dispatchEvent(new MouseEvent(image, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
            pages.load(new URL(page, "page"));
            Component field = control(pages, "t");
            // Releasing Enter in the text field submits without any button, so only t=x is sent.
            submit(pages, () -> field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED,
                System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n')));
            assertEquals(List.of("/form/page", "/form/find?t=x&i=v", "/form/page", "/form/find?t=x"),
                requests.stream().map(r -> r.get(1)).toList());
        }
    }

    @Test
    void cookiesGoBackToTheirHostAndPathAlsoAfterAPostRedirect() throws Exception
    {
        try (Pages pages = new Pages())
        {
            // /c/set sets k4, /c/post sets k5 and redirects to next, and next sets nothing; both
            // cookies have Path=/c.
            URL set = pages.serve("/c/", ex -> {
                String path = ex.getRequestURI().getPath();
                if (!path.endsWith("next"))
                    ex.getResponseHeaders().add("Set-Cookie", (path.endsWith("set") ? "k4=v" : "k5=w") + "; Path=/c");
                if (path.endsWith("post"))
                    ex.getResponseHeaders().set("Location", "next");
                answer(ex, path.endsWith("post") ? 302 : 200, "<form method=post action=post><input type=submit></form>");
            });
            URL other = pages.serve("/d/", ex -> answer(ex, 200, "<p>other</p>"));
            pages.load(new URL(set, "set"));
            // The post to /c/post carries k4, and the redirect to /c/next then carries both k4 and
            // the k5 set by the 302 answer.
            submit(pages, () -> button(pages).doClick());
            pages.load(new URL(set, "next"));
            // /d/ is outside Path=/c, so its request has no Cookie header.
            pages.load(other);
            assertEquals(List.of("/c/set null", "/c/post k4=v", "/c/next k4=v; k5=w", "/c/next k4=v; k5=w", "/d/ null"),
                requests.stream().map(r -> r.get(1) + " " + r.get(3)).toList());
        }
    }
}
