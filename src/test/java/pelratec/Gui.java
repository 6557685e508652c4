package pelratec;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

/** Drives the AWT windows of a test the way a user would, on the event thread. */
public class Gui
{
  private static final long kPatienceMs = 20000;

  /** Runs what may block on a modal dialog in a thread of its own. */
  public static Thread inBackground(Runnable aJob)
  {
    Thread thread = new Thread(aJob);
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  /** The showing window of this class, once it is there. */
  public static <T extends Window> T window(Class<T> aType)
  {
    long end = System.currentTimeMillis() + kPatienceMs;
    while (System.currentTimeMillis() < end) {
      for (Window w : Window.getWindows())
        if (aType.isInstance(w) && w.isShowing()) return aType.cast(w);
      sleep(50);
    }
    throw new AssertionError("no " + aType.getSimpleName() + " showing");
  }

  /** All components of this class inside a container, in layout order. */
  public static <T extends Component> List<T> all(Container aParent, Class<T> aType)
  {
    List<T> found = new ArrayList<T>();
    for (Component c : aParent.getComponents()) {
      if (aType.isInstance(c)) found.add(aType.cast(c));
      if (c instanceof Container) found.addAll(all((Container)c, aType));
    }
    return found;
  }

  /** Presses the button with this label in a showing window, and waits until the event thread is idle
    * again (a modal dialog that the press opens keeps the event thread serving). */
  public static void press(String aLabel)
  {
    long end = System.currentTimeMillis() + kPatienceMs;
    while (System.currentTimeMillis() < end) {
      for (Window w : Window.getWindows())
        if (w.isShowing())
          for (Button b : all(w, Button.class))
            if (b.getLabel().equals(aLabel) && b.isEnabled()) {
              fire(b, aLabel);
              return;
            }
      sleep(50);
    }
    throw new AssertionError("no button [" + aLabel + "] showing");
  }

  /** Sends an action event to a component, as pressing it or typing Enter in it does. */
  public static void fire(Component aTarget, String aCommand)
  {
    EventQueue.invokeLater(() -> aTarget.dispatchEvent(new ActionEvent(aTarget, ActionEvent.ACTION_PERFORMED, aCommand)));
    idle();
  }

  /** Waits until the events queued so far have been handled. */
  public static void idle()
  {
    try { EventQueue.invokeAndWait(() -> { }); }
    catch (Exception e) { throw new AssertionError(e); }
  }

  public static void sleep(long aMs)
  {
    try { Thread.sleep(aMs); }
    catch (InterruptedException e) { Thread.currentThread().interrupt(); }
  }
}
