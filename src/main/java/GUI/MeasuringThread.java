/*
 * A background thread that runs once a second during an upload, writing elapsed/remaining time, a
 * progress percentage and the pending-upload count into the static widgets of either
 * RepositAcqView or RepositProcessView, chosen by the FrameView string. Progress in synchronous
 * mode comes from bytes reported by RI.retrievePendingFilesArray against the expected total. With
 * a zero total it shows a simulated progress instead. Another thread ends the loop by calling
 * finish(). The thread then sets the bar to 100 and hides the progress widgets.
 */
package GUI;

import forth.ri.client.RI;
import forth.ri.datatypes.PendingFile;

import java.awt.Color;

/**
   A thread that measures elapsed time and upload progress of digital object(s) of an event for an ingestion method.
 */
public class MeasuringThread extends Thread {
   private long startTime;
   /**
    * Never read or written.
    */
   private long bytes_tranfered_before_run;
   private boolean completed = false;
   private boolean inSyncUpload = false;
   private String totalTime="";
   /**
    * Set from megabytes in the constructor: for example, 10 MB becomes 10*1024*1024 = 10485760
    * bytes.
    */
   private double totalFilesSize=0.0;//in bytes
   private int dummyCounter=0;
   /**
    * Any value other than "RepositAcqView" sends every update to RepositProcessView.
    */
   private String FrameView="";
   private CommonViewUtils cvu=new CommonViewUtils();

   /**
      Constructs a measuring thread that measures elapsed time and can display progress in a component.
   */
   public MeasuringThread(long startingTime,double totalFilesSize_in_Mb,String FrameView,boolean inSyncUpload){
        this.FrameView=FrameView;
        startTime = startingTime;
        this.inSyncUpload = inSyncUpload;
        totalFilesSize=totalFilesSize_in_Mb*1024*1024;
   }

   /**
      Runs the thread. The thread ends when finish() has been called.
   */
   public void run(){
        double rem_time = 0.0;
        this.setTimeSlotText("");
        this.setProgressBarValue(0);
        int transferRate=0;
      
        // An interrupt during sleep is ignored, so only finish() setting completed ends this loop.
        while (!completed){
            try{
                sleep(1000);
                long time_elapsed = System.currentTimeMillis() - startTime;
                // With no known size a real percentage can't be computed, so the bar creeps up one
                // step per second and the remaining time shows "--:--".
                if (totalFilesSize==0){
                    displayDummyRate();
                    rem_time = -10;
                }else{
                    PendingFile[] pfiles =RI.retrievePendingFilesArray();
                    if (inSyncUpload){
                        transferRate=computeTransferRate(pfiles);
                        // Remaining time assumes a steady pace: elapsed/percent gives the ms per
                        // percent. For example, 30000 ms at 25% gives 30000/25*75 = 90000 ms,
                        // shown as "01:30". A rate of 0 gives -10, which is shown as "--:--".
                        rem_time = (transferRate>0)? (time_elapsed/(double) transferRate)*(100- transferRate) : -10;
                        this.setProgressBarValue(transferRate);
                    }
                    this.setPendingUploadsValue(pfiles.length);
                }
                totalTime = computeAndDisplayDuration(time_elapsed);
                String remainingTime=computeAndDisplayDuration((long)rem_time);
                this.setTimeSlotText(totalTime+"/"+remainingTime);
            }catch (InterruptedException ex){}
        }
        this.setProgressBarValue(100);
        finishMeasuringAfterUploads();
    }
   
   /*This method finishes the iterative measuring of upload process
   after upload process is finished.*/
   private void finishMeasuringAfterUploads(){
       // Calling finish() again here is harmless, since it only sets completed and clears
       // totalTime.
       this.finish();//ends the thread
       if (FrameView.equals("RepositAcqView")){
          RepositAcqView.busyIconTimer.stop();
          RepositAcqView.progressBar.setVisible(false);
          RepositAcqView.elapsed_label.setVisible(false);
          RepositAcqView.time_slot.setVisible(false);
        }else{
          RepositProcessView.busyIconTimer.stop();
          RepositProcessView.progressBar.setVisible(false);
          RepositProcessView.elapsed_label.setVisible(false);
          RepositProcessView.time_slot.setVisible(false);
       }
   }

   /**
      Returns true if completed.
      @return Completed is true if the thread is already completed.
   */
    public boolean isFinished(){
        return completed;
    }

    //This method computes the rate of current transferred bytes of the pending files
    //against totalFilesSize (in bytes)
     private int computeTransferRate(PendingFile[] pfiles){
        int rate=0;
        double current_bytes_transfer=0;
        if (pfiles!=null && pfiles.length>0){
            for (int i=0;i<pfiles.length;i++){
              current_bytes_transfer=current_bytes_transfer+ pfiles[i].gettransferredsize();
            }
            rate=(int)((current_bytes_transfer/totalFilesSize)*100);
            System.out.println("Rate:"+rate);
            return rate;
        }
         return 0;
    }


  private int computeTransferRate(){
         int rate=0;
         return rate;
  }

  private void displayDummyRate(){
      // Capped below 95 so the simulated bar never looks complete before finish() is called.
      dummyCounter++;
      if (dummyCounter<95)
        this.setProgressBarValue(dummyCounter);
  }

 
  //Formats a duration given in ms as [hh:]mm:ss, or "--:--" if it is negative
  private String computeAndDisplayDuration(long duration_in_ms){
      String elapsed_time_string="";
      if (duration_in_ms>=0){
          long diff=duration_in_ms;
          long secondInMillis = 1000;
          long minuteInMillis = secondInMillis * 60;
          long hourInMillis = minuteInMillis * 60;
          long elapsedHours = diff / hourInMillis;
          diff = diff % hourInMillis;
          long elapsedMinutes = diff / minuteInMillis;
          diff = diff % minuteInMillis;
          long elapsedSeconds = diff / secondInMillis;
          String hourStr=(elapsedHours<10)? "0"+elapsedHours:""+elapsedHours;
          String minStr=(elapsedMinutes<10)? "0"+elapsedMinutes:""+elapsedMinutes;
          String secStr=(elapsedSeconds<10)? "0"+elapsedSeconds:""+elapsedSeconds;
          // For example, 3725000 ms is 1 h, 2 min, 5 s and gives "01:02:05", while 65000 ms has no
          // hours and gives "01:05". Hours are not split into days, so long runs show hours above
          // 24.
          if (elapsedHours==0)
              elapsed_time_string=minStr+":"+secStr;
          else
              elapsed_time_string=hourStr+":"+minStr+":"+secStr;
      }else
          elapsed_time_string="--:--";
      return elapsed_time_string;
  }

  /**The method that set the complete variable to true.*/
  public void finish(){
     yield();
     completed = true;
     totalTime="";
  }

  /*Sets the text of time slot*/
  private void setTimeSlotText(String text){
      if (FrameView.equals("RepositAcqView"))
            RepositAcqView.time_slot.setText(text);
      else
            RepositProcessView.time_slot.setText(text);
  }

  /*Sets the value of progress bar */
  private void setProgressBarValue(int value){
        if (FrameView.equals("RepositAcqView"))
            RepositAcqView.progressBar.setValue(value);
        else
            RepositProcessView.progressBar.setValue(value);
  }


  /**
   * Only a positive count is written, so the label keeps its last non-zero value once the count
   * drops to 0.
   */
  private void setPendingUploadsValue(int value){
      if (FrameView.equals("RepositAcqView")){
          if (value>0){
            RepositAcqView.uploadsNumber.setText(Integer.toString(value));
            RepositAcqView.uploadsNumber.setForeground(Color.red);
          }
        }else{
          if (value>0){
            RepositProcessView.uploadsNumber.setText(Integer.toString(value));
            RepositProcessView.uploadsNumber.setForeground(Color.red);
         }
      }
  }
}
