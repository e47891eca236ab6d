/*
 * Shared helpers for the Swing views: choosing and timestamping files, the about box, opening the
 * manual or a PDF, rebuilding the startup-object combo, warning about zip changes before
 * ingestion, checking the network and leftover transactions, reporting pending and incomplete
 * uploads, and submitting a documentation event. Ingestion work goes through the handler copied
 * from selectEvent.ehand, and pending-upload data comes from the static
 * RI.retrievePendingFilesArray. Dialogs are parented on the main frame from
 * Reposit.getApplication(), so the application must already be running. zipChecking depends on the
 * private zip helpers below it, and the caller uses its boolean result to decide whether to go on.
 */
package GUI;

import Combos.ArrayUtils;
import Combos.ComboItem;

import RepositLib.DigitalObjectDetails;
import RepositLib.EventDetails;
import RepositLib.SimpleIngestionHandler;
import RepositLib.SimpleIngestionResult;

import UserSelections.DocumentationEvent;

import forth.ri.client.RI;
import forth.ri.datatypes.Filestruct;
import forth.ri.datatypes.PendingFile;
import forth.ri.messages.RIException;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * CommonViewUtils
 * It contains common methods that are used by the GUI views.
 */
public class CommonViewUtils {
    /*Utilities for arrays*/
    private ArrayUtils arut=new ArrayUtils();
    /**
     * Separator used by openPDFfile when it joins the working directory and a relative file name.
     */
    private String fs = System.getProperty("file.separator");
    /**
     * Shown by zipChecking when no zip is requested but a zip already made by this event would be
     * dropped.
     */
    private String zip_to_files_warning="The previously ingested zip file (denoted by #) will be detached from the event.\n"+
            "Only newly selected digital object(s) will be attached to it.";
    /**
     * Shown by zipChecking when a zip is requested and new objects were selected.
     */
    private String filesORzip_to_zip_warning="The previously ingested digital objects(s) or zip file (denoted by #) will be detached from this event.\n"+
            " A new zip file will be attached to it containing only the newly selected digital objects.";
    /**
     * Shown by zipChecking when a zip is requested but nothing new was selected; in that case
     * zipChecking always returns false.
     */
    private String nofilesORzip_to_zip_warning="Zip files cannot be generated in files that already ingested in the past.\n"+
            " You can clear and select new digital objects in order to create a new zip file.";
    /**
     * The handler reference is copied when this object is built, so a later reassignment of
     * selectEvent.ehand is not seen by this instance.
     */
    SimpleIngestionHandler ehand=selectEvent.ehand;
    private String manualURI="http://manual.example/Manual.pdf";


    /**
     * Returns the file's last-modified time in UTC with the seconds forced to zero and the offset
     * replaced by a literal Z, or "" when the name is null.
     */
    public String createFileTimeStamp(String fullfilename){
        if (fullfilename!=null){
            File selectedFile=new File(fullfilename);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            if (selectedFile!=null){
                // lastModified() is 0 for a missing file, so such a name still yields a timestamp
                // for the epoch instead of failing.
                String timestamp =sdf.format(selectedFile.lastModified());
                // The Z pattern gives the offset +0000, which has no colon, so the last colon is
                // the one before the seconds. For example "...T14:37:52+0000" becomes
                // "...T14:37:00Z".
                timestamp = timestamp.substring(0,timestamp.lastIndexOf(":")+1)+"00Z";
                return timestamp;
            }
        }
        return "";
    }

    /**
     * Returns the absolute path of the chosen file, or "" when the dialog is cancelled or closed.
     */
    public String showGeneralFileChooser(){
        String filename="";
        final JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setCurrentDirectory(new File(selectEvent.global_user_dir));
        JFrame mainFrame = Reposit.getApplication().getMainFrame();
        // The dialog's return code is ignored; a cancel is detected only because getSelectedFile()
        // then gives null.
        fc.showOpenDialog(mainFrame);
        File sfile=fc.getSelectedFile();
        if (sfile!=null)
            filename=sfile.getAbsolutePath();
        return filename;
    }

    /**
     * Assigning to the parameter does not change the caller's variable, so a caller that passes
     * null gets a new box every time.
     */
    public void showAboutBox(JDialog aboutBox) {
        if (aboutBox == null) {
            JFrame mainFrame = Reposit.getApplication().getMainFrame();
           aboutBox = new RepositAboutBox(mainFrame);
           aboutBox.setLocationRelativeTo(mainFrame);
        }
        Reposit.getApplication().show(aboutBox);
     }

    /*
     This method displays a dialog for storing files of a specific extension.
     It filter files based on a specific extension.
     Returns the JFileChooser, not null if a proper file from a file choosing dialog has been selected. 
     */
    public JFileChooser openSaveDialog(String selected_fullfilename,String accepted_ext_title,String accepted_extension){
        try{
            JFileChooser fc = new JFileChooser();
            FileFilter filter_ext = new ExtensionFileFilter(accepted_ext_title, new String[] { accepted_extension });
            JFrame mainFrame = Reposit.getApplication().getMainFrame(); 
            // The canonical path may throw IOException; that is logged and null is returned, the
            // same result as a cancel.
            File f = new File(new File (selected_fullfilename).getCanonicalPath());
            fc.setSelectedFile(f);
            fc.setFileFilter(filter_ext);
            // Removing the accept-all filter leaves only files with the given extension visible.
            fc.setAcceptAllFileFilterUsed(false);
            fc.setCurrentDirectory(new File(selectEvent.global_user_dir));
            int returnVal = fc.showSaveDialog(mainFrame);
            if (returnVal==JFileChooser.APPROVE_OPTION)
                return fc;
            else
                return null;
        }catch(IOException ex){
            System.out.println("IOException:"+ex.getMessage());
        }
        return null;
    }

    /**
     * A malformed manualURI leaves uri null. Browser errors are swallowed, so a failure shows
     * nothing to the user.
     */
    public void openManual(){
        URI uri = null;
        try {
            uri = new URI(manualURI);
        } catch (URISyntaxException ex) {}
        // To get a Desktop object we have to call a static method on the Desktop class.
        if (Desktop.isDesktopSupported()) {     
            // Here, we see why the Desktop object has to be a singleton:
            // it represents a connection to the native (OS-level) desktop!
            Desktop desktop = Desktop.getDesktop();
            try {
                // The main course: ask the desktop object to launch the browser.
                // The Desktop will use the default browser for the user.
                desktop.browse(uri);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The name is taken as relative to the working directory, and a missing file or missing
     * desktop support produces a message dialog instead of an exception.
     */
    private void openPDFfile(JFrame currentFrame,String fullfilename){
       fullfilename=System.getProperty("user.dir")+this.fs+fullfilename;
       try
       {
            File pdfFile = new File(fullfilename);
            if (pdfFile.exists())
            {
               if (Desktop.isDesktopSupported()){
                   Desktop.getDesktop().open(pdfFile); 
               }else{
                   JOptionPane.showMessageDialog(currentFrame, "Cannot open"+fullfilename+"......Awt Desktop is not supported!");
                   System.out.println("Cannot open pdf file...Awt Desktop is not supported!");
               }
            }
           else
           {
               JOptionPane.showMessageDialog(currentFrame, "Cannot open"+fullfilename+"... file does not exist!");
               System.out.println("Cannot open pdf file...file does not exist");
           }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /*This method refreshes the digital objects combo according to current digital objects*/
    public void buildDigObjectsCombo(JList DigitalObjectsList,JComboBox startupObjectCombo){
       // Copies every list entry that is not marked DELETED into a new combo model. For example,
       // the list [A, "B DELETED", C] gives the combo [A, C].
       int list_size= (DigitalObjectsList.getModel()).getSize();
       ComboItem[] all_items=new ComboItem[list_size];
       ArrayList suit_items_list= new ArrayList();
       String obj_label="";
       try{
           for (int i=0;i<list_size;i++){
                all_items[i]=(ComboItem)DigitalObjectsList.getModel().getElementAt(i);
                obj_label=(all_items[i]).getLabel();
                // Matching is a plain substring test on the label, so "DELETED" anywhere in it
                // excludes the item.
                if (!(obj_label.contains("DELETED"))){
                    suit_items_list.add(all_items[i]);
                }
           }
           // A DefaultComboBoxModel built from a non-empty array selects its first element, so the
           // item read back next is the first surviving one.
           startupObjectCombo.setModel(new DefaultComboBoxModel(arut.fromArrayListToComboArray(suit_items_list)));
           ComboItem selectedStartupItem = (ComboItem)startupObjectCombo.getSelectedItem();
           int startupcandidate_count = startupObjectCombo.getModel().getSize();
           if (selectedStartupItem!=null && startupcandidate_count>1)
               startupObjectCombo.setSelectedItem(selectedStartupItem);
       } catch (ClassCastException cce) {
        }
    }

    /**
     * Returns true to let ingestion go on. With no warning case, or when the user presses OK, the
     * result is true. Cancel or closing the dialog gives false. Requesting a zip
     * with no newly selected objects always gives false.
     */
    public boolean zipChecking(boolean generateZip,String parent_event_id,DigitalObjectDetails[] dig_obj_details,JFrame currentFrame){
        int choice=JOptionPane.OK_OPTION;
        // The wipe-out test runs first; because && short-circuits,
        // checkIFNewSelectedDigitalObjects is called only when an existing zip of this event would
        // be dropped.
        if (!generateZip && this.checkIfExistingZipShouldBeWipedOut(dig_obj_details, parent_event_id) && ehand.checkIFNewSelectedDigitalObjects(dig_obj_details)){
            choice=JOptionPane.showOptionDialog(currentFrame,zip_to_files_warning, "Warning", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,null,null,null);
        }else if(generateZip && ehand.checkIFNewSelectedDigitalObjects(dig_obj_details)){
            choice=JOptionPane.showOptionDialog(currentFrame,filesORzip_to_zip_warning, "Warning", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,null,null,null);
        }else if (generateZip && !ehand.checkIFNewSelectedDigitalObjects(dig_obj_details)){
            choice=JOptionPane.showOptionDialog(currentFrame,nofilesORzip_to_zip_warning, "Warning", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,null,null,null);
            return false;
        }
        if (choice==JOptionPane.OK_OPTION)
            return true;
        else
            return false;
    }

    /**
     * True as soon as any entry is flagged RI_located; an empty array gives false.
     */
    private boolean checkIfExistsRILocatedObjectDigitalObjectDetails(DigitalObjectDetails[] dig_obj_arr){
        for (int i=0;i<dig_obj_arr.length;i++){
            if (dig_obj_arr[i].RI_located)
                return true;
        }
        return false;
    }

    /**
     * True only when more than one object is active and some located, not-to-be-deleted entry is a
     * .zip that the handler says was generated by parent_event_id.
     */
    private boolean checkIfExistingZipShouldBeWipedOut(DigitalObjectDetails[] dig_obj_arr,String parent_event_id){
        String datafile="";
        // With one object or fewer there is nothing that a zip could have bundled, so no wipe-out
        // warning is needed.
        if (ehand.getActiveDigitalObjectsCardinality(dig_obj_arr)<=1 || dig_obj_arr==null || dig_obj_arr.length<=1)
            return false;
        for (int i=0;i<dig_obj_arr.length;i++){
            if (dig_obj_arr[i].RI_located && !dig_obj_arr[i].to_be_deleted){
                datafile=dig_obj_arr[i].getDatafile();
                if (datafile.endsWith(".zip") && ehand.checkIfZipfileGeneratedByEvent(dig_obj_arr[i].getID(), parent_event_id)){
                    return true;
                }
            }
        }
       return false;
    }

   
    /*This method sets the other objects as children of the multi-part object.*/
    public void settingMultiPartObject(String startup_uuid,DigitalObjectDetails[] all_dig_obj_details){
       //Retrive the list of children
       Vector children_of_multipart_object_vector=new Vector();
       int multipart_obj_index=0;
       for (int i=0;i<all_dig_obj_details.length;i++){
           if (!startup_uuid.equals(all_dig_obj_details[i].getID())){
               children_of_multipart_object_vector.addElement(all_dig_obj_details[i].getID());
            }else{
               multipart_obj_index=i;
            }
        }
       //Set the children to multi-part object
       all_dig_obj_details[multipart_obj_index].setMultiPartChildrenObjects(children_of_multipart_object_vector);
    }

   /*This method checks the network connection.
   Inputs: the handler of the ingestion module
   inSelectEvent is true if the checking method is called from SelectEvent.java;
   it only selects the wording of the error message.
   Returns:
   true if there is an active connection or
   false if there is an error or no connection (an error dialog is shown)
    */
   public boolean checkNetwork(SimpleIngestionHandler thishandler,boolean inSelectEvent) {
        // checkConnection must run first, because the failure message read next reflects the most
        // recent check; an empty message means the connection is up.
        thishandler.checkConnection();
        String failure_msg=thishandler.getConnectionfailureMsg();
        String alert_msg="]. \nPlease close all forms, save event data and retry when connection is back on";
        String lim_msg="]. \nPlease close all forms and retry when connection is back on";
        String reason="";
        String advice_msg="";
        if (inSelectEvent)
            advice_msg=lim_msg;
        else
            advice_msg=alert_msg;
        if (!failure_msg.equals("")) {
            // For example, a failure message "timeout" called from SelectEvent gives "[ERROR:
            // timeout]. \nPlease close all forms and retry when connection is back on".
            reason="[ERROR: "+thishandler.getConnectionfailureMsg()+advice_msg;
            new SimpleIngestionResult(null,false,reason);
            JOptionPane.showMessageDialog(null,reason,"Connection error",JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

   /*This method checks the transactions hashtable for suspicious user transactions
   and shows a confirmation window to user.
   Inputs: checkAlltransactions becomes true if all transactions have to be checked */
   public void checkAndHandleLeftOverTransactionsInGUI(boolean checkAlltransactions){
       String message=ehand.trh.checkForSuspiciousTransactions(checkAlltransactions);
       if (message!=null && !message.equals("")){
            // For new transactions only, the rollback is applied without asking; the dialog only
            // informs the user. When all transactions are checked, the user must confirm with Yes.
            if (!checkAlltransactions){
               message="During this session transaction(s) failed and did not rollbacked correctly! \n" +
                       "The system will try to re-apply the rollback. This may take sometime...";
               JOptionPane.showMessageDialog(null,message);
               ehand.trh.rollbackSuspiciousTransactions();
            }else{
              int choice = JOptionPane.showConfirmDialog(null,message,"Info",JOptionPane.YES_NO_OPTION);
              if (choice==JOptionPane.YES_OPTION) 
                    ehand.trh.rollbackSuspiciousTransactions();
            }
       }
    }

   /*This method retrieves the pending uploads.*/
   public void getPendingFiles(){
        RI.retrievePendingFilesArray();
   }

   /*This method returns a message that contains information about the pending uploads during a session of ingestion.*/
   public String checkPendingUploads(){
        // Called only for its effect before the static RI lookup; its return value is not kept.
        ehand.getRepositoryInfrastructure();
        PendingFile[] pfiles = RI.retrievePendingFilesArray();
        System.out.println("Checking.................PendingUploads................(During This Session)"+pfiles.length);
        String message="";
        String pending_info_str="";
        int rate=0;
        if (pfiles!=null){
           for (int i=0;i<pfiles.length;i++){
             // The percentage is transferred bytes over file size, truncated. For example, 512 of
             // 2048 bytes gives 0.25*100, which is 25 and shows as "[Transferred:25%]".
             rate=(int)((double)pfiles[i].gettransferredsize()/pfiles[i].getfilesize()*100);
             pending_info_str=pending_info_str+pfiles[i].getsource()+" [Transferred:"+rate+ "%]"+"\n";
           }
           // The result stays "" when nothing is pending, and callers such as the window-closing
           // handler treat "" as nothing to report.
           if (pfiles.length>0)
            message=pfiles.length+" file(s) were found 'pending'. They currently uploaded during an active session of ingestion.\n"+
                pending_info_str ;
        }
        return message;
    }

   /**
    * Same lookup as checkPendingUploads, but it returns only the count.
    */
   public int countPendingUploads(){
      ehand.getRepositoryInfrastructure();
      PendingFile[] pfiles = RI.retrievePendingFilesArray();
      int numberOfuploads=pfiles.length;
      System.out.println("numberOfuploads...."+numberOfuploads);
      return numberOfuploads;
    }


    /*This method checks the files of the user with status 'INCOMPLETE' in the repositories
    and starts re-uploading them.*/
    public String checkIncompleteFiles(String username) throws URISyntaxException, RIException{
        // The user name is turned into a URI, so a malformed name throws URISyntaxException before
        // any repository call. Repository errors reach the caller as RIException.
        Filestruct[] incomplete_dfstructs= ehand.getRepositoryInfrastructure().retrieveFilesByStatus(Filestruct.Filestatus.INCOMPLETE,
                new URI[] {new URI(username)});
        String message="";
        String incomplete_files_info_str="";
        for (int i=0;i<incomplete_dfstructs.length;i++){
             incomplete_files_info_str=incomplete_files_info_str+incomplete_dfstructs[i].getfilename()+" ("+
                     incomplete_dfstructs[i].getsource()+") " +"\n";
             //Automated re-upload of this file
             ehand.getRepositoryInfrastructure().reUpload(incomplete_dfstructs[i], false,null,false,true);
        }
        if (incomplete_dfstructs.length>0)
            message="File(s) were found 'incomplete' from previous ingestion(s). Auto reuploading method has been just started for file(s):\n"+
                    incomplete_files_info_str;
        return message;
    }


    /*
    This method marks the Digital Objects in the given Vector as to be deleted.
     */
    public void setToDeletedDigitalObjects(Vector objectsVector) {
        // Only sets the to-be-deleted flag on each element; nothing is removed from the vector. A
        // non-DigitalObjectDetails element throws ClassCastException, and the elements before it
        // stay flagged.
        DigitalObjectDetails digobj=null;
        for (int i=0;i<objectsVector.size();i++){
            digobj=(DigitalObjectDetails)objectsVector.get(i);
            digobj.setToBeDeleted(true);
        }
    }

    /*
    This method ingests the DocumentationEvent to the RepositoryServices
     */
    public SimpleIngestionResult ingestDocumentationEvent(Vector DocumentationEventsVector,Vector DocumentationFilesVector, boolean update, String project_id, String physical_obj_id, String parent_event_id) {
         // Returns null when no documentation event is given; only the first event in the vector
         // is ever submitted.
         SimpleIngestionResult result=null;
         if (!DocumentationEventsVector.isEmpty()){
                DocumentationEvent docevent=(DocumentationEvent)DocumentationEventsVector.elementAt(0);
                String docEventDescription=docevent.getDocEventDescription();
                String[] docevent_deviceID=docevent.getDevices();
                EventDetails docevent_details=docevent.getDocEventDetails();
                String doc_id=docevent.getDocId();
                DigitalObjectDetails[] doc_files_details =arut.fromVectorToDigitalObjectDetailsArray(DocumentationFilesVector);  //documentation file details
                // For an update with pending changes, the event's own file details replace those
                // built from DocumentationFilesVector, and the final flag passed to
                // createDocumentationEvent is true; otherwise the vector's files are used and the
                // flag is false.
                if (update && docevent.isToBeUpdated()) {//We update only when there are changes.
                    doc_files_details=docevent.getDocFilesDetails();
                    result=ehand.createDocumentationEvent(doc_id, project_id, parent_event_id,"",docevent_details, doc_files_details, docevent_deviceID, docEventDescription,false, true);
                }else{
                    result=ehand.createDocumentationEvent(doc_id, project_id, parent_event_id,"",docevent_details, doc_files_details, docevent_deviceID, docEventDescription,false, false);
                }
         }
     return result;
  }
}
