package settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Named string settings, kept in the XML file "." + name + ".xml" in the user's home directory.
 */
public class Settings {
  
  /**
   * One object per name for the life of the program; entries are never removed, and access goes
   * through the synchronized getSettings.
   */
  private static Map settingsMap = new HashMap();
  
  private String name;
  private Properties properties = new Properties();
  private boolean changed = false;//a value was changed since the last load or store
  
  private Settings(String name) {
    this.name = name;
  }
  
  /**
   * Returns the same settings object for the same name every time.
   */
  public static synchronized Settings getSettings(String name) {
    Settings settings = (Settings)settingsMap.get(name);
    if (settings == null) {
      settings = new Settings(name);
      settingsMap.put(name, settings);
    }
    return settings;
  }
  
  private File getFile() {
    return new File(System.getProperty("user.home"), "." + name + ".xml");
  }
  
  /**
   * Loading adds the file's keys to those in memory: a key missing from the file keeps its value.
   * A missing file throws, and changed is left as it was.
   */
  public synchronized void loadFromXML() throws IOException {
    InputStream in = new FileInputStream(getFile());
    try {
      properties.loadFromXML(in);
      changed = false;
    } finally {
      in.close();
    }
  }
  
  public synchronized void storeToXML() throws IOException {
    OutputStream out = new FileOutputStream(getFile());
    try {
      properties.storeToXML(out, name);
      changed = false;
    } finally {
      out.close();
    }
  }
  
  public boolean isChanged() {
    return changed;
  }
  
  public String getProperty(String key, String defaultValue) {
    return properties.getProperty(key, defaultValue);
  }
  
  /**
   * Setting the value a key already has is no change.
   */
  public synchronized void setProperty(String key, String value) {
    // Properties.setProperty returns the previous value, null for a new key, so a new key always
    // counts as a change. A null value throws.
    if (!value.equals(properties.setProperty(key, value)))
      changed = true;
  }
  
  /**
   * Gives the default when the key is missing or its value is not a number.
   */
  public int getPropertyAsInt(String key, int defaultValue) {
    try {
      // A missing key gives null, and parseInt(null) throws NumberFormatException, so it falls to
      // the default too.
      return Integer.parseInt(properties.getProperty(key));
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }
  
  public boolean getPropertyAsBoolean(String key, boolean defaultValue) {
    // Any stored text other than "true" (case ignored) reads as false, not as the default.
    return Boolean.valueOf(properties.getProperty(key, Boolean.toString(defaultValue))).booleanValue();
  }
}
