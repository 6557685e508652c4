/*
 * Builds an AWT window for viewing and editing the display and about-box settings of four tools:
 * the network modeler, the network viewer, the visualizer and the remote control. Every value
 * lives in static fields of Resources. Each input box or check box reads its field through
 * update() and writes it back from its own listener. The outer frame handles the buttons:
 * resolution presets, restore defaults, about, save and quit. fChanged records unsaved edits so
 * that closing the window can offer to save before the process exits.
 */
package pelratec.configurator;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;

import pelratec.resources.Resources;
import pelratec.util.AboutBox;
import pelratec.util.ConfirmationBox;
import pelratec.util.MessageBox;
import pelratec.util.Messages;

// To provide interactive configuration.
public class ConfiguratorGUI extends Frame
	implements WindowListener, ActionListener
{
	// ------------- Attributes --------------

	// Resources.
	private Resources fResources = new Resources();

	// Configuration window size.
	private int fWinXSize = Resources.fcfgXSize;
	/**
	 * Initial frame size from Resources. The later pack() call resizes the frame to the preferred
	 * size of its components, so the size finally shown comes from the layout.
	 */
	private int fWinYSize = Resources.fcfgYSize;

	// Messages.
	private Messages fMessages = Resources.fMessages;

	// ------------- Constants for checkboxes and inputboxes ------------

	// Network viewer.
	private final int knvXSize = 1;
	private final int knvYSize = 2;
	private final int knvUpdateDelayMs = 3;
	private final int knvUpdateSteps = 4;
	/**
	 * Ids 5, 12, 15 and 20 belong to check boxes and the rest to input boxes. Both inner classes
	 * compare their stored id against these fields in if-else chains, so every id must stay
	 * distinct. A new parameter needs its own id plus a branch in each chain of its kind.
	 */
	private final int knvShowAboutBox = 5;
	// Network manager.
	private final int knmXSize = 6;
	private final int knmYSize = 7;
	private final int knmLegendXSize = 8;
	private final int knmLegendYSize = 9;
	private final int knmPixelsToMove = 10;
	private final int knmSelectionProximity = 11;
	/**
	 * An id that matches no branch leaves a box's text untouched, and its listener writes nothing
	 * to Resources.
	 */
	private final int knmShowAboutBox = 12;
	// Remote control.
	private final int krcXSize = 13;
	private final int krcYSize = 14;
	private final int krcShowAboutBox = 15;
	// Vizualizer.
	private final int kvisXSize = 16;
	private final int kvisYSize = 17;
	private final int kvisLegendXSize = 18;
	private final int kvisLegendYSize = 19;
	private final int kvisShowAboutBox = 20;

	// ----------------- Input/output --------------------------------

	// Network viewer.
	private CfgInputBox fCfgnvXSize, fCfgnvYSize;
	/**
	 * All twenty widget fields are assigned in the constructor; updateAll dereferences every one
	 * of them.
	 */
	private CfgInputBox	fCfgnvUpdateDelayMs, fCfgnvUpdateSteps;
	private CfgCheckBox fCfgnvShowAboutBox;
	// Network manager.
	private CfgInputBox fCfgnmXSize, fCfgnmYSize;
	private CfgInputBox fCfgnmLegendXSize, fCfgnmLegendYSize;
	private CfgInputBox fCfgnmPixelsToMove, fCfgnmSelectionProximity;
	private CfgCheckBox fCfgnmShowAboutBox;
	// Remote control.
	private CfgInputBox fCfgrcXSize, fCfgrcYSize;
	private CfgCheckBox fCfgrcShowAboutBox;
	// Vizualizer.
	private CfgInputBox fCfgvisXSize, fCfgvisYSize;
	private CfgInputBox fCfgvisLegendXSize, fCfgvisLegendYSize;
	private CfgCheckBox fCfgvisShowAboutBox;

	// Has something changed?
	private boolean fChanged = false;

	// -------------- Constructor and GUI ---------------------------

	public ConfiguratorGUI()
	{
		// Set fonts. They can be changed by modifying "Messages".
		setFont(new Font(fMessages.lookup("textFontName"), Font.PLAIN, 14));

		// Main window attributes.
		setSize(fWinXSize, fWinYSize);
		// The grid's cells are sized for its fixed rows, so the frame is not user-resizable.
		setResizable(false);
		setLocation(0,0);
		setTitle(fMessages.lookup("textConfiguratorWindowTitle"));
		setBackground(Color.lightGray);
		setForeground(Color.black);
		// The icon is read by file name, relative to the working directory. If the file is absent,
		// getImage does not throw; the icon just fails to load.
		setIconImage(Toolkit.getDefaultToolkit().getImage("M2000Icon.jpg"));
		// The settings grid goes North and the button block goes South.
		setLayout(new BorderLayout());

		// Create containers.
		Panel mainPanel = new Panel();
		// GridLayout fills cells left to right, row by row, so the order of the add calls below is
		// the layout. The left column pair holds the modeler entries and then the remote-control
		// entries, and the right pair holds the viewer entries and then the visualizer entries.
		// Adding or removing one component shifts every later cell. The 52 components fill 13
		// rows, and row 14 stays empty.
		mainPanel.setLayout(new GridLayout(14,4));
		Panel buttonsPanel1 = new Panel();
		buttonsPanel1.setLayout(new GridLayout(1,3));
		Panel buttonsPanel2 = new Panel();
		// Holds four buttons in add order: restore defaults, about, save and quit.
		buttonsPanel2.setLayout(new GridLayout(2,2));
		Panel buttonsPanel = new Panel();
		// Stacks the three resolution presets above the 2x2 block of other buttons.
		buttonsPanel.setLayout(new BorderLayout());

		// ------------ Add components to containers --------------------

		mainPanel.add(new Label());
		// The section headings use literal text instead of Messages lookups, and they keep the
		// bold 18-point variant of the configured font.
		Label nmLabel = new Label("Network Modeler", Label.CENTER);
		nmLabel.setFont(new Font(fMessages.lookup("textFontName"),
								 Font.BOLD, 18));
		mainPanel.add(nmLabel);
		mainPanel.add(new Label());

		Label nvLabel = new Label("Network Viewer", Label.CENTER);
		nvLabel.setFont(new Font(fMessages.lookup("textFontName"),
								 Font.BOLD, 18));
		mainPanel.add(nvLabel);

		mainPanel.add(new Label(fMessages.lookup("textnmXSize") + " : ",
								Label.RIGHT));
		// Each box shows the value Resources holds at the moment the frame is built.
		fCfgnmXSize = new CfgInputBox(this, knmXSize);
		mainPanel.add(fCfgnmXSize);

		mainPanel.add(new Label(fMessages.lookup("textnvXSize") + " : ",
								Label.RIGHT));
		fCfgnvXSize = new CfgInputBox(this, knvXSize);
		mainPanel.add(fCfgnvXSize);

		mainPanel.add(new Label(fMessages.lookup("textnmYSize") + " : ",
								Label.RIGHT));
		fCfgnmYSize = new CfgInputBox(this, knmYSize);
		mainPanel.add(fCfgnmYSize);

		mainPanel.add(new Label(fMessages.lookup("textnvYSize") + " : ",
								Label.RIGHT));
		fCfgnvYSize = new CfgInputBox(this, knvYSize);
		mainPanel.add(fCfgnvYSize);

		mainPanel.add(new Label(fMessages.lookup("textnmLegendXSize") + " : ",
								Label.RIGHT));
		fCfgnmLegendXSize = new CfgInputBox(this, knmLegendXSize);
		mainPanel.add(fCfgnmLegendXSize);

		mainPanel.add(new Label(fMessages.lookup("textnvUpdateDelayMs") +
								" : ", Label.RIGHT));
		fCfgnvUpdateDelayMs = new CfgInputBox(this, knvUpdateDelayMs);
		mainPanel.add(fCfgnvUpdateDelayMs);

		mainPanel.add(new Label(fMessages.lookup("textnmLegendYSize") +
								" : ", Label.RIGHT));
		fCfgnmLegendYSize = new CfgInputBox(this, knmLegendYSize);
		mainPanel.add(fCfgnmLegendYSize);

		mainPanel.add(new Label(fMessages.lookup("textnvUpdateSteps") +
								" : ", Label.RIGHT));
		fCfgnvUpdateSteps = new CfgInputBox(this, knvUpdateSteps);
		mainPanel.add(fCfgnvUpdateSteps);

		mainPanel.add(new Label(fMessages.lookup("textnmPixelsToMove") +
								" : ", Label.RIGHT));
		fCfgnmPixelsToMove = new CfgInputBox(this, knmPixelsToMove);
		mainPanel.add(fCfgnmPixelsToMove);

		mainPanel.add(new Label(fMessages.lookup("textnvShowAboutBox") +
								" : ", Label.RIGHT));
		fCfgnvShowAboutBox = new CfgCheckBox(this, knvShowAboutBox);
		mainPanel.add(fCfgnvShowAboutBox);

		mainPanel.add(new Label(fMessages.lookup("textnmSelectionProximity")+
								" : ", Label.RIGHT));
		fCfgnmSelectionProximity =
			new CfgInputBox(this, knmSelectionProximity);
		mainPanel.add(fCfgnmSelectionProximity);

		// These two blanks fill columns three and four of row six, because the viewer column has
		// no sixth entry.
		mainPanel.add(new Label());

		mainPanel.add(new Label());
		mainPanel.add(new Label(fMessages.lookup("textnmShowAboutBox") +
								" : ", Label.RIGHT));
		fCfgnmShowAboutBox = new CfgCheckBox(this, knmShowAboutBox);
		mainPanel.add(fCfgnmShowAboutBox);
		mainPanel.add(new Label());

		// This heading lands in column four, beside the modeler's about-box choice, so the
		// visualizer entries below occupy columns three and four.
		Label visLabel = new Label("Visualizer", Label.CENTER);
		visLabel.setFont(new Font(fMessages.lookup("textFontName"),
								 Font.BOLD, 18));
		mainPanel.add(visLabel);

		mainPanel.add(new Label());
		mainPanel.add(new Label());
		mainPanel.add(new Label(fMessages.lookup("textvisXSize") + " : ",
								Label.RIGHT));
		fCfgvisXSize = new CfgInputBox(this, kvisXSize);
		mainPanel.add(fCfgvisXSize);

		// A blank plus this heading put "Remote Control" in column two, on the same row as the
		// visualizer height entry.
		mainPanel.add(new Label());
		Label rcLabel = new Label("Remote Control", Label.CENTER);
		rcLabel.setFont(new Font(fMessages.lookup("textFontName"),
								 Font.BOLD, 18));
		mainPanel.add(rcLabel);

		mainPanel.add(new Label(fMessages.lookup("textvisYSize") + " : ",
								Label.RIGHT));
		fCfgvisYSize = new CfgInputBox(this, kvisYSize);
		mainPanel.add(fCfgvisYSize);

		mainPanel.add(new Label(fMessages.lookup("textrcXSize") + " : ",
								Label.RIGHT));
		fCfgrcXSize = new CfgInputBox(this, krcXSize);
		mainPanel.add(fCfgrcXSize);

		mainPanel.add(new Label(fMessages.lookup("textvisLegendXSize") +
								" : ", Label.RIGHT));
		fCfgvisLegendXSize = new CfgInputBox(this, kvisLegendXSize);
		mainPanel.add(fCfgvisLegendXSize);

		mainPanel.add(new Label(fMessages.lookup("textrcYSize") + " : ",
								Label.RIGHT));
		fCfgrcYSize = new CfgInputBox(this, krcYSize);
		mainPanel.add(fCfgrcYSize);

		mainPanel.add(new Label(fMessages.lookup("textvisLegendYSize") +
								" : ", Label.RIGHT));
		fCfgvisLegendYSize = new CfgInputBox(this, kvisLegendYSize);
		mainPanel.add(fCfgvisLegendYSize);

		mainPanel.add(new Label(fMessages.lookup("textrcShowAboutBox") +
								" : ", Label.RIGHT));
		fCfgrcShowAboutBox = new CfgCheckBox(this, krcShowAboutBox);
		mainPanel.add(fCfgrcShowAboutBox);

		mainPanel.add(new Label(fMessages.lookup("textvisShowAboutBox")+
								" : ", Label.RIGHT));
		fCfgvisShowAboutBox = new CfgCheckBox(this, kvisShowAboutBox);
		mainPanel.add(fCfgvisShowAboutBox);

		// These four blanks fill row 13, keeping the button block visually separated from the last
		// settings row.
		mainPanel.add(new Label());
		mainPanel.add(new Label());
		mainPanel.add(new Label());
		mainPanel.add(new Label());

		// No action command is set, so AWT reports the button label as the command.
		// actionPerformed identifies each button by comparing it with the same Messages lookup.
		Button b800=new Button(fMessages.lookup("button800x600"));
		b800.addActionListener(this);
		buttonsPanel1.add(b800);
		Button b1024=new Button(fMessages.lookup("button1024x768"));
		b1024.addActionListener(this);
		buttonsPanel1.add(b1024);
		Button b1280=new Button(fMessages.lookup("button1280x1024"));
		b1280.addActionListener(this);
		buttonsPanel1.add(b1280);

		Button bDefaults=new Button(fMessages.lookup("buttonRestoreDefaults"));
		bDefaults.addActionListener(this);
		buttonsPanel2.add(bDefaults);
		Button bAbout=new Button(fMessages.lookup("buttonAbout"));
		bAbout.addActionListener(this);
		buttonsPanel2.add(bAbout);
		Button bSave=new Button(fMessages.lookup("buttonSaveSettings"));
		bSave.addActionListener(this);
		buttonsPanel2.add(bSave);
		Button bQuit=new Button(fMessages.lookup("buttonQuit"));
		// Marks the quit button, which ends the process through windowClosing.
		bQuit.setBackground(Color.red);
		bQuit.addActionListener(this);
		buttonsPanel2.add(bQuit);

		// The string constraints are BorderLayout region names.
		buttonsPanel.add("North",buttonsPanel1);
		buttonsPanel.add("South",buttonsPanel2);

		add("North", mainPanel);
		add("South",buttonsPanel);

		// Listens for "window events".
		addWindowListener(this);

		// Display window.
		pack();
		// pack() fixes the final size before show() makes the frame visible. The about box then
		// opens over a window that is already displayed.
		show();

		// Display "About" box.
		new AboutBox(this, "Configurator");
	}

	// ---------------- WindowListener methods --------------------

	public void
	windowOpened(WindowEvent e)
	{ }

	/**
	 * Runs from the window's close control and from the quit button. When there are unsaved edits,
	 * the user is asked first, and saveSettings runs only if the box reports confirmation.
	 */
	public void
	windowClosing(WindowEvent e)
	{
		// Ask to save changes if any.
		if (fChanged)
			if (new ConfirmationBox(this,
									fMessages.lookup("messageSaveSettings"),
									fMessages.lookup("buttonYes"),
									fMessages.lookup("buttonNo"))
				.confirmed())
				saveSettings();

		// Ends the JVM with status 0 whether the user declined or the save failed. Edits that were
		// not saved are lost.
		System.exit(0);
	}

	/**
	 * The remaining WindowListener callbacks are required by the interface and do nothing.
	 */
	public void windowClosed(WindowEvent e) { }
	public void windowIconified(WindowEvent e) { }
	public void windowDeiconified(WindowEvent e) { }
	public void windowActivated(WindowEvent e) { }
	public void windowDeactivated(WindowEvent e) { }

	// ---------------- ActionListener methods -------------------

	// Perform actions. Buttons pressed.
	public void
	actionPerformed(ActionEvent ae)
	{
		// This compares the command with localized labels, so renaming a Messages entry changes
		// which text is matched here.
		String command = ae.getActionCommand();

		// The tests are separate ifs, not an else chain, so two buttons with identical label text
		// would both trigger their actions.
		if (command.equals(fMessages.lookup("button800x600") ))
		{
			// Use values for 800x600 displays.
			Resources.fnvXSize = Resources.knvDefault800x600XSize;
			Resources.fnvYSize = Resources.knvDefault800x600YSize;
			Resources.fnmXSize = Resources.knmDefault800x600XSize;
			Resources.fnmYSize = Resources.knmDefault800x600YSize;
			Resources.frcXSize = Resources.krcDefault800x600XSize;
			Resources.frcYSize = Resources.krcDefault800x600YSize;
			Resources.fvisXSize = Resources.kvisDefault800x600XSize;
			Resources.fvisYSize = Resources.kvisDefault800x600YSize;
			// Only the eight window sizes change with a preset; legend sizes, delays, steps, move
			// distance, proximity and about-box flags keep their values.
			fChanged = true;
			// Assigning Resources fields does not touch the widgets, so every box re-reads its
			// field here.
			updateAll();
		}

		if (command.equals(fMessages.lookup("button1024x768") ))
		{
			// Use values for 1024x768 displays.
			Resources.fnvXSize = Resources.knvDefault1024x768XSize;
			Resources.fnvYSize = Resources.knvDefault1024x768YSize;
			Resources.fnmXSize = Resources.knmDefault1024x768XSize;
			Resources.fnmYSize = Resources.knmDefault1024x768YSize;
			Resources.frcXSize = Resources.krcDefault1024x768XSize;
			Resources.frcYSize = Resources.krcDefault1024x768YSize;
			Resources.fvisXSize = Resources.kvisDefault1024x768XSize;
			Resources.fvisYSize = Resources.kvisDefault1024x768YSize;
			fChanged = true;
			updateAll();
		}

		if (command.equals(fMessages.lookup("button1280x1024")))
		{
			// Use values for 1280x1024 displays.
			Resources.fnvXSize = Resources.knvDefault1280x1024XSize;
			Resources.fnvYSize = Resources.knvDefault1280x1024YSize;
			Resources.fnmXSize = Resources.knmDefault1280x1024XSize;
			Resources.fnmYSize = Resources.knmDefault1280x1024YSize;
			Resources.frcXSize = Resources.krcDefault1280x1024XSize;
			Resources.frcYSize = Resources.krcDefault1280x1024YSize;
			Resources.fvisXSize = Resources.kvisDefault1280x1024XSize;
			Resources.fvisYSize = Resources.kvisDefault1280x1024YSize;
			fChanged = true;
			updateAll();
		}

		if (command.equals(fMessages.lookup("buttonRestoreDefaults")))
		{
			// Use default values.
			// Network viewer.
			Resources.fnvXSize = Resources.knvDefault800x600XSize;
			Resources.fnvYSize = Resources.knvDefault800x600YSize;
			Resources.fnvUpdateDelayMs = Resources.knvDefaultUpdateDelayMs;
			Resources.fnvUpdateSteps = Resources.knvDefaultUpdateSteps;
			Resources.fnvShowAboutBox = Resources.knvDefaultShowAboutBox;
			// Network manager.
			Resources.fnmXSize = Resources.knmDefault800x600XSize;
			Resources.fnmYSize = Resources.knmDefault800x600YSize;
			Resources.fnmLegendXSize = Resources.knmDefaultLegendXSize;
			Resources.fnmLegendYSize = Resources.knmDefaultLegendYSize;
			Resources.fnmPixelsToMove = Resources.knmDefaultPixelsToMove;
			Resources.fnmSelectionProximity = Resources.knmDefaultSelectionProximity;
			Resources.fnmShowAboutBox = Resources.knmDefaultShowAboutBox;
			// Remote control.
			Resources.frcXSize = Resources.krcDefault800x600XSize;
			Resources.frcYSize = Resources.krcDefault800x600YSize;
			Resources.frcShowAboutBox = Resources.krcDefaultShowAboutBox;
			// Visualizer.
			Resources.fvisXSize = Resources.kvisDefault800x600XSize;
			Resources.fvisYSize = Resources.kvisDefault800x600YSize;
			Resources.fvisLegendXSize = Resources.kvisDefaultLegendXSize;
			Resources.fvisLegendYSize = Resources.kvisDefaultLegendYSize;
			Resources.fvisShowAboutBox = Resources.kvisDefaultShowAboutBox;
			fChanged = true;
			updateAll();
		}

		if (command.equals(fMessages.lookup("buttonAbout")))
		{
			// Opens the same about box that appears at startup.
			new AboutBox(this, "Configurator");
		}

		if (command.equals(fMessages.lookup("buttonSaveSettings")))
		{
			// A successful save clears the changed flag, so closing without further edits no
			// longer asks to save; a failed one keeps it.
			saveSettings();
		}

		// The event argument is unused by windowClosing, so null is passed.
		if (command.equals(fMessages.lookup("buttonQuit")))
			windowClosing(null);
	}

	// Update configuration checkboxes and inputboxes.
	private void
	updateAll()
	{
		// The order does not matter; each call reads only its own Resources field and refreshes
		// its own widget.
		fCfgnvXSize.update();
		fCfgnvYSize.update();
		fCfgnvUpdateDelayMs.update();
		fCfgnvUpdateSteps.update();
		fCfgnvShowAboutBox.update();
		fCfgnmXSize.update();
		fCfgnmYSize.update();
		fCfgnmLegendXSize.update();
		fCfgnmLegendYSize.update();
		fCfgnmPixelsToMove.update();
		fCfgnmSelectionProximity.update();
		fCfgnmShowAboutBox.update();
		fCfgrcXSize.update();
		fCfgrcYSize.update();
		fCfgrcShowAboutBox.update();
		fCfgvisXSize.update();
		fCfgvisYSize.update();
		fCfgvisLegendXSize.update();
		fCfgvisLegendYSize.update();
		fCfgvisShowAboutBox.update();
	}

	// Save configuration.
	private void
	saveSettings()
	{
		try {
			// Writes the current static values; only IOException is handled, and any other
			// exception propagates to the caller.
			fResources.saveConfiguration();
			// The flag is cleared only after saveConfiguration returns normally.
			fChanged = false;
			new MessageBox(this, fMessages.lookup("messageSettingsSaved"),
						   false);
		} catch (IOException e) {
			// The second argument distinguishes this error box from the confirmation shown on
			// success; fChanged stays true.
			new MessageBox(this, fMessages.lookup("errorSettingsNotSaved"),
						   true);
		}
	}

	// ============== Inner class =========================

	// Inner class. To simplify changing configuration.
	private static class CfgInputBox extends TextField
		implements ActionListener
	{
		// Back-reference to "ConfiguratorGUI" object.
		private final ConfiguratorGUI gui;
		/**
		 * Id from the outer class's constants, choosing which Resources field this box shows and
		 * edits.
		 */
		private int fInputBox;

		// Constructor.
		public CfgInputBox(ConfiguratorGUI gui, int inputbox)
		{
			this.gui = gui;
			this.fInputBox = inputbox;
			// Fills the text before the listener is attached, so the initial setText cannot feed
			// back into actionPerformed.
			update();
			// A TextField fires an action event only when Enter is pressed. Text typed without
			// Enter never reaches Resources and is overwritten by the next update().
			this.addActionListener(this);
		}

		// Show the current value of the configured parameter.
		// Synchronized!
		public synchronized void
		update()
		{
			// Network viewer.
			if (fInputBox == gui.knvXSize)
				setText(String.valueOf(Resources.fnvXSize));
			else if (fInputBox ==	gui.knvYSize)
				setText(String.valueOf(Resources.fnvYSize));
			else if (fInputBox ==	gui.knvUpdateDelayMs)
				setText(String.valueOf(Resources.fnvUpdateDelayMs));
			else if (fInputBox ==	gui.knvUpdateSteps)
				setText(String.valueOf(Resources.fnvUpdateSteps));
			// Network modeler.
			else if (fInputBox ==	gui.knmXSize)
				setText(String.valueOf(Resources.fnmXSize));
			else if (fInputBox ==	gui.knmYSize)
				setText(String.valueOf(Resources.fnmYSize));
			else if (fInputBox == gui.knmLegendXSize)
				setText(String.valueOf(Resources.fnmLegendXSize));
			else if (fInputBox == gui.knmLegendYSize)
				setText(String.valueOf(Resources.fnmLegendYSize));
			else if (fInputBox == gui.knmPixelsToMove)
				setText(String.valueOf(Resources.fnmPixelsToMove));
			else if (fInputBox == gui.knmSelectionProximity)
				setText(String.valueOf(Resources.fnmSelectionProximity));
			// Remote control.
			else if (fInputBox ==	gui.krcXSize)
				setText(String.valueOf(Resources.frcXSize));
			else if (fInputBox ==	gui.krcYSize)
				setText(String.valueOf(Resources.frcYSize));
			// Visualizer.
			else if (fInputBox ==	gui.kvisXSize)
				setText(String.valueOf(Resources.fvisXSize));
			else if (fInputBox ==	gui.kvisYSize)
				setText(String.valueOf(Resources.fvisYSize));
			else if (fInputBox == gui.kvisLegendXSize)
				setText(String.valueOf(Resources.fvisLegendXSize));
			else if (fInputBox == gui.kvisLegendYSize)
				setText(String.valueOf(Resources.fvisLegendYSize));
		}

		// Process actionEvents on configuration inputboxes.
		// Update these parameters.
		public void
		actionPerformed(ActionEvent ae)
		{
			// Holds the parsed entry, or the stored value when parsing fails.
			int valueint = 0;
			try {
				// The action command of a TextField is its text, parsed as a decimal int. For
				// example, "250" gives 250 and "-40" gives -40, while "abc", "12.5", " 12" or an
				// empty entry throw and restore the stored value. The changed flag is set
				// afterwards even then.
				valueint = new Integer(ae.getActionCommand()).intValue();
			} catch (NumberFormatException e) {
				// Error, so keep previous value.
				// Network viewer.
				if (fInputBox == gui.knvXSize)
					valueint = Resources.fnvXSize;
				else if (fInputBox == gui.knvYSize)
					valueint = Resources.fnvYSize;
				else if (fInputBox == gui.knvUpdateDelayMs)
					valueint = Resources.fnvUpdateDelayMs;
				else if (fInputBox == gui.knvUpdateSteps)
					valueint = Resources.fnvUpdateSteps;
				// Network modeler.
				else if (fInputBox == gui.knmXSize)
					valueint = Resources.fnmXSize;
				else if (fInputBox == gui.knmYSize)
					valueint = Resources.fnmYSize;
				else if (fInputBox == gui.knmLegendXSize)
					valueint = Resources.fnmLegendXSize;
				else if (fInputBox == gui.knmLegendYSize)
					valueint = Resources.fnmLegendYSize;
				else if (fInputBox == gui.knmPixelsToMove)
					valueint = Resources.fnmPixelsToMove;
				else if (fInputBox == gui.knmSelectionProximity)
					valueint = Resources.fnmSelectionProximity;
				// Remote control.
				else if (fInputBox == gui.krcXSize)
					valueint = Resources.frcXSize;
				else if (fInputBox == gui.krcYSize)
					valueint = Resources.frcYSize;
				// Visualizer.
				else if (fInputBox == gui.kvisXSize)
					valueint = Resources.fvisXSize;
				else if (fInputBox == gui.kvisYSize)
					valueint = Resources.fvisYSize;
				else if (fInputBox == gui.kvisLegendXSize)
					valueint = Resources.fvisLegendXSize;
				else if (fInputBox == gui.kvisLegendYSize)
					valueint = Resources.fvisLegendYSize;
			}

			// If some constraint is not fulfilled (e.g., negative)
			// we just set the parameter to its absolute value.
			// Network viewer.
			if (fInputBox == gui.knvXSize)
			{
				// Negative entries are stored as their magnitude, so "-800" becomes 800, and zero
				// is accepted as is. The same rule repeats in each branch below.
				if (valueint < 0) valueint = Math.abs(valueint);
				Resources.fnvXSize = valueint;
			}
			else if (fInputBox == gui.knvYSize)
			{
				if (valueint < 0) valueint = Math.abs(valueint);
				Resources.fnvYSize = valueint;
			}
			else if (fInputBox == gui.knvUpdateDelayMs)
			{
				if (valueint < 0) valueint = Math.abs(valueint);
				// The delay entry takes the same absolute-value rule as the sizes; "-50" is stored
				// as 50.
				Resources.fnvUpdateDelayMs = valueint;
			}
			else if (fInputBox == gui.knvUpdateSteps)
			{
				if (valueint < 0) valueint = Math.abs(valueint);
				// Steps are stored the same way; "0" is kept as 0.
				Resources.fnvUpdateSteps = valueint;
			}
			// Network modeler.
			else if (fInputBox == gui.knmXSize)
			{
				if (valueint < 0) valueint = Math.abs(valueint);
				Resources.fnmXSize = valueint;
			}
			else if (fInputBox == gui.knmYSize)
			{
				if (valueint < 0) valueint = Math.abs(valueint);
				Resources.fnmYSize = valueint;
			}
			else if (fInputBox == gui.knmLegendXSize)
			{
				if (valueint < 0) valueint = Math.abs(valueint);
				Resources.fnmLegendXSize = valueint;
			}
			else if (fInputBox == gui.knmLegendYSize)
			{
				if (valueint < 0) valueint = Math.abs(valueint);
				Resources.fnmLegendYSize = valueint;
			}
			else if (fInputBox == gui.knmPixelsToMove)
			{
				if (valueint < 0) valueint = Math.abs(valueint);
				// The move distance follows the same rule.
				Resources.fnmPixelsToMove = valueint;
			}
			else if (fInputBox == gui.knmSelectionProximity)
			{
				if (valueint < 0) valueint = Math.abs(valueint);
				// The proximity follows the same rule.
				Resources.fnmSelectionProximity = valueint;
			}
			// Remote control.
			else if (fInputBox == gui.krcXSize)
			{
				if (valueint < 0) valueint = Math.abs(valueint);
				Resources.frcXSize = valueint;
			}
			else if (fInputBox == gui.krcYSize)
			{
				if (valueint < 0) valueint = Math.abs(valueint);
				Resources.frcYSize = valueint;
			}
			// Visualizer.
			else if (fInputBox == gui.kvisXSize)
			{
				if (valueint < 0) valueint = Math.abs(valueint);
				// The visualizer width follows the same rule.
				Resources.fvisXSize = valueint;
			}
			else if (fInputBox == gui.kvisYSize)
			{
				if (valueint < 0) valueint = Math.abs(valueint);
				Resources.fvisYSize = valueint;
			}
			else if (fInputBox == gui.kvisLegendXSize)
			{
				if (valueint < 0) valueint = Math.abs(valueint);
				Resources.fvisLegendXSize = valueint;
			}
			else if (fInputBox == gui.kvisLegendYSize)
			{
				if (valueint < 0) valueint = Math.abs(valueint);
				// The last branch; after the chain, the flag is raised and the text is refreshed,
				// so the box shows the stored, possibly sign-flipped or restored, number.
				Resources.fvisLegendYSize = valueint;
			}

			// Flag that parameters changed.
			gui.fChanged = true;

			// Update inputBoxes to ensure that parameters are right.
			update();
		}

	}

	// ============== Another inner class ===========================

	private static class CfgCheckBox extends Checkbox implements ItemListener
	{
		// Back-reference to "ConfiguratorGUI" object.
		private final ConfiguratorGUI gui;
		/**
		 * Id from the outer class's constants, choosing which about-box flag this check box
		 * mirrors.
		 */
		private int fCheckBox;

		public CfgCheckBox(ConfiguratorGUI gui, int checkbox)
		{
			// The listener is attached before update(), but programmatic setState in AWT does not
			// fire item events, so the initial sync cannot toggle the flag.
			this.gui = gui;
			this.fCheckBox = checkbox;

			// React when checkbox changes.
			addItemListener(this);

			// Set label according to initial value.
			update();
		}

		/**
		 * Sets the box's tick and its "(Yes)"/"(No)" label from the matching Resources flag.
		 * Presets, restore and the item listener all call it to resync.
		 */
		public synchronized void
		update()
		{
			// Network viewer.
			if (fCheckBox == gui.knvShowAboutBox)
			{
				setState(Resources.fnvShowAboutBox);
				if (Resources.fnvShowAboutBox)
					setLabel("(" + gui.fMessages.lookup("textYes") + ")");
				else setLabel("(" + gui.fMessages.lookup("textNo") + ")");
			}
			// Network modeler.
			else if (fCheckBox == gui.knmShowAboutBox)
			{
				setState(Resources.fnmShowAboutBox);
				if (Resources.fnmShowAboutBox)
					setLabel("(" + gui.fMessages.lookup("textYes") + ")");
				else setLabel("(" + gui.fMessages.lookup("textNo") + ")");
			}
			// Remote control.
			else if (fCheckBox == gui.krcShowAboutBox)
			{
				setState(Resources.frcShowAboutBox);
				if (Resources.frcShowAboutBox)
					setLabel("(" + gui.fMessages.lookup("textYes") + ")");
				else setLabel("(" + gui.fMessages.lookup("textNo") + ")");
			}
			// Visualizer.
			else if (fCheckBox == gui.kvisShowAboutBox)
			{
				setState(Resources.fvisShowAboutBox);
				if (Resources.fvisShowAboutBox)
					setLabel("(" + gui.fMessages.lookup("textYes") + ")");
				else setLabel("(" + gui.fMessages.lookup("textNo") + ")");
			}
		}

		public void
		itemStateChanged(ItemEvent ie)
		{
			// Network viewer.
			if (fCheckBox == gui.knvShowAboutBox)
			{
				// Inverts the stored flag instead of reading the event's new state, which works
				// only while the tick and the flag agree. update() restores that agreement after
				// each change.
				Resources.fnvShowAboutBox = !Resources.fnvShowAboutBox;
				gui.fChanged = true;
			}
			// Network modeler.
			else if (fCheckBox == gui.knmShowAboutBox)
			{
				Resources.fnmShowAboutBox = !Resources.fnmShowAboutBox;
				gui.fChanged = true;
			}
			// Remote control.
			else if (fCheckBox == gui.krcShowAboutBox)
			{
				Resources.frcShowAboutBox = !Resources.frcShowAboutBox;
				gui.fChanged = true;
			}
			// Visualizer.
			else if (fCheckBox == gui.kvisShowAboutBox)
			{
				Resources.fvisShowAboutBox = !Resources.fvisShowAboutBox;
				gui.fChanged = true;
			}
			// Refreshes the tick and the Yes/No label from the flag just toggled.
			update();
		}
	}
}
