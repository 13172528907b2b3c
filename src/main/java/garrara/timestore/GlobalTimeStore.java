package garrara.timestore;

import garrara.GlobalTime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Persists one GlobalTime setting as a single RMS record in "HBGlobalTime": zone index, time in
 * millis, zone offset and zone code, written and read in that order.
 */
public class GlobalTimeStore {
    private GlobalTime globalTime;
    public int zoneIndex;
    public long timeMillis;
    public int zoneOffset;
    public int zoneCode;
    
    public GlobalTimeStore(GlobalTime globalTime) {
        this.globalTime = globalTime;
    }
    
    public void setZone(int zone) {
        if (!globalTime.needsSetup) {
            // Shifts the stored time from the old zone's offset to the new one so the same instant
            // shows in the new zone; skipped while setup is pending, when timeMillis holds nothing
            // to convert yet.
            timeMillis = timeMillis - CityData.zoneOffset(this.zoneIndex)
                + CityData.zoneOffset(zone);
        }
        this.zoneIndex = zone;
        this.zoneOffset = CityData.xOfCity(this.zoneIndex);
        this.zoneCode = CityData.mapY[this.zoneIndex];
    }
    
    public void setTime(long time) {
        // one hour back while the zone is in daylight saving
        if (CityData.isDaylight(this.zoneIndex)) {
            time -= 3600000L;
        }
        this.timeMillis = time;
    }
    
    // false if RecordStore not found
    public final boolean load() {
        RecordStore rs = null;
        ByteArrayInputStream in = null;
        DataInputStream din = null;
        
        try {
            rs = RecordStore.openRecordStore("HBGlobalTime", false);
            // An empty store counts as no saved setting, the same as a missing store.
            if (rs.getNumRecords() == 0) return false;
            RecordEnumeration re = rs.enumerateRecords(
                null, null, false
            );
            // Only the first enumerated record is read; save keeps the store at one record, so the
            // read order must match the write order in save exactly.
            byte[] s = re.nextRecord();
            in = new ByteArrayInputStream(s);
            din = new DataInputStream(in);
            this.zoneIndex = din.readInt();
            this.timeMillis = din.readLong();
            this.zoneOffset = din.readInt();
            this.zoneCode = din.readInt();
            rs.closeRecordStore(); rs = null;
            return true;
        } catch (RecordStoreNotFoundException ignored) {
	    // A missing store is the normal first-run case, so no alert is shown.
	    return false;
        } catch (Exception ex) {
            try {
                Alert alert = new Alert(
                    "Load error"
                );
                alert.setString(
                    "Please report this error to support@mobileapps.example : " + ex
                );
                alert.setTimeout(Alert.FOREVER);
                alert.setType(AlertType.ERROR);
                globalTime.getDisplay().setCurrent(alert);
            } catch (Exception ignored2) {}
            return false;
        } finally {
            try {
                if (rs != null) { rs.closeRecordStore(); rs = null; }
                if (din != null) { din.close(); din = null; }
                if (in != null) { in.close(); in = null; }
            } catch (Exception ignored) {}
        }
    }
    
    public final void save() {
        RecordStore rs = null;
        ByteArrayOutputStream out = null;
        DataOutputStream dout = null;
        
        try {
            rs = RecordStore.openRecordStore("HBGlobalTime", true);
            out = new ByteArrayOutputStream();
            dout = new DataOutputStream(out);
            dout.writeInt(this.zoneIndex);
            dout.writeLong(this.timeMillis);
            dout.writeInt(this.zoneOffset);
            dout.writeInt(this.zoneCode);
            byte[] data = out.toByteArray();
            // Adds the record on first save and overwrites it afterwards, so the store never grows
            // past one record.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(
                    rs.enumerateRecords(null, null, false).nextRecordId(),
                    data, 0, data.length
                );
            }
            
            rs.closeRecordStore(); rs = null;
        } catch (Exception ex) {
            // Frees memory before building the alert, since running out of memory is a likely
            // cause of the failure.
            System.gc();
            Alert alert = new Alert(
                "Save error"
            );
            alert.setString(
                "You may have run out of memory on your device." +
                " If not, please report this error to" +
                " support@mobileapps.example : " + ex
            );
            alert.setTimeout(Alert.FOREVER);
            alert.setType(AlertType.ERROR);
            globalTime.getDisplay().setCurrent(alert);
        } finally {
            try {
                if (rs != null) { rs.closeRecordStore(); rs = null; }
                if (dout != null) { dout.close(); dout = null; }
                if (out != null) { out.close(); out = null; }
            } catch (Exception ignored) {}
        }
    }
}
