package pelratec;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the AWT windows of a test the way a user would, on the event thread. */
public class Gui
{
  /**
   * Upper limit for every wait in this class.
   */
  private static final long kPatienceMs = 20000;

  /** What the event thread threw, for a test to find. */
  public static final List<Throwable> fErrors = new ArrayList<Throwable>();
  static {
    // Collects exceptions that escape threads without their own handler, the event thread
    // included. Several threads may add at once, hence the lock.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> { synchronized (fErrors) { fErrors.add(e); } });
  }

  /** Runs what may block on a modal dialog in a thread of its own. */
  public static Thread inBackground(Runnable aJob)
  {
    // A daemon thread stuck in a modal dialog does not keep the JVM alive.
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
      // Disposed windows stay in getWindows, so only showing ones count.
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
      // A container of the wanted type is both added and searched, depth-first.
      if (c instanceof Container) found.addAll(all((Container)c, aType));
    }
    return found;
  }

  /** The components inside a container whose class has this simple name. */
  public static List<Component> named(Container aParent, String aSimpleName)
  {
    List<Component> found = new ArrayList<Component>();
    for (Component c : all(aParent, Component.class))
      if (c.getClass().getSimpleName().equals(aSimpleName)) found.add(c);
    return found;
  }

  public static void press(String aLabel) { press(Window.class, aLabel); }

  /** Presses the button with this label in a showing window of this class, and waits until the event
    * thread is idle again (a modal dialog that the press opens keeps the event thread serving). */
  public static void press(Class<? extends Window> aType, String aLabel)
  {
    long end = System.currentTimeMillis() + kPatienceMs;
    while (System.currentTimeMillis() < end) {
      for (Window w : Window.getWindows())
        if (aType.isInstance(w) && w.isShowing())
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

  /** Clicks once at a point of a component. */
  public static void click(Component aTarget, int aX, int aY)
  {
    // Unlike fire, this returns before the click is handled.
    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
      new MouseEvent(aTarget, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, aX, aY, 1, false));
  }

  /** Waits until the condition holds. */
  public static void until(BooleanSupplier aCondition)
  {
    long end = System.currentTimeMillis() + kPatienceMs;
    while (!aCondition.getAsBoolean()) {
      // The condition is tested first, so one that already holds returns without sleeping.
      if (System.currentTimeMillis() > end) throw new AssertionError("waited in vain");
      sleep(50);
    }
  }

  /** Waits until the events queued so far have been handled. */
  public static void idle()
  {
    // The empty task runs after every event queued before it. On the event thread itself
    // invokeAndWait throws.
    try { EventQueue.invokeAndWait(() -> { }); }
    catch (Exception e) { throw new AssertionError(e); }
  }

  public static void sleep(long aMs)
  {
    try { Thread.sleep(aMs); }
    catch (InterruptedException e) { Thread.currentThread().interrupt(); }
  }
}
