/*
 * Checks what the app sends to the emulator's server: the device report that brings a user id and
 * session, the feedback form, the recommend form and the per-menu usage counters. Forms are driven
 * through their own commands. command() reaches Displayable's private command list and listener by
 * reflection and calls the listener on the event thread through onUi. Results are read from the
 * server's log file, which holds one line per request starting with its path, through received().
 * The feedback and recommend tests use the user id and user URL that the report test obtained.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Vector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The device report and the session it brings, the feedback form, recommend to a friend,
 * and the usage counts. The report test runs first: it needs the report not yet sent.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReportTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    /** Runs the code on the event thread and waits for it. */
    private static void onUi(final Runnable code) throws Exception {
        // The lock is taken before callSerially and wait releases it. The event thread's notifyAll
        // therefore cannot run before the wait has started, so the wakeup cannot be missed.
        final Object done = new Object();
        synchronized (done) {
            AppContext.getInstance().getDisplay().callSerially(new Runnable() {
                public void run() {
                    code.run();
                    synchronized (done) {
                        done.notifyAll();
                    }
                }
            });
            // Waits at most 5000 ms and then returns without error, even if the code did not run.
            done.wait(5000);
        }
    }

    /** Fires the form's own command with this label through the listener the form set. */
    private static void command(final Displayable form, String label) throws Exception {
        // getCommands and getCommandListener are non-public in Displayable, so they are reached by
        // reflection with setAccessible.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        Vector all = (Vector) commands.invoke(form);
        final CommandListener l = (CommandListener) listener.invoke(form);
        // Fires the first command whose label matches; if none matches, an AssertionError names
        // the missing label.
        for (int i = 0; i < all.size(); i++) {
            final Command c = (Command) all.elementAt(i);
            if (c.getLabel().equals(label)) {
                onUi(new Runnable() {
                    public void run() {
                        l.commandAction(c, form);
                    }
                });
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    private static Displayable current() {
        // Returns the displayable on screen: an Alert, a Form, or the AppContext canvas when no
        // form is shown.
        return AppContext.getInstance().getDisplay().getCurrent();
    }

    /** Opens a form from the home screen's menu. */
    private static Form open(int id) throws Exception {
        // Rebuilds the home screen so its menu is fresh, then selects the item by id; the cast
        // assumes the item opens a Form.
        Emulator.select(HomeScreen.rebuild(), id);
        return (Form) current();
    }

    private static void search(final String text) throws Exception {
        onUi(new Runnable() {
            public void run() {
                // Calls the search handler on the event thread as if the text had been typed into
                // the search field, which makes the app send a request.
                new SearchFieldHandler().onTextEntered(text, 0);
            }
        });
    }

    /** The lines the server received for this path that contain the text. */
    private static List<String> received(String path, String text) throws Exception {
        List<String> found = new ArrayList<String>();
        // Before any request the log file may not exist; the empty list then counts as nothing
        // received.
        if (!Emulator.server.getLog().exists()) return found;
        for (String line : Files.readAllLines(Emulator.server.getLog().toPath(), StandardCharsets.UTF_8)) {
            // The path must be followed by a space, so "/api" does not also match a longer path
            // such as "/apix".
            if (line.startsWith(path + " ") && line.contains(text)) found.add(line);
        }
        return found;
    }

    /** Fires the command and waits for the alert with this text and then the form again. */
    private static void refused(final Form form, String label, final String text) throws Exception {
        command(form, label);
        Emulator.waitFor("alert " + text, new Emulator.Check() {
            public boolean ok() {
                // The alert must carry exactly this text; afterwards the form must be the current
                // displayable again, showing the input was kept and not sent.
                return current() instanceof Alert && ((Alert) current()).getString().equals(text);
            }
        });
        Emulator.waitFor("the form again", new Emulator.Check() {
            public boolean ok() {
                return current() == form;
            }
        });
    }

    private static void sent(Form form, String label) throws Exception {
        command(form, label);
        Emulator.waitFor("back on the canvas", new Emulator.Check() {
            public boolean ok() {
                // Being back on the AppContext canvas means the form was closed, as it is after a
                // send.
                return current() == AppContext.getInstance();
            }
        });
    }

    @Test
    public void deviceReportGivesTheSessionAndIsSentAgainAfterAnEmptyReply() throws Exception {
        // The server answers the next cid 100 request empty. The app then sets reportState to 0
        // and has no user id yet.
        Emulator.server.answerEmptyOnce("100");
        search("river");
        Emulator.waitFor("first report answered empty", new Emulator.Check() {
            public boolean ok() throws Exception {
                return received("/api", "<cid>100</cid>").size() == 1 && DeviceInfoReporter.reportState == 0;
            }
        });
        // The first report line must carry the expected mt value.
        assertTrue("the report carries the device", received("/api", "<cid>100</cid>").get(0).contains("<mt>U29ueV9Fcmljc3Nvbl8yNDBfMzIw</mt>"));
        assertEquals("", SessionInfo.getInstance().getUserId());

        // A second search makes the app send the report again. This time the answer gives a user
        // id; reportState becomes 2 and the session is stored.
        search("morning");
        Emulator.waitFor("second report answered", new Emulator.Check() {
            public boolean ok() {
                return DeviceInfoReporter.reportState == 2;
            }
        });
        String uid = SessionInfo.getInstance().getUserId();
        assertEquals(2, received("/api", "<cid>100</cid>").size());
        assertFalse(uid.length() == 0);
        // The user URL is the server base, then "/u/", then the user id.
        assertEquals(Emulator.server.getBaseUrl() + "/u/" + uid, SessionInfo.getInstance().userUrl);
        assertTrue("kept in its record store", RecordStoreHelper.exists("session"));

        search("night");
        final String ids = "<uid>" + uid + "</uid><sid>" + SessionInfo.getInstance().getSessionId() + "</sid>";
        Emulator.waitFor("search sent with the session", new Emulator.Check() {
            public boolean ok() throws Exception {
                // With a session present, the request starts with the uid and sid tags, then v
                // 134, cid 110 and the Base64 of the search text.
                return received("/api", ids + "<v>134</v><cid>110</cid><name>" + Base64.getEncoder().encodeToString("night".getBytes())).size() == 1;
            }
        });
        // Still two report lines: a request that has the session sends no new report.
        assertEquals("no report once the session is there", 2, received("/api", "<cid>100</cid>").size());
    }

    @Test
    public void feedbackRefusesShortTextAndPostsTheForm() throws Exception {
        // Opening menu item 3190 adds one to counter slot 38.
        int before = Counter.getInstance().menuCounts[38];
        final Form form = open(3190);
        assertTrue(form instanceof FeedbackForm);
        assertEquals(before + 1, Counter.getInstance().menuCounts[38]);
        ((TextField) form.get(0)).setString("bad");
        // "bad" is refused with alert t058, and no request reaches /feedback.
        refused(form, Strings.get("m047"), Strings.get("t058"));
        assertEquals(0, received("/feedback", "").size());

        ((TextField) form.get(0)).setString("great player");
        ((TextField) form.get(1)).setString("5551234");
        sent(form, Strings.get("m047"));
        Emulator.waitFor("the thank-you tip", new Emulator.Check() {
            public boolean ok() {
                Group tip = (Group) AppContext.getInstance().getCurrentScreen();
                return ((TextContent) tip.getChild(0)).getLabel().getText().equals(Strings.get("t015"));
            }
        });
        Emulator.waitFor("feedback received", new Emulator.Check() {
            public boolean ok() throws Exception {
                // Only the start of the body is matched because the time= value changes on each
                // run; the line below checks the end.
                return received("/feedback", "content=great player&uid=" + SessionInfo.getInstance().getUserId() + "&time=").size() == 1;
            }
        });
        String body = received("/feedback", "").get(0);
        assertTrue(body, body.endsWith("&ch=" + Preferences.getChannelId() + "&mobile=5551234"));
    }

    @Test
    public void recommendNeedsBothFieldsAndSendsThroughSaveTask2() throws Exception {
        // Opening menu item 3180 adds one to counter slot 39.
        int before = Counter.getInstance().menuCounts[39];
        final Form form = open(3180);
        assertTrue(form instanceof PageEditForm);
        assertEquals(before + 1, Counter.getInstance().menuCounts[39]);
        TextField phone = (TextField) form.get(0);
        TextField message = (TextField) form.get(1);
        String text = Strings.get("t061") + SessionInfo.getInstance().userUrl;
        // The message field starts filled with t061 followed by the user URL from the report test.
        assertEquals(text, message.getString());

        // An empty phone number is refused with t063; a phone number with an empty message is
        // refused with t064.
        refused(form, Strings.get("m040"), Strings.get("t063"));
        phone.setString("5550100");
        message.setString("");
        refused(form, Strings.get("m040"), Strings.get("t064"));
        assertEquals(0, received("/recommend", "").size());

        message.setString(text);
        sent(form, Strings.get("m040"));
        Emulator.waitFor("recommendation received", new Emulator.Check() {
            public boolean ok() throws Exception {
                // The body carries the phone number, the message and the user id.
                return received("/recommend", "mobile=5550100&content=" + text + "&uid=" + SessionInfo.getInstance().getUserId()).size() == 1;
            }
        });
    }
}
