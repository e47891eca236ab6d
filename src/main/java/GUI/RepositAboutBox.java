/*
 * Builds the modal about dialog from the application's resource map: the title becomes the window
 * title and, joined with the version by one space, the text of the single label. A Close button,
 * also the default button for Enter, disposes it. The name "aboutBox" is what the tests use to
 * find the dialog among open windows.
 */
package GUI;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.ResourceMap;

/**
 * The about dialog: the application's title and version.
 */
public class RepositAboutBox extends JDialog {
    public RepositAboutBox(JFrame parent) {
        // The true argument makes the dialog modal, so it blocks input to the parent frame until
        // it is disposed.
        super(parent, true);
        ResourceMap resourceMap = Reposit.getApplication().getContext().getResourceMap(RepositAboutBox.class);
        setName("aboutBox"); // NOI18N
        setTitle(resourceMap.getString("Application.title"));
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dispose();
            }
        });
        JPanel panel = new JPanel();
        panel.add(new JLabel(resourceMap.getString("Application.title") + " " + resourceMap.getString("Application.version")));
        panel.add(closeButton);
        getContentPane().add(panel);
        getRootPane().setDefaultButton(closeButton);
        pack();
    }
}
