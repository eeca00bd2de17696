/*
 * MIDlet entry point that owns the shared game objects, saves user settings to the record store
 * "pokerset", and drives the registration form and the table list. The constructor builds the
 * loader, score store and task, then calls restore. restore fills the locale, sound, vibration,
 * user id, avatar and name, and save writes them back in the same field order. startApp shows the
 * game screen with its logo, and quit saves before exiting. On the table list, commandAction
 * stores the chosen action and table id in ca and tid rather than acting on them itself.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Poker extends MIDlet implements CommandListener
{
    protected void pauseApp()
    {
    }
    
    protected void startApp() throws MIDletStateChangeException
    {
    	// The MIDlet calls this on first start and again on every resume from pause, so the logo
    	// is replayed each time.
    	gs.startLogo();
	Display.getDisplay(this).setCurrent(gs);
    }
    
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
    }
    
    /**
     * Action codes kept in ca. commandAction only stores them, and nothing in this class reads ca.
     */
    public static final int CA_EMPTY = 0;
    public static final int CA_JOINTABLE = 2;
    public static final int CA_REGISTERUSER = 3;
    public static final int CA_CONNECT = 4;
    public static final int CA_LISTTABLES = 5;
    public static final int CA_NEWTABLE = 6;
    
    public Strings st = new Strings();
    public Game gm = new Game(this);    
    public GameScreen gs = new GameScreen(this);
    public Loader ld;
    public RecordStore rStore;
    public RMSGameScores hiScores;
    public TextBox plName;
    public Form regPlayer;
    public TextField playerName, playerCountry, playerNumber;
    public List tables;
    /**
     * Id of the table picked in the list, looked up in ld.tablesid by list index.
     */
    public int tid;
    public int ca;
    public Command cmdOk, cmdRefresh, cmdBack, cmdSelect;
    public GameTask gt;

    public boolean newGame;
    /**
     * Set on the first table selection so that later selects are ignored. This class never clears
     * it.
     */
    public boolean cmdpressed=false;
    
    /**
     * Reads the single settings record written by save, in the same field order: an int locale
     * flag (non-zero means Russian), sound, vibration, user id, avatar byte, a length byte and
     * that many name bytes. With no record, the fields keep their current values. Any exception
     * resets the user id, avatar and name to empty and the locale to English.
     */
    public void restore(){ 
        try{
            rStore = RecordStore.openRecordStore("pokerset", true);
            if(rStore.getNumRecords()>0){
                RecordEnumeration re;
                byte[] recData;
                
                // save keeps only one record, so the first record from the enumeration is the
                // settings.
                re = rStore.enumerateRecords(null, null, true);
                recData = re.nextRecord(); //Считываем первую в наборе запись
                ByteArrayInputStream bais = new ByteArrayInputStream(recData);
                DataInputStream is = new DataInputStream(bais);
                //Далее мы читаем нужные нам данные из полученной записи в опредленном порядке...
                if (is.readInt()!=0)
                    st.setLocale("ru");
                else
                    st.setLocale("en");
                gs.sound = is.readBoolean();
                gs.vibration = is.readBoolean();                
                ld.userid = is.readInt();
                gm.userAvatar = is.readByte();
                // A length of zero, or a negative byte value, leaves the name empty.
                byte b = is.readByte();
                if (b>0){
                    byte[] mass = new byte[b];
                    is.read(mass);
                    gm.userName = new String (mass);
                }
                else gm.userName = "";
            }
            rStore.closeRecordStore();
  	} catch(Exception e){
            System.out.println(e.toString());
            ld.userid = 0;
            gm.userAvatar = 0;
            gm.userName = "";
            st.setLocale("en");
  	}
    }
    
    /**
     * Writes the settings in the layout that restore expects. The length goes out as one byte, and
     * each name character goes out as its low byte, so "ACE" becomes 3 followed by three bytes.
     */
    public void save(){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(baos);
            
        byte[] recData;
        try{
            int x = 0;          
            if (st.locale=="ru") x = 1; //Локализация
            os.writeInt(x);
            os.writeBoolean(gs.sound); //Звуки
            os.writeBoolean(gs.vibration);
            os.writeInt(ld.userid); //ИД пользователя
            os.writeByte(gm.userAvatar); //аватар и имя пользователя
            os.writeByte((byte)gm.userName.length());
            if (gm.userName.length()>0)
                for (int i=0;i<gm.userName.length();i++){
                    os.write((byte)gm.userName.charAt(i));
                }
            recData = baos.toByteArray();            
            
            // Deleting and recreating the store when it already holds a record keeps exactly one
            // settings record, which restore relies on reading first.
            rStore = RecordStore.openRecordStore("pokerset", true); //true - создать, если не существует
            if (rStore.getNumRecords()>0){  //пересоздаем хранилище
                rStore.closeRecordStore();
                RecordStore.deleteRecordStore("pokerset");
                rStore = RecordStore.openRecordStore("pokerset", true);
            }

            rStore.addRecord(recData, 0, recData.length);
            rStore.closeRecordStore();
        } catch(Exception e){
            System.out.println(e.toString());
        }
    }
    
    /**
     * Builds a new registration form on each call, with nick, country and phone fields. The Ok
     * command is handled in commandAction.
     */
    public void drawPlayerName(){
        regPlayer = new Form(st.get("Registration"));
        playerName = new TextField(st.get("Nick"), "", 10, TextField.ANY);
        regPlayer.append(playerName);
        playerCountry = new TextField(st.get("Country"), "", 16, TextField.ANY);
        regPlayer.append(playerCountry);
        playerNumber = new TextField(st.get("Phone number"), "", 20, TextField.NUMERIC);
        regPlayer.append(playerNumber);
        cmdOk = new Command("Ok", Command.OK, 1);
        regPlayer.addCommand(cmdOk);
        regPlayer.setCommandListener(this);
        Display.getDisplay(this).setCurrent(regPlayer);
    }
    
    public Poker(){
        // ld must exist before restore, because restore writes ld.userid. st, gm and gs are
        // already set, since field initializers run before this body.
        ld = new Loader(this);
        hiScores = new RMSGameScores();
        gt = new GameTask(this);
        restore();
    }
    
    /**
     * Pauses the game screen and shows the server's tables. If ld.dis is null, or the loader
     * reports a connection error or a finished championship, an alert is shown. Once the alert is
     * dismissed, the display returns to the menu on gs.
     */
    public void listTables(){
        try {
            gs.mode = GameScreen.MD_PAUSE;
            tables = new List(st.get("Tables"), List.IMPLICIT);
            if (ld.dis==null){
                Alert errMes = new Alert(st.get("Error"), st.get("Connection error!"), null, AlertType.ERROR);                
                gs.setMenu();
                Display.getDisplay(this).setCurrent(errMes, gs);
            } else {
                // A placeholder list is shown while ld.listTables runs. The field is then replaced
                // by the returned list, so commandAction compares d against the new list.
                tables.append(st.get("Loading..."), null);
                Display.getDisplay(this).setCurrent(tables);
                tables = ld.listTables();
                if (ld.connerror){
                    Alert errMes = new Alert(st.get("Error"), st.get("Connection error!"), null, AlertType.ERROR);
                    ld.sc = null;
                    gs.setMenu();
                    Display.getDisplay(this).setCurrent(errMes, gs);
                } else {
                    if (ld.chEnd){
                        Alert errMes = new Alert(st.get("Error"), st.get("The championship has ended!"), null, AlertType.ERROR);
                        gs.setMenu();
                        Display.getDisplay(this).setCurrent(errMes, gs);
                    } else{
                        // New is appended last, and commandAction relies on that: the last index
                        // means create a table, and every earlier index matches ld.tablesid.
                        tables.append(st.get("New"), null);
                        cmdSelect = new Command(st.get("Select"), Command.SCREEN, 2);
                        cmdBack = new Command(st.get("Back"), Command.BACK, 3);
                        cmdRefresh = new Command(st.get("Refresh"), Command.SCREEN, 4);
                        tables.addCommand(cmdSelect);
                        tables.addCommand(cmdRefresh);
                        tables.addCommand(cmdBack);
                        tables.setCommandListener(this);
                        System.out.println(tables.toString());
                        Display.getDisplay(this).setCurrent(tables);
                    }
                }
            }
        } catch(Exception e){
            System.out.println(e.toString());
        }
    }
    
    public void initSettings(){
        ld.userid = 0;
    }
    
    /**
     * Saves settings first so they survive exit. Any exception is ignored.
     */
    public void quit(){
        try{
            save();
            destroyApp(true);
            notifyDestroyed();
        }catch(Exception e){};
    }
    
    /**
     * Handles the registration form and the table list, telling them apart by comparing d with the
     * current regPlayer and tables objects. f1, f2 and f3 flag a valid nick, country and phone.
     * Errors are reported in that order, so a bad nick hides any country or phone problem.
     */
    public void commandAction(Command c, Displayable d){            
        int i, s;
        int f1, f2, f3;
        String userName, firstSimbols = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", allSimbols = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        f1 = 0; f2 = 0; f3 = 0;
        
        if ( d == regPlayer ) {
            if ( c == cmdOk ) {
                // The nick is uppercased before checking, so lowercase input passes: "ab1" becomes
                // "AB1" and is accepted, while "a_b" fails at the underscore. An empty nick leaves
                // f1 at 0.
                userName = playerName.getString().toUpperCase();
                if (userName.length()>0){
                    //Проверяем имя ника
                    f1 = 1;
                    for (i=0;i<userName.length();i++){
                        s = firstSimbols.indexOf(userName.charAt(i));
                        if (s<0){
                            f1 = 0;
                            break;
                        }
                    }
                }
                
                // The country must be non-empty and made only of Latin letters, so "New Zealand"
                // fails at the space.
                userName = playerCountry.getString();
                if (userName.length()>0){
                    //Проверяем название страны
                    f2 = 1;
                    for (i=0;i<userName.length();i++){
                        s = allSimbols.indexOf(userName.charAt(i));
                        if (s<0){
                            f2 = 0;
                            break;
                        }
                    }
                }
                // The phone is only checked for being non-empty, since its field was created
                // NUMERIC.
                if (playerNumber.getString().length()>0) f3=1;
              
                if (f1 != 0){
                    gm.userName = playerName.getString().toUpperCase();
                    if (f2 != 0){
                        gm.userCountry = playerCountry.getString();
                        if (f3 != 0){
                            gm.userPhone = playerNumber.getString();
                            // All three entries are valid, so they are stored and the game screen
                            // switches to avatar selection.
                            gs.mode = GameScreen.MD_AVATARS;
                            Display.getDisplay(this).setCurrent(gs);
                        } else {
                            // Showing the alert on its own returns to the form when it closes, so
                            // the entry can be corrected.
                            Alert errMes = new Alert(st.get("Error"), st.get("Enter your phone number!"), null, AlertType.ERROR);
                            Display.getDisplay(this).setCurrent(errMes);
                        }
                    } else {
                        Alert errMes = new Alert(st.get("Error"), st.get("Country name may consist only of Latin symbols."), null, AlertType.ERROR);
                        Display.getDisplay(this).setCurrent(errMes);
                    }
                } else {
                    Alert errMes = new Alert(st.get("Error"), st.get("Name may consist only of Latin symbols and digits."), null, AlertType.ERROR);
                    Display.getDisplay(this).setCurrent(errMes);
                }
            }
        }
        if ( d == tables ) {
            if ( c == List.SELECT_COMMAND || c == cmdSelect) {
                if(!cmdpressed){
                    cmdpressed = true;
                    i = tables.getSelectedIndex(); //Выделенное меню
                    s = tables.size();
                    // With three tables plus New, the size is 4: index 3 sets CA_NEWTABLE, and
                    // index 1 joins ld.tablesid[1].
                    if ( i == s-1 ){
                        ca = CA_NEWTABLE;
                    } else{
                        tid = ld.tablesid[i];
                        ca = CA_JOINTABLE;
                    }
                }
            } else {
                if ( c == cmdRefresh ){
                    ca = CA_LISTTABLES;
                } else {
                    // Back marks newGame and returns to the menu on the game screen.
                    if (c == cmdBack){
                        newGame = true;
                        gs.setMenu();                        
                        Display.getDisplay(this).setCurrent(gs);
                    }
                }
            }
        }
    }
    
}
