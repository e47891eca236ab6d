package GUI;

import java.awt.Frame;

/**
 * Closes the windows that the start leaves open once the user has moved on.
 */
public class FrameHandling {
    /** Disposes the open login window(s). */
    public void closeLoginForm() {
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] instanceof loginForm)
                frames[i].dispose();
        }
    }

    /** Disposes the disabled default frame that Reposit opens behind the login window. */
    public void closeDefaultFrame() {
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            if ("DefaultFrame".equals(frames[i].getName()))
                frames[i].dispose();
        }
    }
}
