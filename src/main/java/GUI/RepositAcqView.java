package GUI;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.jdesktop.application.FrameView;

/**
 * The acquisition view: its tabs, opening on the Start Page, and the status bar that
 * MeasuringThread writes while digital objects upload.
 */
public class RepositAcqView extends FrameView {
    public JFrame currentFrame;
    private JTabbedPane tabs = new JTabbedPane();
    public static Timer busyIconTimer;
    public static JProgressBar progressBar;
    public static JLabel elapsed_label;
    public static JLabel time_slot;
    public static JLabel uploadsNumber;

    /** mode: "create", or "default" for the disabled frame behind the login window. */
    public RepositAcqView(Reposit app, boolean unused, String mode) {
        super(app);
        progressBar = new JProgressBar();
        elapsed_label = new JLabel("Elapsed/Remaining:");
        time_slot = new JLabel();
        uploadsNumber = new JLabel("0");
        busyIconTimer = buildView(this, tabs, "Acquisition events", progressBar, elapsed_label, time_slot, uploadsNumber);
        currentFrame = getFrame();
    }

    public void setSelectedTab(int index) {
        tabs.setSelectedIndex(index);
    }

    /** Lays out a view's tabs and status bar; returns the timer that animates its busy indicator. */
    static Timer buildView(FrameView view, JTabbedPane tabs, String startPage, JProgressBar progressBar,
            JLabel elapsed_label, JLabel time_slot, JLabel uploadsNumber) {
        tabs.addTab("Start Page", new JLabel(startPage, SwingConstants.CENTER));
        tabs.setPreferredSize(new Dimension(700, 400));
        view.setComponent(tabs);
        final JLabel busyIcon = new JLabel(" ");
        JPanel statusBar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        statusBar.add(elapsed_label);
        statusBar.add(time_slot);
        statusBar.add(progressBar);
        statusBar.add(new JLabel("Pending uploads:"));
        statusBar.add(uploadsNumber);
        statusBar.add(busyIcon);
        view.setStatusBar(statusBar);
        return new Timer(150, new ActionListener() {
            private int step = 0;
            public void actionPerformed(ActionEvent e) {
                busyIcon.setText("|/-\\".substring(step % 4, step % 4 + 1));
                step++;
            }
        });
    }
}
