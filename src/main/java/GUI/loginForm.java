/*
 * Login window for the Reposit client. The constructor launches the Swing application framework
 * and builds the form. It then loads connection options, the URL list and nine regex defaults from
 * the properties file, and fills in credentials saved earlier in a serialized file in the working
 * directory. Pressing OK builds a SimpleIngestionHandler from the typed username, password and
 * selected URL. On failure an error dialog appears; on success the form is disposed, the
 * credentials are optionally saved, and the handler goes to selectEvent through a static field
 * before that window opens. The regex strings, handler and input widgets are public static, so
 * code outside this instance can read them.
 */
package GUI;

import Combos.ArrayUtils;

import RepositLib.SimpleIngestionHandler;

import UserSelections.LoginInformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class loginForm extends JFrame {
	/**
	 * Copied from SimpleIngestionHandler's static field when the form is created, so that value
	 * must already be set.
	 */
	String propertiesfile=SimpleIngestionHandler.propertiesfile;
	/**
	 * These four keep "" if the properties file cannot be read; if the file loads but a key is
	 * absent, getProperty sets them to null.
	 */
	String deletefiles="";
	String logqueries="";
	String sync_upload="";
	String urls_str="";
	String urlsinvisible="";
	String homeUsergroupPrivilegesStr="";
	String UsergroupStr="";
	String UsergroupPrivilegesStr="";
	String homeUsergroupStr="";
	private String fs = System.getProperty("file.separator");
	/**
	 * Holds one serialized LoginInformation. It is read at startup, rewritten after a successful
	 * login with the box checked, and deleted after any OK press with the box unchecked.
	 */
	private String loginfile_destination=System.getProperty("user.dir")+fs+"logform.cfg";
	private ArrayUtils arut = new ArrayUtils();

	/**
	 * Replaced on every OK press, even when the connection fails.
	 */
	public static SimpleIngestionHandler handler;
	
	/**
	 * Default patterns; readInitEntities overwrites each one only when its property is present, a
	 * valid regex and not blank.
	 */
	public static String personInitEntities="^[abcd]";
	public static String LegalBodyInitEntities="^[abcd]";
	public static String LocationInitEntities="^[abcd]";
	public static String PhysicalObjectInitEntities="^[abcd]";
	public static String DigitalDeviceInitEntities="^[abcd]";
	public static String SoftwareInitEntities="^[abcd]";
	public static String EventInitEntities="^20";
	public static String VocabularyTypeItems="^.";
	public static String PhysicalObjectTypes="^a";

	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JButton loginOKbutton;
	/**
	 * These widgets are static, so building another loginForm replaces them for every holder of
	 * the class.
	 */
	public static javax.swing.JPasswordField password;
	private static javax.swing.JCheckBox rememberLoginCbox;
	private javax.swing.JLabel urlLabel;
	public static javax.swing.JComboBox urlsCombo;
	public static javax.swing.JTextField username;

	public loginForm() {
		Reposit.parentEventType="Default";
		// Launched before initComponents, which reads every label from Reposit's resource map.
		Application.launch(Reposit.class, null);
		setAlwaysOnTop(true);
		initComponents();
		setLocationRelativeTo(getRootPane());
		setDefaultCloseOperation(loginForm.EXIT_ON_CLOSE);

		Properties properties = new Properties();
		// try-with-resources closes the stream on both paths; on IOException every field and regex
		// keeps its default.
		try (FileInputStream propertiesStream=new FileInputStream(propertiesfile)) {
			properties.load(propertiesStream);
			deletefiles=properties.getProperty("deletefiles");
			logqueries=properties.getProperty("querylog");
			urls_str=properties.getProperty("urls");
			sync_upload=properties.getProperty("sync_upload");			
			urlsinvisible=properties.getProperty("urlsinvisible");
			readInitEntities(properties);		
		} catch (IOException e) {
			System.out.println("IOException: properties file "+propertiesfile+" cannot be read.");
		}

		buildURLsCombo(urls_str);

		// The URL row is hidden when the property is missing or exactly "yes"; any other value,
		// "no" included, leaves it shown.
		if (urlsinvisible==null ||  urlsinvisible.equals("yes")){
			urlsCombo.setVisible(false);
			urlLabel.setVisible(false);
		}

		// Runs after buildURLsCombo so a saved URL can be matched against the loaded list.
		readLoginElements();
		
	}

	/**
	 * Each of the nine keys follows the same steps: read, normalize, then override the static
	 * default only if the result is non-empty. For example, EventInitEntities=^19 replaces "^20",
	 * while EventInitEntities=[ fails to compile, becomes "" and leaves "^20" in place.
	 */
	private void readInitEntities(Properties properties) {
		String personInitEntities_prop=properties.getProperty("PersonInitEntities");
		personInitEntities_prop=normalizeInitParameter(personInitEntities_prop);
		if (!personInitEntities_prop.equals(""))
			personInitEntities=personInitEntities_prop;
		
		String LegalBodyInitEntities_prop=properties.getProperty("LegalBodyInitEntities");
		LegalBodyInitEntities_prop=normalizeInitParameter(LegalBodyInitEntities_prop);
		if (!LegalBodyInitEntities_prop.equals(""))
			LegalBodyInitEntities=LegalBodyInitEntities_prop;
		
		String LocationInitEntities_prop=properties.getProperty("LocationInitEntities");
		LocationInitEntities_prop=normalizeInitParameter(LocationInitEntities_prop);
		if (!LocationInitEntities_prop.equals(""))
			LocationInitEntities=LocationInitEntities_prop;
		
		String PhysicalObjectInitEntities_prop=properties.getProperty("PhysicalObjectInitEntities");
		PhysicalObjectInitEntities_prop=normalizeInitParameter(PhysicalObjectInitEntities_prop);
		if (!PhysicalObjectInitEntities_prop.equals(""))
			PhysicalObjectInitEntities=PhysicalObjectInitEntities_prop;
		
		String DigitalDeviceInitEntities_prop=properties.getProperty("DigitalDeviceInitEntities");
		DigitalDeviceInitEntities_prop=normalizeInitParameter(DigitalDeviceInitEntities_prop);
		if (!DigitalDeviceInitEntities_prop.equals(""))
			DigitalDeviceInitEntities=DigitalDeviceInitEntities_prop;
		
		String SoftwareInitEntities_prop=properties.getProperty("SoftwareInitEntities");
		SoftwareInitEntities_prop=normalizeInitParameter(SoftwareInitEntities_prop);
		if (!SoftwareInitEntities_prop.equals(""))
			SoftwareInitEntities=SoftwareInitEntities_prop;
		
		String EventInitEntities_prop=properties.getProperty("EventInitEntities");
		EventInitEntities_prop=normalizeInitParameter(EventInitEntities_prop);
		if (!EventInitEntities_prop.equals(""))
			EventInitEntities=EventInitEntities_prop;			
		
		String VocabularyTypeItems_prop=properties.getProperty("VocabularyTypeItems");
		VocabularyTypeItems_prop=normalizeInitParameter(VocabularyTypeItems_prop);
		if (!VocabularyTypeItems_prop.equals(""))
			VocabularyTypeItems=VocabularyTypeItems_prop;
		
		String PhysicalObjectTypes_prop=properties.getProperty("PhysicalObjectTypes");
		PhysicalObjectTypes_prop=normalizeInitParameter(PhysicalObjectTypes_prop);
		if (!PhysicalObjectTypes_prop.equals(""))
			PhysicalObjectTypes=PhysicalObjectTypes_prop;
	}
	
	/**
	 * Turns null or an invalid regex into "", which readInitEntities takes as "keep the default".
	 * The check runs on the untrimmed text and the result is trimmed afterwards, so "  ^a  " comes
	 * back as "^a" and whitespace alone comes back as "".
	 */
	private String normalizeInitParameter(String param){
		if (param==null)
			param="";

		try{
			// The compiled pattern is discarded; the call only tests that the syntax is valid.
			Pattern.compile(param);    
		}catch( java.util.regex.PatternSyntaxException pse ) {
			System.out.println("PatternSyntaxException!");
			param="";
		}		
		param=param.trim();
		
		return param;
	}

	/**
	 * Each stage quietly gives up on failure. A missing, unreadable or incompatible file just
	 * leaves the fields with their resource texts and the checkbox unchecked.
	 */
	private void readLoginElements() {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {fis = new FileInputStream(loginfile_destination);}
		catch (FileNotFoundException ex) {}
		try {if (fis!=null)
			ois=new ObjectInputStream(fis);}
		catch (IOException ex) {}
		LoginInformation loginfo = null;
		try {if (ois!=null){
			loginfo = (LoginInformation)ois.readObject();				
			// Reached only after readObject succeeds, so the box is ticked only when a saved login
			// was actually restored.
			rememberLoginCbox.setSelected(true);

			// A non-editable JComboBox ignores an item that is not in its list, so a saved URL
			// that has since left the properties is not selected.
			urlsCombo.setSelectedItem(loginfo.getUrl());
			username.setText(loginfo.getUsername());
			password.setText(loginfo.getPassword());
		}}
		catch (IOException ex) {
		} catch (ClassNotFoundException ex) {
		}
		try {if (fis!=null)
			fis.close();}
		catch (IOException ex) {}
	}


	/**
	 * Creates the widgets, takes each text from the resource key "<name>.text" and wires the OK
	 * button and combo listeners to the handler methods below.
	 */
	private void initComponents() {

		jLabel2 = new javax.swing.JLabel();
		jLabel3 = new javax.swing.JLabel();
		username = new javax.swing.JTextField();
		loginOKbutton = new javax.swing.JButton();
		rememberLoginCbox = new javax.swing.JCheckBox();
		password = new javax.swing.JPasswordField();
		urlsCombo = new javax.swing.JComboBox();
		urlLabel = new javax.swing.JLabel();

		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		ResourceMap resourceMap = Application.getInstance(Reposit.class).getContext().getResourceMap(loginForm.class);
		setTitle(resourceMap.getString("Form.title"));
		setName("Form"); // NOI18N

		jLabel2.setText(resourceMap.getString("jLabel2.text"));
		jLabel2.setName("jLabel2"); // NOI18N

		jLabel3.setText(resourceMap.getString("jLabel3.text"));
		jLabel3.setName("jLabel3"); // NOI18N

		// These resource texts are only initial values; readLoginElements overwrites them when a
		// saved login exists.
		username.setText(resourceMap.getString("username.text"));
		username.setName("username"); // NOI18N

		loginOKbutton.setText(resourceMap.getString("loginOKbutton.text"));
		loginOKbutton.setName("loginOKbutton"); // NOI18N
		loginOKbutton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				loginOKbuttonActionPerformed(evt);
			}
		});

		rememberLoginCbox.setText(resourceMap.getString("rememberLoginCbox.text"));
		rememberLoginCbox.setName("rememberLoginCbox"); // NOI18N

		password.setText(resourceMap.getString("password.text"));
		password.setName("password"); // NOI18N

		urlsCombo.setName("urlsCombo"); // NOI18N
		urlsCombo.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
			public void popupMenuCanceled(javax.swing.event.PopupMenuEvent evt) {
			}
			public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent evt) {
			}
			public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {
				urlsComboPopupMenuWillBecomeVisible(evt);
			}
		});
		urlsCombo.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				urlsComboActionPerformed(evt);
			}
		});

		urlLabel.setText(resourceMap.getString("urlLabel.text"));
		urlLabel.setName("urlLabel"); // NOI18N

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Lays out the URL row on top, labels jLabel2 and jLabel3 beside the username and password
		// fields, the checkbox below them and the OK button at the bottom right. The fields start
		// at 346 pixels wide and stretch with the window.
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
										.addComponent(urlLabel)
										.addGap(56, 56, 56)
										.addComponent(urlsCombo, 0, 346, Short.MAX_VALUE))
										.addGroup(layout.createSequentialGroup()
												.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(jLabel2)
														.addComponent(jLabel3))
														.addGap(29, 29, 29)
														.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
																.addComponent(password, javax.swing.GroupLayout.DEFAULT_SIZE, 346, Short.MAX_VALUE)
																.addComponent(username, javax.swing.GroupLayout.DEFAULT_SIZE, 346, Short.MAX_VALUE)
																.addComponent(rememberLoginCbox, javax.swing.GroupLayout.Alignment.LEADING)))
																.addComponent(loginOKbutton, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 66, javax.swing.GroupLayout.PREFERRED_SIZE))
																.addContainerGap())
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(urlsCombo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(urlLabel))
								.addGap(18, 18, 18)
								.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
										.addComponent(jLabel2)
										.addComponent(username, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
										.addGap(17, 17, 17)
										.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
												.addComponent(jLabel3)
												.addComponent(password, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
												.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
														.addGroup(layout.createSequentialGroup()
																.addGap(28, 28, 28)
																.addComponent(rememberLoginCbox)
																.addContainerGap(38, Short.MAX_VALUE))
																.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
																		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(loginOKbutton)
																		.addGap(20, 20, 20))))
				);
		// Sizes the window to the preferred sizes from the layout.
		pack();
	}

	/**
	 * The order matters: createConnection may write the login file, and checkRemembering then
	 * deletes it if the box is unchecked. The check runs whether or not the connection succeeded.
	 */
	private void loginOKbuttonActionPerformed(java.awt.event.ActionEvent evt) {
		createConnection();

		checkRemembering();								
	}

	private void checkRemembering() {
		// File.delete returns false when no file exists, so this message also prints when nothing
		// was ever saved.
		if (!rememberLoginCbox.isSelected()){//delete login file
			File logfile = new File(loginfile_destination);
			boolean successdel=logfile.delete();
			if (!successdel)
				System.out.println("Deletion of login file:"+loginfile_destination+" failed.");
		}	
	}
	
	/**
	 * locationName and hgroupID are never filled here, so they are always saved as empty strings.
	 */
	private void createConnection(){
		String user_name="";
		String pass_word="";
		String url="";
		String locationName="";
		String hgroupID="";

		user_name=username.getText();
		System.out.println("............username..........."+user_name);
		pass_word=password.getText();
		url=urlsCombo.getSelectedItem().toString();
		System.out.println("............url..........."+url);

		// A fresh handler is built for each attempt; an empty getConnectionfailureMsg is the only
		// sign of success checked below.
		handler = new SimpleIngestionHandler(user_name, pass_word, url, deletefiles, logqueries,sync_upload);									
		
		if (!handler.getConnectionfailureMsg().equals("")){
			// The empty options array gives the error dialog no buttons, so the user dismisses it
			// by closing the dialog window.
			JOptionPane.showOptionDialog(this,
					"[ERROR: "+handler.getConnectionfailureMsg()+"] \n"+
							"Please check your login elements and properties file or try later."
							,"Connection error",
							JOptionPane.CLOSED_OPTION,
							JOptionPane.ERROR_MESSAGE, 
							null,						    
							new Object[0],
							null
			);							
		}
		else{
			// The login form is disposed before selectEvent is shown, and saving happens only on
			// this success path.
			dispose();
			
			if (rememberLoginCbox.isSelected())
				saveLoginElements(url, locationName, user_name, pass_word, hgroupID);
			// The static hand-off is assigned before selectEvent is constructed.
			selectEvent.ehand=handler;
			new selectEvent().setVisible(true);
			
			//close login box
			new FrameHandling().closeLoginForm();
		}		
	}

	/**
	 * Overwrites any earlier file. Permissions are changed right after the stream creates the file
	 * and before anything is written. If the stream cannot be opened, nothing is saved and only a
	 * message is printed.
	 */
	private void saveLoginElements(String url, String locationName, String user_name, String pass_word, String hgroupID){
		FileOutputStream fos=null;
		try {fos = new FileOutputStream(this.loginfile_destination);}
		catch (FileNotFoundException ex) {
			System.out.println("FileNotFoundException: Login properties file not found!");
		}
		File logfile = new File(this.loginfile_destination);//only the user may read the saved password
		// Clears read access for everyone first, so the owner-only grant on the next line leaves
		// only the owner able to read it.
		logfile.setReadable(false, false);
		logfile.setReadable(true, true);

		ObjectOutputStream oos=null;
		try {
			if (fos!=null)
				oos=new ObjectOutputStream(fos);

			if (oos!=null){
				LoginInformation loginfo = new LoginInformation(url, locationName, user_name, pass_word, hgroupID);

				oos.writeObject(loginfo);
				oos.flush();
				// Closing the object stream also closes fos, which the finally block closes again
				// when it is non-null.
				oos.close();
			}
		} catch (IOException ex) {
			System.out.println("IOException during saving login properties file.");
		} finally {
			try {if (fos!=null)
				fos.close();}
			catch (IOException ex) {}
		}
	}

	private void urlsComboPopupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {
	}

	private void urlsComboActionPerformed(java.awt.event.ActionEvent evt) {
	}

	private void buildURLsCombo(String urls){
		urls=","+urls;//comma is used as the separator
		// The string is split by ArrayUtils, and the resulting array replaces the combo's whole
		// model.
		urlsCombo.setModel(new javax.swing.DefaultComboBoxModel(arut.fromVectorStringToStringArray(urls,",")));
	}

	/**
	 * The form is built and shown on the event dispatch thread, as Swing requires.
	 */
	public static void main(String args[]) {
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				final loginForm login_form = new loginForm();
				// The version check runs before setVisible, with the form as the parent of any
				// notice.
				check_version(login_form);
				login_form.setVisible(true);

			}
		});
	}
	/**
	 * The local version comes from RepositAboutBox's "Application.version" resource. An empty
	 * remote result means no information and shows nothing. Any difference from the local version,
	 * not only a newer one, brings up the download message.
	 */
	private static void check_version(final loginForm form){
		ResourceMap resourceMap = Application.getInstance(Reposit.class).getContext().getResourceMap(RepositAboutBox.class);
		String current_version = resourceMap.getString("Application.version");
		String www_3dc_forth="http://downloads.example/client";
		String version=SimpleIngestionHandler.getVersion(www_3dc_forth+"/version.xml");
		if (!version.equals("")){
			if (!version.equals(current_version)){
				String message="Reposit latest version is: "+version+"\n"+
						"Download it from: "+www_3dc_forth;
				JOptionPane.showMessageDialog(form, message);
			}	
		}

	}
}
