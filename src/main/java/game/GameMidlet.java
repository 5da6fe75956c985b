package game;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point. The model and display are static, so every screen class reaches them through
 * this class.
 */
public final class GameMidlet extends MIDlet {


//Properties
  public static CritterGame TheModel;
  public static Display TheDisplay;


  // Constructors
  public GameMidlet()
  {       
    // The display is fetched here so that TheDisplay is set before startApp or any screen method
    // uses it.
    TheDisplay= Display.getDisplay(this);
  }

  public final void startApp()
  {
  	// Test if JSR-184 is installed
        String version = System.getProperty("microedition.m3g.version");
        if (version == null) {
            System.out.println("JSR-184 not available!");
        } else {
            System.out.println("JSR-184 Version " + version);
        }
        
	// startApp runs again after a pause, so the model is built and the properties read only on the
	// first call. Later calls only show the canvas again.
	if (TheModel==null) 
        {
    	  TheModel=new CritterGame(this);
    	  // Read and log the application properties
    	  CritterGame.stringTable=new String[9];
    	  CritterGame.logMessage("MIDlet-Name - "+(CritterGame.stringTable[0]=getAppProperty("MIDlet-Name")));
    	  CritterGame.logMessage("MIDlet-Version - "+(CritterGame.stringTable[1]=getAppProperty("MIDlet-Version")));
    	  CritterGame.logMessage("MIDlet-Vendor - "+(CritterGame.stringTable[3]=getAppProperty("MIDlet-Vendor")));
    	  CritterGame.logMessage("App-Developer - "+(CritterGame.stringTable[2]=getAppProperty("App-Developer")));
    	  CritterGame.logMessage("App-Language - "+(CritterGame.stringTable[5]=getAppProperty("App-Language")));
    	  CritterGame.logMessage("App-Sounds - "+(CritterGame.stringTable[7]=getAppProperty("App-Sounds")));
    	  CritterGame.logMessage("App-Support-URL - "+(CritterGame.stringTable[4]=getAppProperty("App-Support-URL")));
    	  CritterGame.logMessage("App-Vibrate - "+(CritterGame.stringTable[6]=getAppProperty("App-Vibrate")));
    	  CritterGame.logMessage("Enable-Cheat -  "+(CritterGame.stringTable[8]=getAppProperty("Enable-Cheat")));
    	  // Critter-PixelScale must be in the descriptor as a decimal number, or parseFloat throws
    	  // and start() is never reached.
    	  CritterGame.screenScale=Float.parseFloat(getAppProperty("Critter-PixelScale"));
    	  TheModel.start();
        }
  	// This also runs on every resume, bringing the canvas back to the front.
  	TheDisplay.setCurrent(CritterGame.canvas);
  }

  public final void pauseApp()
  {    
	  
  }

  public final void destroyApp(boolean unconditional)
  {
    // Releases the Display object
    TheDisplay.setCurrent(null);
     
    // Notifies the MIDlet of a request to terminate. 
    notifyDestroyed();    
  }

  
  
  /**
   * The alert stays up until the user dismisses it.
   */
  public final void showError(String title,String message)
  {
    //Sample type of alert
    Alert MyAlert=new Alert(title,
	                        message,
	                        null,
	                        AlertType.ERROR);
    
    // Alert will not disappear until user clicks "DISMISS"
    MyAlert.setTimeout(Alert.FOREVER);
    
    //Plays a sound corresponding to the implied alert type
    MyAlert.getType().playSound(TheDisplay);
    
    //retrieve the displayable which was visible previously
    Displayable last = TheDisplay.getCurrent();
    // If an alert is already showing, the new one is not shown and its message is lost, though its
    // sound has already played.
    if ((last instanceof Alert) == false) 
      TheDisplay.setCurrent(MyAlert);
    
  }
  
  /**
   * Numeric entry of up to 160 characters. The list is handed over so the edit box can read its
   * selected contact when it closes.
   */
  public final void openNumberInput(ContactListScreen list)
  {
	  ContactEditBox box=new ContactEditBox("Enter contact no.","",160,TextField.NUMERIC,this,list);
	  TheDisplay.setCurrent(box);
	  
  }
   
  

   public final void openTextBox()
   {
   	openTextBox("");
   }
   
   /**
    * Opens only over the canvas. Otherwise it logs and does nothing, so text boxes never stack.
    */
   public final void openTextBox(String initText)
   {
   	Displayable current=TheDisplay.getCurrent();
   	if(current instanceof CritterCanvas)
   	{
		  InputBox box=new InputBox("Enter text",initText,160,TextField.ANY,this);
		  TheDisplay.setCurrent(box);
   	
   	}else {
   		System.out.println("Attempting to open textbox.. but a textbox is already opened!");
   	}
    }

   public final void closeTextBox(boolean send)
   {
   	if(send)
   	{
   	//send the text
   	  Displayable current=TheDisplay.getCurrent();
   	  
   	  // The address book opens only while the InputBox is still current, so the display must not
   	  // switch to the canvas before openAddressBook runs.
   	  if(current instanceof InputBox)
   	  {
   	  	InputBox box=(InputBox)current;
   	  	String text=box.getString();
   	  	
   	  	System.out.println("In textbox = ");
   	  	System.out.println(text);
   	  	
   	  	((CritterCanvas)CritterGame.canvas).message=text;
   	  	openAddressBook();

   	  }
   	}else {
   	//cancel and close the textbox
   	  // Cancel drops the typed text and returns to the game.
   	  TheDisplay.setCurrent(CritterGame.canvas);
   	}
   	
   	   
   }
   
   public final void closeAddressBook(boolean send)
   {
   	System.out.println("SEND called: "+send);
   	
   	// On cancel, the text box opens again straight over the list: setCurrent may take effect
   	// later, so openTextBox would still see the list and refuse. The stored message is restored
   	// into the new box.
   	if(!send)
   	{
   	  
        	  TheDisplay.setCurrent(new InputBox("Enter text",((CritterCanvas)CritterGame.canvas).message,160,TextField.ANY,this));
        	  
   	
   	}else {
   	  // The current screen is read before the switch to the canvas, because afterwards getCurrent
   	  // would no longer return the list.
   	  Displayable current=TheDisplay.getCurrent();
   	  if(current instanceof ContactListScreen)
   	  {

   	  	
   	  	TheDisplay.setCurrent(CritterGame.canvas);
   	  	
   	  	ContactListScreen listScreen=(ContactListScreen)current;
   	  	    	  	
   	  	ContactEntry selected=listScreen.getSelectedContact();

   	  	
   	  	 if(selected!=null)
   	  	 {
   	         	// Numbers shorter than 5 characters are not sent. A dialog is shown instead.
   	         	if(selected.number.length()<5){
                TheModel.activeDialog=new DialogBox((byte)1,7,TheModel);
                
                return;
   	         	}


   	  	 	TheModel.sendMessage(selected.number,((CritterCanvas)CritterGame.canvas).message);
   	  	 }
      	  	 
   	  }else if(current instanceof ContactEditBox)
   	  {
   	  	
   	  	
   	  	TheDisplay.setCurrent(CritterGame.canvas);
   	  	
   	  	ContactEditBox editBox=(ContactEditBox)current;
   	  	    	  	
   	  	// The number comes from the contact selected in the list passed to openNumberInput.
   	  	ContactEntry selected=editBox.book.getSelectedContact();

   	  	
   	  	 if(selected!=null)
   	  	 {
   	         	
   	          	if(selected.number.length()<5){
                TheModel.activeDialog=new DialogBox((byte)1,7,TheModel);
                
                return;
   	          	}

   	          	TheModel.sendMessage(selected.number,((CritterCanvas)CritterGame.canvas).message);
   	  	 }
      	  	 
   	  }else {
  	  	// From any other screen, nothing is sent and the game is shown again.
  	  	TheDisplay.setCurrent(CritterGame.canvas);
    	  System.out.println("Current is NOT addressbook");

   	  }
   	  
   	}
   	
     }

      

     /**
      * Valid only while an InputBox is current, which closeTextBox guarantees.
      */
     public final void openAddressBook()
   {
   	Displayable current=TheDisplay.getCurrent();
   	if(current instanceof InputBox)
   	{
   	
		  ContactListScreen mBox=new ContactListScreen("Contacts",3,this);
		  TheDisplay.setCurrent(mBox);
   	
   	}else {
   		System.out.println("Attempting to open addressbook.. but something iz rong!");
   	}
    }
  
  public final void switchToAndDispose(Displayable obj)
   {
        // If processing needs to be done
        // before switching displayables
        // Place that code in this method!
    TheDisplay.setCurrent(obj);
  }


  
 
}
