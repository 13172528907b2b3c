/*
 * Holds the chosen city, clock offset and crosshair position in public fields and keeps them
 * consistent. setCity converts the offset to the new zone and moves the crosshair to the city,
 * while setTimeOffset removes a daylight-saving hour before storing. load fills the fields from
 * the first record of the store and save writes them back, adding a record the first time and
 * overwriting that record afterwards. Failures are shown as an error alert on the owning
 * GlobalTime's display.
 */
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
 * Persists one GlobalTime setting as a single RMS record in "HBGlobalTime": local city index, time
 * offset in millis, and the map x and y of the crosshair, written and read in that order.
 */
public class GlobalTimeStore {
    private GlobalTime globalTime;
    public int cityIndex;
    /**
     * Milliseconds; when the current city is in daylight saving, setTimeOffset stores this one
     * hour lower than the value passed in.
     */
    public long timeOffset;
    public int mapX;
    public int mapY;
    
    public GlobalTimeStore(GlobalTime globalTime) {
        this.globalTime = globalTime;
    }
    
    public void setCity(int cityIndex) {
        if (!globalTime.needsSetup) {
            // Shifts the stored time from the old zone's offset to the new one so the same instant
            // shows in the new zone; skipped while setup is pending, when timeOffset holds nothing
            // to convert yet.
            timeOffset = timeOffset - CityData.zoneOffset(this.cityIndex)
                + CityData.zoneOffset(cityIndex);
        }
        this.cityIndex = cityIndex;
        // Must follow the cityIndex assignment, since both lookups read this.cityIndex and would
        // otherwise place the crosshair on the previous city.
        this.mapX = CityData.xOfCity(this.cityIndex);
        this.mapY = CityData.mapY[this.cityIndex];
    }
    
    public void setTimeOffset(long offset) {
        // one hour back while the zone is in daylight saving
        if (CityData.isDaylight(this.cityIndex)) {
            offset -= CityData.oneHourMillis;
        }
        this.timeOffset = offset;
    }
    
    // false if RecordStore not found
    public final boolean load() {
        RecordStore rs = null;
        ByteArrayInputStream in = null;
        DataInputStream din = null;
        
        try {
            rs = RecordStore.openRecordStore("HBGlobalTime", false);
            // A store that exists but holds no records counts as nothing saved; the finally block
            // still closes it.
            if (rs.getNumRecords() == 0) return false;
            RecordEnumeration re = rs.enumerateRecords(
                null, null, false
            );
            // Only the first enumerated record is used, and the fields must be read in the exact
            // order save writes them: int, long, int, int, 20 bytes in all.
            byte[] data = re.nextRecord();
            in = new ByteArrayInputStream(data);
            din = new DataInputStream(in);
            this.cityIndex = din.readInt();
            this.timeOffset = din.readLong();
            this.mapX = din.readInt();
            this.mapY = din.readInt();
            // Setting rs to null after closing keeps the finally block from closing it a second
            // time.
            rs.closeRecordStore(); rs = null;
            return true;
        } catch (RecordStoreNotFoundException ignored) {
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
            // Each resource is closed only if it was opened and not already closed, and errors
            // during cleanup are ignored.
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
            dout.writeInt(this.cityIndex);
            dout.writeLong(this.timeOffset);
            dout.writeInt(this.mapX);
            dout.writeInt(this.mapY);
            byte[] data = out.toByteArray();
            // The first save adds the record, and later saves overwrite the first enumerated
            // record id, so the store keeps a single record for load to read.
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
            // The alert text names low memory as a likely cause, so garbage collection is
            // requested before the alert object is built.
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
