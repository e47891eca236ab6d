/*
 * Starts the single-frame application and picks its first frame from the static parentEventType,
 * which must be set before launch. "Acquisition" and "Default" open RepositAcqView in different
 * modes, and "Process" opens RepositProcessView. Every non-"Default" start closes the default
 * frame through FrameHandling. Each window other than the about box gets a closing listener that
 * uses CommonViewUtils to report pending uploads and leftover transactions.
 */
package GUI;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application. It displays the main frame of the application.
 * The frame that will be opened is determined by the static field 'parentEventType'.
 */
public class Reposit extends SingleFrameApplication {
    /**
     * Read only in startup; any value other than the three listed opens no view but still closes
     * the default frame.
     */
    public static String parentEventType="";//"Acquisition", "Process" or "Default"
    /**
     * Set only in the Acquisition and Process branches, and used to parent the goodbye message
     * when the window closes.
     */
    private JFrame globalFrame;
    private CommonViewUtils cmv=new CommonViewUtils();
    public static RepositAcqView acqview;
    public static RepositProcessView processview;
    
    /**
     * At startup create and show the main frame of the application.
     */
    @Override
    protected void startup() {
        if (parentEventType.equals("Acquisition")){
            RepositAcqView frv=new RepositAcqView(this,false,"create");
            this.show(frv);
            globalFrame=frv.currentFrame;
            frv.setSelectedTab(0);//Start Page tab
            // Closing the acquisition frame does nothing by itself; only the added listener's
            // dialogs run on a close attempt.
            frv.currentFrame.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        }else if (parentEventType.equals("Process")){
            RepositProcessView frv=new RepositProcessView(this,false,"create");
            this.show(frv);
            // Unlike acquisition, closing the process frame exits the JVM once the closing
            // listeners have run.
            frv.currentFrame.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
            frv.setSelectedTab(0);//Start Page tab
            globalFrame=frv.currentFrame;
        }else if (parentEventType.equals("Default")){
           RepositAcqView frv=new RepositAcqView(this,false,"default");
           this.show(frv);
           Frame defaultframe=frv.getFrame();
           frv.currentFrame.setName("DefaultFrame");
           frv.setSelectedTab(0);//Start Page tab
           // The default frame is shown but disabled and not kept on top, so the user can't
           // interact with it.
           defaultframe.setAlwaysOnTop(false);
           defaultframe.setEnabled(false);
        }
        if (!parentEventType.equals("Default")){
           new FrameHandling().closeDefaultFrame();
       }
    }

    /*When a window other than the about box is closing, pending uploads and
    left-over transactions are reported to the user.*/
    @Override
    protected void configureWindow(Window root) {
        String parentWindowName=root.getName();
        // Windows without the name "aboutBox" get the close listener, so closing the about box
        // triggers no upload or transaction checks.
        if (!parentWindowName.equals("aboutBox")){
            root.addWindowListener(new WindowAdapter() {
              public void windowClosing(WindowEvent e) {
                  System.out.println("----------------- Reposit Window Closing% ------------------");
                      String msg="";
                            msg=cmv.checkPendingUploads();
                            if (!msg.equals("")){
                            JOptionPane.showMessageDialog(null,msg);
                            }
                      System.out.println("TRANS HASHTABLE............."+selectEvent.ehand.trh.getUserTransactions().toString());
                      // With leftover transactions only the new ones are handled and the goodbye
                      // message is skipped; otherwise only the goodbye message appears.
                      if (!selectEvent.ehand.trh.getUserTransactions().isEmpty())
                        cmv.checkAndHandleLeftOverTransactionsInGUI(false);//we check only the new ones
                      else
                         JOptionPane.showMessageDialog(globalFrame,"Reposit tool will be closed!");
              }
            });
        }
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of Reposit
     */
    public static Reposit getApplication() {
        // Returns the running application instance that the framework keeps for this class, which
        // the views use to reach the main frame.
        return Application.getInstance(Reposit.class);
    }
}
