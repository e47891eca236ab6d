package GUI;

import RepositLib.SimpleIngestionHandler;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.jdesktop.application.Application;

/**
 * Opened after a good login: the user picks the type of the events to document, and OK opens its
 * view. Closing it ends the program.
 */
public class selectEvent extends JFrame {
    /** The session that loginForm opened. */
    public static SimpleIngestionHandler ehand;
    /** The folder where the file choosers start. */
    public static String global_user_dir = System.getProperty("user.home");

    JComboBox eventTypeCombo = new JComboBox(new String[] {"Acquisition", "Process"});
    JButton okButton = new JButton("OK");

    public selectEvent() {
        setTitle("Select event type");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        getContentPane().setLayout(new FlowLayout());
        getContentPane().add(new JLabel("Event type:"));
        getContentPane().add(eventTypeCombo);
        getContentPane().add(okButton);
        getRootPane().setDefaultButton(okButton);
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        pack();
        setLocationRelativeTo(null);
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (new CommonViewUtils().checkNetwork(ehand, true)) {
            Reposit.parentEventType = (String) eventTypeCombo.getSelectedItem();
            Application.launch(Reposit.class, null);
            dispose();
        }
    }
}
