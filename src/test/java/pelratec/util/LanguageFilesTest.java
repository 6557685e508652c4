/*
 * Checks the two language files against each other and against the sources: both must hold the
 * same keys, the same ^1 to ^3 placeholders per key and no blank Dutch text, and within each
 * source file the labels the code compares must not read alike unless they belong to a menu item
 * and button of one action. The language files are read as Properties from the working directory,
 * the sources from src/main/java.
 */
package pelratec.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class LanguageFilesTest
{
  private static final String[] kFiles = { "language-english.data", "language-dutch.data" };

  private static Properties load(String aFile) throws Exception
  {
    Properties p = new Properties();
    try (FileInputStream in = new FileInputStream(aFile)) { p.load(in); }
    return p;
  }

  private static List<String> placeholders(String aText)
  {
    List<String> found = new ArrayList<String>();
    // Sorted afterwards, so placeholder order may differ between languages but their count may
    // not.
    Matcher m = Pattern.compile("\\^[1-3]").matcher(aText);
    while (m.find()) found.add(m.group());
    found.sort(null);
    return found;
  }

  @Test
  void bothFilesHoldTheSameKeysWithTheSamePlaceholders() throws Exception
  {
    Properties english = load(kFiles[0]), dutch = load(kFiles[1]);
    assertEquals(new TreeSet<Object>(english.keySet()), new TreeSet<Object>(dutch.keySet()));
    for (Object key : english.keySet()) {
      String e = english.getProperty((String)key), d = dutch.getProperty((String)key);
      assertEquals(placeholders(e), placeholders(d), (String)key);
      assertFalse(d.trim().isEmpty(), (String)key);
    }
    // Differing values here show that the Dutch file is not an untranslated copy.
    assertNotEquals(english.getProperty("messageThisLanguage"), dutch.getProperty("messageThisLanguage"));
  }

  /** Within each source file, the labels that the code tells apart by comparing them must differ;
    * a menu item and a button for the same action may share one. */
  @Test
  void comparedLabelsAreDistinctInEachFile() throws Exception
  {
    // Captures the key in calls such as x.equals(Resources.fMessages.lookup("buttonOK")), which
    // yields buttonOK.
    Pattern compared = Pattern.compile("equals(?:IgnoreCase)?\\s*\\(\\s*[\\w.]*?[mM]essages\\s*\\.\\s*lookup\\s*\\(\\s*\"(\\w+)\"");
    List<Path> sources;
    try (Stream<Path> walk = Files.walk(Path.of("src/main/java"))) {
      sources = walk.filter(p -> p.toString().endsWith(".java")).toList();
    }
    for (String file : kFiles) {
      Properties messages = load(file);
      // ConfirmationBox gets these two from its callers and compares them
      assertNotEquals(messages.getProperty("buttonYes"), messages.getProperty("buttonNo"), file);
      for (Path source : sources) {
        Matcher m = compared.matcher(Files.readString(source));
        // A fresh map per source file, so the same label used in different files is allowed.
        Map<String, String> keyOfLabel = new HashMap<String, String>();
        while (m.find()) {
          String key = m.group(1), label = messages.getProperty(key);
          assertNotNull(label, file + ": " + key);
          assertFalse(label.trim().isEmpty(), file + ": " + key);
          // Lowercased, since an equalsIgnoreCase comparison would confuse labels that differ only
          // in case.
          String other = keyOfLabel.putIfAbsent(label.toLowerCase(), key);
          // menuSave and buttonSave both reduce to Save and may share a label; menuSave and
          // buttonLoad may not.
          if (other != null)
            assertEquals(other.replaceFirst("^(menu|button)", ""), key.replaceFirst("^(menu|button)", ""),
                         file + ", " + source.getFileName() + ": " + other + " and " + key + " read alike");
        }
      }
    }
  }
}
