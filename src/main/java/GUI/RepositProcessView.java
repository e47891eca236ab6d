/*
 * Builds the process view's frame. Each construction makes new status-bar widgets and stores them
 * in static fields, then hands them to RepositAcqView.buildView to lay out the tabs and the status
 * bar under a "Process events" start page. Because the fields are static, they always hold the
 * widgets of the view constructed last.
 */
package GUI;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.Timer;

import org.jdesktop.application.FrameView;

/**
 * The process view: its tabs, opening on the Start Page, and the status bar that MeasuringThread
 * writes while digital objects upload.
 */
public class RepositProcessView extends FrameView {
    public JFrame currentFrame;
    private JTabbedPane tabs = new JTabbedPane();
    public static Timer busyIconTimer;
    public static JProgressBar progressBar;
    public static JLabel elapsed_label;
    public static JLabel time_slot;
    public static JLabel uploadsNumber;

    public RepositProcessView(Reposit app, boolean unused, String mode) {
        super(app);
        progressBar = new JProgressBar();
        elapsed_label = new JLabel("Elapsed/Remaining:");
        time_slot = new JLabel();
        uploadsNumber = new JLabel("0");
        // buildView only creates the busy-indicator timer and does not start it, so it stays still
        // until something calls start on busyIconTimer.
        busyIconTimer = RepositAcqView.buildView(this, tabs, "Process events", progressBar, elapsed_label, time_slot, uploadsNumber);
        currentFrame = getFrame();
    }

    public void setSelectedTab(int index) {
        tabs.setSelectedIndex(index);
    }
}
