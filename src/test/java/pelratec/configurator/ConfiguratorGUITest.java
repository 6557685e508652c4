/*
 * Drives the configurator window through the Gui helpers against the real pelratec2000.ini,
 * checking that a preset button, a typed field, saving and restoring defaults each reach the
 * static Resources fields. The ini text is read first and written back in the finally block, so
 * the settings saved here never outlast the test.
 */
package pelratec.configurator;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.TextField;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import pelratec.Gui;
import pelratec.resources.Resources;
import pelratec.util.Messages;

class ConfiguratorGUITest
{
  @Test
  void savesWhatWasSetAndAppliesPresetsAndDefaults() throws Exception
  {
    Path ini = Path.of("pelratec2000.ini");
    // Kept so the finally block can put the file back as it was, since "Save settings" below
    // rewrites it.
    String original = Files.readString(ini);
    Resources resources = new Resources();
    resources.loadConfiguration();
    Resources.fMessages = new Messages("language-english.data");
    Gui.inBackground(() -> new ConfiguratorGUI());
    Gui.press("OK");
    ConfiguratorGUI gui = Gui.window(ConfiguratorGUI.class);
    try {
      Gui.press("1024x768");
      assertEquals(1024, Resources.fnvXSize);
      assertEquals(725, Resources.fvisYSize);

      List<TextField> fields = Gui.all(gui, TextField.class);
      TextField modelerWidth = fields.get(0);
      modelerWidth.setText("-900");
      // Gui.fire sends the field's action as Enter would; the test expects the negative width -900
      // to be taken as 900 and written back into the field.
      Gui.fire(modelerWidth, "-900");
      assertEquals(900, Resources.fnmXSize);
      assertEquals("900", modelerWidth.getText());

      Gui.press("Save settings");
      Gui.press("OK");
      // Zeroed so that the values checked after reloading can only have come from the saved file.
      Resources.fnmXSize = 0;
      Resources.fnvXSize = 0;
      resources.loadConfiguration();
      assertEquals(900, Resources.fnmXSize);
      assertEquals(1024, Resources.fnvXSize);

      Gui.press("Restore defaults");
      assertEquals(Resources.knmDefault800x600XSize, Resources.fnmXSize);
      assertEquals("800", modelerWidth.getText());
    }
    finally {
      gui.dispose();
      Files.writeString(ini, original);
    }
  }
}
