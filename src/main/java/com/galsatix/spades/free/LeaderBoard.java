/*
 * Keeps static app state in named record stores. Counters and two ints are written as one record
 * under ContextName. A property list is parsed from a bundled resource and stored under
 * ManifestName as alternating UTF name and value strings. A publicity blob is read from the "pub"
 * record or resource. init must run first: it loads the counters, builds the property list on
 * first launch, and saves. sendSMS and sendScore return fixed values here.
 */
package com.galsatix.spades.free;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

public class LeaderBoard
{

    static boolean stop;
    public static long gameStarted;
    public static long appStarted;

    /**
     * ManifestName holds the parsed property pairs and ContextName holds the counters written by
     * save.
     */
    static final String ManifestName = "run";
    static final String ContextName = "Code";
    static final String PublicityResName = "pub";
    static final String MIDlet_Jar_URL = "MIDlet-Jar-URL";
    /**
     * InitProperty derives both a resource name and secureLevel from these bytes, so any change to
     * the text changes both.
     */
    final static public String codeMeta = "This programm development by ACME company.";

    final static public String codeMetaDebug = "/META-INF/MANIFEST.MF";
    public static int need_Send;
    public static int secureLevel;

    /**
     * extrTime, prevTime1 and prevTime2 carry pacing state between sleepSecure calls.
     */
    static int extrTime;
    static long prevTime1;
    static long prevTime2;
    static String pubSMSNumber, pubSMSCode;
    static String pubUrl, pubSmsPrice, pubActionText, pubBuyText;

    public static long ID, pubView, pubAction, pubId;
    static String[][] Rating;
    static String pubTitle, pubText;
    static String Message = null;
    static byte[] pubSoundBynary, pubImageBynary;
    static boolean PublicityIsLoad = false;
    static long MyRank, BestFirst, MyPos;


    public static String getAppProperty(String propertyName)
    {
        return App.app.getAppProperty(propertyName);
   }

    public static String getAppProperty(int id)
    {
        try
        {
            DataInput input = new DataInputStream(new ByteArrayInputStream(LeaderBoard.LoadRms(LeaderBoard.ManifestName)));
            // Skips 2*id+1 strings, so the next string read is the value of pair id: for id 2 it
            // skips n0, v0, n1, v1, n2 and returns v2. A missing record or too few pairs returns
            // null.
            int i = (id << 1) + 1;
            for (; i > 0; i--)
                input.readUTF();
            return input.readUTF();
        }
        catch (Exception e) { }
        return null;
    }

    public static boolean init()
    {
        try
        {
            byte[] bynary = LoadRms(ContextName);
            if (bynary != null && bynary.length > 0)
            {
                DataInputStream input = new DataInputStream(new ByteArrayInputStream(bynary));
                // Read order must match save exactly: five longs, then secureLevel and need_Send
                // as ints.
                ID = input.readLong();
                pubView = input.readLong();
                pubAction = input.readLong();
                appStarted = input.readLong();
                gameStarted = input.readLong();
                LeaderBoard.secureLevel = input.readInt();
                need_Send = input.readInt();

                input.close();
            }
        }
        catch (Exception e) { }

        // appStarted is still 0 when there was no stored record, which is taken as the first
        // launch.
        if (appStarted == 0)
            InitProperty();

        appStarted++;

        if (secureLevel <= 0)
            sendScore(null, 0);

        save();
        // Same test as startNewGame: true only while secureLevel is zero or negative.
        return secureLevel <= 0;
    }

    static void save()
    {
        try
        {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(data);
            output.writeLong(ID);
            output.writeLong(pubView);
            output.writeLong(pubAction);
            output.writeLong(appStarted);
            output.writeLong(gameStarted);
            output.writeInt(LeaderBoard.secureLevel);
            output.writeInt(need_Send);

            SaveRms(data.toByteArray(), ContextName);
        }
        catch (Exception e) { }
    }

    public static boolean startNewGame ()
    {
        gameStarted++;

        save();

        if (secureLevel > 0)
            return false;

        return true;
    }

    public static boolean ActionPublicity()
    {
        try
        {
            // If no publicity was loaded these fields are null. That exception, like any other, is
            // caught below and its message is kept in Message.
            if (pubSMSNumber.length() > 0)
            {
                // sendSMS as written here returns false, so this branch never counts an action.
                if (sendSMS(pubSMSNumber, pubSMSCode))
                {
                    pubAction++;
                    save();
                    return true;
                }
            }
            else if (pubUrl.length() > 0)
            {
                // The action is counted and saved before the request. true is returned whether or
                // not the platform handled the URL, and a handled request also ends the app.
                pubAction++;
                save();

                if (App.app.platformRequest(pubUrl))
                {
                    App.app.notifyDestroyed();
                }
                return true;
            }
        }
        catch (Exception e) { Message = e.getMessage(); }
        return false;
    }

    public static void preShowPublicity()
    {
        loadPublicity();
        pubView++;
        save();
    }

    public static void loadPublicity()
    {
        if (PublicityIsLoad)
            return;

        DataInputStream input = null;
        try
        {
            // LoadBinRms tries the record store first and then the bundled resource.
            byte[] bynary = LoadBinRms("pub");
            if (bynary != null && bynary.length > 0)
                input = new DataInputStream(new ByteArrayInputStream(bynary));
        }
        catch (Exception e) { }

        try
        {
            // When nothing was found, input is null and this throws. The exception is caught,
            // PublicityIsLoad stays false, and the next call tries again.
            pubId = input.readLong();
            pubTitle  = input.readUTF();
            pubText  = input.readUTF();

            pubSMSNumber  = input.readUTF();
            pubSMSCode = input.readUTF();
            pubUrl  = input.readUTF();
            pubSmsPrice = input.readUTF();
            pubBuyText  = input.readUTF();
            pubActionText  = input.readUTF();

            // Blob lengths are signed 16-bit values, so each blob holds at most 32767 bytes.
            pubImageBynary = new byte[input.readShort()];
            if (pubImageBynary.length > 0)
                input.readFully(pubImageBynary);

            pubSoundBynary = new byte[input.readShort()];
            if (pubSoundBynary.length > 0)
                input.readFully(pubSoundBynary);

            input.close();

            // With neither an SMS number nor a URL there is nothing to act on, so the action label
            // is cleared.
            if (pubSMSNumber.length() <= 0 && pubUrl.length() <= 0)
            {
                pubActionText = "";
            }
            PublicityIsLoad = true;
        }
        catch (Exception e) { }
    }

    public static void updatePublicity(byte[] data)
    {
        // Empty data keeps the stored blob, but the view and action counters are still reset.
        if (data.length != 0)
        {
            SaveRms(data, "pub");
            PublicityIsLoad = false;
            loadPublicity();
        }

        pubAction = 0;
        pubView = 0;
        save();
    }

    public static void freeMemory()
    {
        // Clearing the flag makes the next loadPublicity read the blob again.
        PublicityIsLoad = false;

        pubImageBynary = null;
        pubSoundBynary = null;
        Rating = null;
        Message = null;
        pubText =null;
    }

    public static void InitProperty()
    {
        // the resource name is hidden in the low nibbles of codeMeta
        byte[] tmp = codeMeta.getBytes();
        StringBuffer buf = new StringBuffer();
        int a1 = 0, start;
        long b1 = 0, b2 = 0, b3;

        for (start = 0; start < tmp.length; start++)
        {
            // Builds a character from the low nibbles of consecutive bytes. secureLevel shifts in
            // bit 4 of each byte, so only the last 32 bytes affect it.
            a1 = a1 << 4 | tmp[start] & 0xF;
            secureLevel = (secureLevel << 1) + (1 & (tmp[start] >> 4));
            b3 = (int)(tmp[start]) & 0x70;
            // Equivalent to b2 == b3: a character is emitted whenever bits 4-6 of the current byte
            // match those of the byte two positions back.
            if ((b2 - b1) == (b3 - b1))
            {
                buf.append((char)a1);
                a1 = 0;
            }
            b2 = b1;
            b1 = b3;
        }

        byte[] data = LoadBin(new String(buf));
        // LoadBin returns null when the resource is absent, and data.length then throws out of
        // InitProperty and init.
        secureLevel ^= Crc32.get(data, 0, data.length);

        ByteArrayOutputStream bufer = new ByteArrayOutputStream();
        DataOutputStream property = new DataOutputStream(bufer);

        buf = new StringBuffer();
        boolean b = true;

        try
        {
            // Runs one past the end and feeds a newline there, so a last line without a trailing
            // newline is still written.
            for (start = 0; start <= data.length; start++)
            {
                if (start == data.length) a1 = (int)0x0A;
                else a1 = (int)data[start];

                // Dropping carriage returns makes CRLF and LF files parse the same way.
                if (a1 == 13)//skip \r
                    continue;
                // Only the first colon splits a line. "B: x:y" writes the name "B" and the value
                // "x:y", and a line with no colon is discarded.
                if (b && a1 == ':')
                {
                    b = false;
                    property.writeUTF(new String(buf).trim());
                    buf = new StringBuffer();
                    continue;
                }
                if (a1 == (int)0x0A)
                {
                    if (b) {     //not value (comments)
                        buf = new StringBuffer();
                        continue;
                    }

                    b = true;
                    property.writeUTF(new String(buf).trim());
                    buf = new StringBuffer();
                    continue;
                }
                buf.append((char)a1);
            }
        }
        catch (Exception theErr) { }

        SaveRms(bufer.toByteArray(), ManifestName);
        // Any value above 1 becomes negative, for example 5 becomes -5. Afterwards secureLevel is
        // positive only if the XOR gave exactly 1.
        if (secureLevel > 1)
            secureLevel = -secureLevel;
    }

    ///////////////////////////////////////////////
    public static void pause(int time)
    {
        try
        {
            Thread.sleep(time);
        }
        catch (Exception e) { }
    }

    ///////////////////////////////////////////////
    public static void sleepSecure(int msc)
    {
        if (msc > 0)
        {
            long t1 = prevTime1;
            long t2 = prevTime2;
            // Current time rounded down to 10 ms.
            long t3 = System.currentTimeMillis() / 10L * 10L;

            // Compares the last interval with the time since the previous target. Equal intervals
            // let extrTime fall back towards 0, and any difference adds 1 ms.
            if ((t1 - t2) == (t2 - t3))
            {
                if (extrTime > 0)
                    extrTime--;
            }
            else
            {
                extrTime++;
            }

            msc += extrTime;
            long delay = msc;
            // Subtracts the time already spent since the previous target. With msc at 51 after
            // adding extrTime, prevTime2 1000 and the time now 1020, the delay is 31 and prevTime2
            // becomes 1051; a late frame gets no sleep, and its earlier target carries the
            // lateness into the next call.
            if (t2 != 0)
                delay = msc + t2 - t3;

            if (delay > 0)
            {
                try
                {
                    Thread.sleep(delay);
                }
                catch (Exception e) { }
            }
            prevTime1 = prevTime2;
            prevTime2 = t3 + delay;
        }
    }

    public static void stop()
    {
        stop = true;
    }

    /**
     * Copies text, replacing '#' plus four hex digits with that character code ("#0041" gives "A")
     * and "##" with a single '#'. Only digits and uppercase A-F count; any other character adds
     * nothing but still takes up a digit position.
     */
    static String parsePrice(String data)
    {
        StringBuffer var = new StringBuffer();
        boolean key = false;
        int st_ = 0;
        int i = 0, a = 0, start = 0;
        while (i < data.length())
        {
            a = data.charAt(i);
            if (!key)
            {
                if (a == '#')
                {
                    key = true;
                    start = 0x1000;
                    st_ = 0;
                    i++;
                    continue;
                }
                var.append((char)a);
                i++;
                continue;
            }
            if (a != '#')
            {
                a = "0123456789ABCDEF".indexOf(a);
                if (a > 0)
                    st_ += a * start;

                start = start >> 4;
                if (start != 0)
                {
                    i++;
                    continue;
                }
                a = st_;
            }
            var.append((char)a);
            key = false;
            i++;
        }
        return new String(var);
    }

    public static boolean isLocked()
    {
        // Reads the property pair at index 14 and calls it unlocked only when its trimmed value
        // starts with '2'.
        return getAppProperty(14).trim().charAt(0) != '2';
    }

    public static boolean UnLock()
    {
        // sendSMS as written here returns false, so UnLock changes nothing and returns false.
        if (sendSMS(LeaderBoard.getAppProperty(10), LeaderBoard.getAppProperty(11)))
        {
            setAppParam(14, "2");
            save();
            return true;
        }
        return false;
    }

    public static void setAppParam(String paramName, String paramValue)
    {
        // The ManifestName record must exist: a null from LoadRms throws on this line, outside the
        // try.
        DataInput input = new DataInputStream(new ByteArrayInputStream(LoadRms(LeaderBoard.ManifestName)));
        ByteArrayOutputStream bufer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bufer);

        try
        {
            for (;;)
            {
                String name = input.readUTF();
                String value = input.readUTF();

                // Only the first pair with a matching name is replaced, because paramName is
                // cleared after it; later duplicates are copied unchanged. The loop ends when the
                // read hits end of data.
                if (name.equals(paramName))
                {
                    value = paramValue;
                    paramName = null;
                }

                out.writeUTF(name);
                out.writeUTF(value);
            }
        }
        catch (Exception e) { }

        try
        {
            // A name that was not found is appended as a new pair.
            if (paramName != null)
            {
                out.writeUTF(paramName);
                out.writeUTF(paramValue);
            }
        }
        catch (Exception e) { }
        LeaderBoard.SaveRms(bufer.toByteArray(), LeaderBoard.ManifestName);
        LeaderBoard.need_Send = 0;
        save();
    }

    /**
     * Replaces the value at position paramId. An out-of-range index changes nothing and adds no
     * pair, and unlike the version that takes a name, the counters are not saved afterwards.
     */
    public static void setAppParam(int paramId, String paramValue)
    {
        DataInput input = new DataInputStream(new ByteArrayInputStream(LeaderBoard.LoadRms(LeaderBoard.ManifestName)));
        ByteArrayOutputStream bufer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bufer);

        int i = 0;
        try
        {
            for (;;)
            {
                String name = input.readUTF();
                String value = input.readUTF();

                if (i == paramId)
                {
                    value = paramValue;
                }

                out.writeUTF(name);
                out.writeUTF(value);
                i++;
            }
        }
        catch (Exception e) { }

        LeaderBoard.SaveRms(bufer.toByteArray(), LeaderBoard.ManifestName);
        LeaderBoard.need_Send = 0;
    }
    ///////////////////////////////////////////////////////////

    public static byte[] LoadBinRms(String name)
    {
        byte[] data = LoadRms(name);
        if (data == null)
            data = LoadBin(name);

        return data;
    }

    //Класс RecordStore реализует модель обработки записей нашей базы данных,
// состоящей из множества строк.
// Каждая строка имеет собственный ID, по которому с ней можно работать.
    public static byte[] LoadRms(String nameRms)
    {
        try
        {
            RecordStore rsd = RecordStore.openRecordStore(nameRms, false); // открываем нашу базу
            byte[] record;
            if (rsd.getNumRecords() > 0)
                record = rsd.getRecord(rsd.getNextRecordID() - 1); // читаем данные
            else
                record = null;

            rsd.closeRecordStore(); // закрываем базу
            return record;
        }
        catch (Exception e) { }
        return null;
    }

    public static byte[] LoadBin(String name)
    {
        try
        {
            // A leading '/' makes Class.getResourceAsStream look from the classpath root rather
            // than the class's package. A missing resource or empty name ends in the catch and
            // returns null.
            if (name.charAt(0) != '/')
                name = '/' + name;

            InputStream in = App.app.getClass().getResourceAsStream(name);
            byte buffer[] = new byte[100];
            ByteArrayOutputStream bufer = new ByteArrayOutputStream();
            do
            {
                int len = in.read(buffer);
                if (len <= 0)
                    break;

                bufer.write(buffer, 0, len);
            }
            while (true);

            in.close();
            return bufer.toByteArray();
        }
        catch (Exception ex) { }

        return null;
    }

    public static void SaveRms(byte[] data, String nameRms) // если запись есть, то обновляем, иначе создаем
    {
        try
        {
            // Creates the store if needed. Errors are swallowed, so a failed save goes unnoticed.
            RecordStore rsd = RecordStore.openRecordStore(nameRms, true);
            if (rsd.getNumRecords() <= 0)
                rsd.addRecord(data, 0, data.length);
            else
                rsd.setRecord(rsd.getNextRecordID() - 1, data, 0, data.length);

            rsd.closeRecordStore();
        }
        catch (Exception ex) { }
    }

    public static boolean sendSMS(String target, String message) {
        return false;
    }

    public static int sendScore(String level, long score) {
        return 1;
    }
}
