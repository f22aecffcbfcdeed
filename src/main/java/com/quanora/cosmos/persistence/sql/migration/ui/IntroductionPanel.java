/*
 * Builds a Swing panel that shows an HTML description from a resource bundle above a read-only
 * field holding the database location, with help, cancel and continue buttons. Each button handler
 * calls the inner observable, which builds a one-entry map under "introductionClick" with value
 * "help", "cancel" or "continue", sets its changed flag and passes the map to its observers. The
 * constructor runs initComponents first and customInitComponents second, because the second
 * adjusts components the first creates. It then adjusts for Mac, styles the HTML and grows the
 * preferred sizes by the measured text height. Outside code reaches the observable through
 * getObservable to register observers alongside the LogNotificationObserver added at construction.
 */
package com.quanora.cosmos.persistence.sql.migration.ui;

import com.quanora.cosmos.persistence.sql.util.SessionFactoryHelper;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.text.html.HTMLDocument;

import org.apache.log4j.Logger;

public class IntroductionPanel extends javax.swing.JPanel
{
    /**
     * Static so the non-static inner observable classes can log through it.
     */
    private static Logger log = Logger.getLogger(IntroductionPanel.class);
    /**
     * Supplies the "description" HTML used in customInitComponents; initComponents loads the same
     * base name into a local for the button labels.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.quanora.cosmos.persistence.IntroductionPanel");
    private javax.swing.JPanel panel5;
    private javax.swing.JPanel panel7;
    private javax.swing.JEditorPane migrationDescription;
    private javax.swing.JTextField databaseLocation;
    private javax.swing.JPanel panel4;
    private javax.swing.JPanel panel6;
    private javax.swing.JButton helpButton;
    private javax.swing.JPanel panel3;
    private javax.swing.JPanel panel2;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton continueButton;
    /**
     * Every button click is routed through this; it is exposed by getObservable so callers can add
     * observers.
     */
    private IntroductionPanelObservable observable;
    private LogNotificationObserver logObserver;
    
    /**
     * Constructor for the introduction panel.
     */
    public IntroductionPanel()
    {
        // Must come before customInitComponents, which reads helpButton, migrationDescription,
        // panel5 and databaseLocation and would hit null fields otherwise.
        initComponents();
        customInitComponents();
        // The field is not editable, so this is the only place its text is set here.
        databaseLocation.setText(SessionFactoryHelper.determineDbLocation());
        observable = new IntroductionPanelObservable();
        logObserver = new LogNotificationObserver();
        // Registered before the constructor returns, so it sees every click the observable
        // reports.
        getObservable().addObserver(logObserver);
    }
    
    private void initComponents()
    {
        ResourceBundle bundle = ResourceBundle.getBundle("com.quanora.cosmos.persistence.IntroductionPanel");
        panel5 = new javax.swing.JPanel();
        panel7 = new javax.swing.JPanel();
        migrationDescription = new javax.swing.JEditorPane();
        databaseLocation = new javax.swing.JTextField();
        panel4 = new javax.swing.JPanel();
        panel6 = new javax.swing.JPanel();
        helpButton = new javax.swing.JButton();
        panel3 = new javax.swing.JPanel();
        panel2 = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        continueButton = new javax.swing.JButton();

        setMinimumSize(new java.awt.Dimension(0, 0));
        // The 80-pixel height is a base; customInitComponents adds the measured description height
        // to it.
        setPreferredSize(new java.awt.Dimension(565, 80));
        // Three columns and two rows: row 0 is at least 45 high, and column 1 is the only one with
        // a full weight. That column takes spare width, keeping help at the left in column 0 and
        // cancel/continue at the right in column 2.
        setLayout(new java.awt.GridBagLayout());

        ((java.awt.GridBagLayout)getLayout()).columnWidths = new int[] {0, 0, 0, 0};
        ((java.awt.GridBagLayout)getLayout()).rowHeights = new int[] {45, 0, 0};
        ((java.awt.GridBagLayout)getLayout()).columnWeights = new double[] {0.0, 1.0, 0.0, 1.0E-4};
        ((java.awt.GridBagLayout)getLayout()).rowWeights = new double[] {1.0, 1.0, 1.0E-4};

        panel5.setMinimumSize(new java.awt.Dimension(565, 38));
        panel5.setPreferredSize(new java.awt.Dimension(1115, 38));
        panel5.setLayout(new java.awt.GridLayout());

        panel7.setLayout(new java.awt.FlowLayout());

        migrationDescription.setContentType("text/html");
        // Background, selection and disabled colours all match the panel grey (238,238,238) and
        // the pane is non-opaque, so the text appears painted straight onto the panel.
        migrationDescription.setBackground(new java.awt.Color(238, 238, 238));
        migrationDescription.setEditable(false);
        // Height 0 is replaced by the measured content height in customInitComponents; the 550
        // width matches the width getContentHeight measures at.
        migrationDescription.setPreferredSize(new java.awt.Dimension(550, 0));
        migrationDescription.setSelectionColor(new java.awt.Color(238, 238, 238));
        migrationDescription.setDisabledTextColor(new java.awt.Color(238, 238, 238));
        migrationDescription.setBorder(null);
        migrationDescription.setOpaque(false);
        panel7.add(migrationDescription);

        databaseLocation.setEditable(false);
        databaseLocation.setBackground(java.awt.Color.white);
        databaseLocation.setPreferredSize(new java.awt.Dimension(550, 28));
        panel7.add(databaseLocation);

        panel5.add(panel7);

        // Spans all three columns of row 0 and fills its cell.
        add(panel5, new java.awt.GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0));

        panel4.setLayout(new java.awt.FlowLayout());

        panel6.setLayout(new java.awt.GridLayout());

        helpButton.setText(bundle.getString("helpButton.text"));
        helpButton.setFocusPainted(false);
        helpButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                helpButtonActionPerformed(e);
            }
        });

        panel6.add(helpButton);

        panel4.add(panel6);

        // Column 0 of row 1.
        add(panel4, new java.awt.GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0));

        panel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        // GridLayout gives cancel and continue cells of equal size.
        panel2.setLayout(new java.awt.GridLayout());

        cancelButton.setText(bundle.getString("cancelButton.text"));
        cancelButton.setFocusPainted(false);
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                cancelButtonActionPerformed(e);
            }
        });

        panel2.add(cancelButton);

        continueButton.setText(bundle.getString("continueButton.text"));
        continueButton.setFocusPainted(false);
        continueButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                continueButtonActionPerformed(e);
            }
        });

        panel2.add(continueButton);

        panel3.add(panel2);

        // Column 2 of row 1, right-aligned by panel3's FlowLayout.
        add(panel3, new java.awt.GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0));
    }
    
    /**
     * Handles the action event for helpButton.
     * @param e
     */
    private void helpButtonActionPerformed(java.awt.event.ActionEvent e)
    {
        // Observers receive a map whose "introductionClick" value is "help".
        observable.introductionHelp();
    }

    /**
     * Handles the action event for cancelButton.
     * @param e
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent e)
    {
        // Observers receive a map whose "introductionClick" value is "cancel".
        observable.introductionCancel();
    }

    /**
     * Handles the action event for continueButton.
     * @param e
     */
    private void continueButtonActionPerformed(java.awt.event.ActionEvent e)
    {
        // Observers receive a map whose "introductionClick" value is "continue".
        observable.introductionContinue();
    }
    
    public static int getContentHeight(String content) 
    {
        // A throwaway pane, so measuring never alters the displayed migrationDescription.
        JEditorPane dummyEditorPane = new JEditorPane();
        dummyEditorPane.setContentType("text/html");
        
        // Get the default label font, and write an HTML rule.
        Font font = UIManager.getFont("Label.font");
        // For a 13-point label font in family F this yields "body { font-family: F; font-size:
        // 13pt; }"; it matches the displayed pane's rule except for the background, so both lay
        // text out alike.
        String bodyRule = "body { font-family: " + font.getFamily() + "; " + "font-size: " + font.getSize() + "pt; }";
        ((HTMLDocument)dummyEditorPane.getDocument()).getStyleSheet().addRule(bodyRule);
    
        // Fixing the width at 550 with a very tall height makes the HTML view wrap lines at 550
        // pixels. The preferred height then reflects the wrapped line count.
        dummyEditorPane.setSize(550, Short.MAX_VALUE);
        dummyEditorPane.setText(content);
        
        // Height in pixels of the wrapped content.
        return dummyEditorPane.getPreferredSize().height;
    }

    private void customInitComponents()
    {
        // Only an exact "Mac OS X" match takes this branch. There the help text is replaced by
        // 22x22 icons for normal, rollover and pressed states in a borderless 30x30 button.
        if (System.getProperty("os.name").equals("Mac OS X"))
        {
            helpButton.setText("");
            helpButton.setPreferredSize(new java.awt.Dimension(30, 30));
            helpButton.setIcon(new ImageIcon(getToolkit().getImage(ClassLoader
                    .getSystemResource("com/quanora/cosmos/persistence/sql/migration/ui/icons/help.png"))
                    .getScaledInstance(22, 22, java.awt.Image.SCALE_SMOOTH)));
            helpButton.setRolloverIcon(new ImageIcon(getToolkit().getImage(
                    ClassLoader.getSystemResource("com/quanora/cosmos/persistence/sql/migration/ui/icons/help-hover.png"))
                    .getScaledInstance(22, 22, java.awt.Image.SCALE_SMOOTH)));
            helpButton.setPressedIcon(new ImageIcon(getToolkit().getImage(
                    ClassLoader.getSystemResource("com/quanora/cosmos/persistence/sql/migration/ui/icons/help-pressed.png"))
                    .getScaledInstance(22, 22, java.awt.Image.SCALE_SMOOTH)));
            helpButton.setBorderPainted(false);
        }
        
        // Get the default label font, and write an HTML rule.
        Font font = UIManager.getFont("Label.font");
        // Same font rule as getContentHeight plus a transparent background, so the measured height
        // fits what this pane actually renders.
        String bodyRule = "body { font-family: " + font.getFamily() + "; " + "font-size: " + font.getSize() + "pt; "
                + "background-color: transparent; }";
        ((HTMLDocument)migrationDescription.getDocument()).getStyleSheet().addRule(bodyRule);
        
        String text = resourceBundle.getString("description");
        migrationDescription.setText(text);
        // Measured separately because migrationDescription's own preferred size was fixed to
        // height 0 in initComponents.
        int contentHeight = getContentHeight(text);
        migrationDescription.setPreferredSize(new java.awt.Dimension(550, contentHeight));
        // Description plus the 28-pixel location field plus 10 pixels of slack; for contentHeight
        // 60 the height is 98.
        panel5.setPreferredSize(new java.awt.Dimension(550, migrationDescription.getPreferredSize().height
                + databaseLocation.getPreferredSize().height + 10));
        // Keeps the width and adds the content height to the base: with contentHeight 60 the
        // preferred size goes from 565x80 to 565x140.
        setPreferredSize(new java.awt.Dimension(getPreferredSize().width, getPreferredSize().height + contentHeight));
    }

    public IntroductionPanelObservable getObservable()
    {
        return observable;
    }

    /**
     * Each click method builds a fresh map, so a map an observer received earlier is not modified
     * by later clicks. setChanged is needed because Observable.notifyObservers does nothing unless
     * the changed flag is set, and it clears the flag afterwards.
     */
    class IntroductionPanelObservable extends Observable
    {
        Map<String, Object> payloadMap;
        
        public void introductionCancel()
        {
            log.debug("Cancel button clicked");
            log.debug("Adding the payload to the Introduction observable.");
            payloadMap = new HashMap<String, Object>();
            payloadMap.put("introductionClick", "cancel");
            setChanged();
            log.debug("Notifying observers.");
            notifyObservers(payloadMap);
        }
        
        public void introductionContinue()
        {
            log.debug("Continue button clicked");
            log.debug("Adding the payload to the Introduction observable.");
            payloadMap = new HashMap<String, Object>();
            payloadMap.put("introductionClick", "continue");
            setChanged();
            log.debug("Notifying observers.");
            notifyObservers(payloadMap);
        }

        public void introductionHelp()
        {
            log.debug("Help button clicked");
            log.debug("Adding the payload to the Introduction observable.");
            payloadMap = new HashMap<String, Object>();
            payloadMap.put("introductionClick", "help");
            setChanged();
            log.debug("Notifying observers.");
            notifyObservers(payloadMap);
        }
    }
    
    class LogNotificationObserver implements Observer
    {
        /**
         * Only events from IntroductionPanelObservable are handled. The argument is cast to a map
         * and its "introductionClick" value is compared case-insensitively against cancel,
         * continue and help.
         */
        public void update(Observable obs, Object x)
        {
            if (obs instanceof IntroductionPanelObservable)
            {
                Map<String, Object> payloadMap = (HashMap<String, Object>)x;
               
                // introduction actions.
                if (payloadMap.containsKey("introductionClick"))
                {
                    if ( ((String)payloadMap.get("introductionClick")).equalsIgnoreCase("cancel"))
                    {
                    }
                    if ( ((String)payloadMap.get("introductionClick")).equalsIgnoreCase("continue"))
                    {
                    }
                    if ( ((String)payloadMap.get("introductionClick")).equalsIgnoreCase("help"))
                    {
                    }
                }
            }
        }
    }
}
