/*
 * Holds the values entered to save a fulfilment: schedule id, waybill number, volume, note, a
 * name, four text readings and three images, all set through setters with no checks. Java
 * serialization writes the non-transient fields by default and then appends the images as PNG byte
 * arrays in a fixed order. Deserialization reads them back in that same order, so the write and
 * read sides must change together.
 */
package ng.com.epump.truck.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.UUID;

public class SaveFulfilmentObject implements Serializable {
    private UUID scheduleId;
    private String wayBillNo;
    private double volume;
    private String note;
    private String repName;
    /**
     * ullage, nh, lh and oh are kept as text; nothing here parses or checks them.
     */
    private String ullage,nh,lh,oh;
    /**
     * The three images are held by reference, so each keeps its full pixel data in memory while
     * this object is reachable. Bitmap is not Serializable, so they are written as PNG bytes
     * (null stays null).
     */
    private transient Bitmap driver,manager,waybill;

    /**
     * Called by ObjectOutputStream; defaultWriteObject must run first so the non-transient fields
     * come before the three image records that readObject expects after them.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // The order driver, manager, waybill is the stream order readObject depends on; a null
        // image still writes one null record, so there are always exactly three.
        for (Bitmap bitmap : new Bitmap[]{driver, manager, waybill}) {
            byte[] png = null;
            if (bitmap != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect on the bytes
                // produced.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                png = bytes.toByteArray();
            }
            out.writeObject(png);
        }
    }

    /**
     * Mirrors writeObject: default fields first, then exactly three objects cast to byte[] in the
     * same order; swapping two reads would swap the images.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        driver = toBitmap((byte[]) in.readObject());
        manager = toBitmap((byte[]) in.readObject());
        waybill = toBitmap((byte[]) in.readObject());
    }

    /**
     * A null array, written for a missing image, maps back to null; otherwise the bytes become a
     * new Bitmap, not the one saved, and undecodable bytes give null.
     */
    private static Bitmap toBitmap(byte[] png) {
        return png == null ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    public UUID getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(UUID scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getWayBillNo() {
        return wayBillNo;
    }

    public void setWayBillNo(String wayBillNo) {
        this.wayBillNo = wayBillNo;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getRepName() {
        return repName;
    }

    public void setRepName(String repName) {
        this.repName = repName;
    }

    public String getUllage() {
        return ullage;
    }

    public void setUllage(String ullage) {
        this.ullage = ullage;
    }

    public String getNh() {
        return nh;
    }

    public void setNh(String nh) {
        this.nh = nh;
    }

    public String getLh() {
        return lh;
    }

    public void setLh(String lh) {
        this.lh = lh;
    }

    public String getOh() {
        return oh;
    }

    public void setOh(String oh) {
        this.oh = oh;
    }

    public Bitmap getDriver() {
        return driver;
    }

    public void setDriver(Bitmap driver) {
        this.driver = driver;
    }

    public Bitmap getManager() {
        return manager;
    }

    public void setManager(Bitmap manager) {
        this.manager = manager;
    }

    public Bitmap getWaybill() {
        return waybill;
    }

    public void setWaybill(Bitmap waybill) {
        this.waybill = waybill;
    }
}
