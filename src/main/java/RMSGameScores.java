/*
 * Keeps high scores in the record store "wpoker", one record per addScore call holding an int
 * score and then a UTF name. It serves as its own comparator, ordering higher scores first. It
 * also serves as a filter that matches records whose name equals the static playerNameFilter.
 * printScores lists every record sorted by score and copies the top entries into the caller's
 * arrays as strings.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;

public class RMSGameScores implements RecordFilter, RecordComparator    {
    private RecordStore store;
    /**
     * Static, so it is shared by all instances. While it is null, matches rejects every record.
     */
    public static String playerNameFilter = null;
    
    /**
     * If opening fails, store stays null, and later calls end in their catch blocks without
     * effect.
     */
    public RMSGameScores()  {
        store = null;
        
        try  {
            store = RecordStore.openRecordStore("wpoker", true);
        } catch(Exception e)    {}
    }
    
    public void addScore(int score, String playerName)   {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(baos);
        
        byte[] recData;
        try {
            os.writeInt(score);
            os.writeUTF(playerName);
        } catch (Exception e) {}
        
        recData = baos.toByteArray();
        try {
            store.addRecord(recData, 0, recData.length);
        } catch (Exception e) {}
    }
    
    /**
     * Reads only the leading score of each record, and any score that fails to read stays 0.
     * Example: scores 10 and 5 give PRECEDES, so 10 sorts first.
     */
    public int compare(byte[] rec1, byte[] rec2)    {
        ByteArrayInputStream bais1 = new ByteArrayInputStream(rec1);
        DataInputStream is1 = new DataInputStream(bais1);

        ByteArrayInputStream bais2 = new ByteArrayInputStream(rec2);
        DataInputStream is2 = new DataInputStream(bais2);
		
        int score1 = 0, score2 = 0;
        
        try {
            score1 = is1.readInt();
            score2 = is2.readInt();
	} catch(Exception e) {}
        
	if (score2 < score1)
            return RecordComparator.PRECEDES;
	else if (score2 > score1)
            return RecordComparator.FOLLOWS;
        
        return RecordComparator.EQUIVALENT;
    }
    
    /**
     * Skips the score, reads the name and compares it. A failed read leaves the name null, which
     * never equals a non-null filter.
     */
    public boolean matches(byte[] recData) throws IllegalArgumentException {
        if (playerNameFilter == null)   return false;
        
        ByteArrayInputStream bais = new ByteArrayInputStream(recData);
        DataInputStream is = new DataInputStream(bais);
        
        String playerName = null;
        try {
            is.readInt();
            playerName = is.readUTF();
        } catch (Exception e) {}        
        return playerNameFilter.equals(playerName);
    }
    
    public void printScores(String [] playerName, String[] score)	{
        RecordEnumeration re;
        
        try {
            // No filter is passed, so all records are listed, sorted by compare.
            re = store.enumerateRecords(null, this, true);
            fillScores(re, playerName, score);
            re.destroy();
        } catch (Exception e) {}
    }

    /**
     * Blanks both arrays, then fills them in rank order until the records run out or playerName is
     * full. score must be at least as long as playerName. With five slots and three records, slots
     * 3 and 4 stay empty. A record that fails to parse is skipped without using a rank.
     */
    private void fillScores(RecordEnumeration re, String[] playerName, String[] score)    {
        for (int i = 0; i < playerName.length; i++)   {
            if (playerName[i] == null)
                playerName[i] = new String();
            else
                playerName[i] = "";
            
            if (score[i] == null)
                score[i] = new String();
            else
                score[i] = "";            
        }
        try {
            int rank = 0;
            while (re.hasNextElement() && (rank < playerName.length)) {
                int recId = re.nextRecordId();
                ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(recId));
                
                DataInputStream is = new DataInputStream(bais);
                try {
                    int valeur = is.readInt();
                    playerName[rank] = is.readUTF();
                    score[rank] = (String.valueOf(valeur));
                    rank++;
                }  catch(Exception e) {}
            }
        } catch (Exception e) {}
    }
    
}
